/*
 * Binds each alert to a row that shows an image, the formatted reported date and the description.
 * The list is fixed at construction, and the activity replaces the whole adapter to show new data.
 */
package com.evritix.obd.ui.home.alerts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.evritix.obd.R
import com.evritix.obd.session.SessionStore
import com.evritix.obd.util.ImageLoader
import com.evritix.obd.util.recording.DateUtils
import de.hdodenhof.circleimageview.CircleImageView

class AlertsAdapter(private val alertData : List<AlertResponseModel.Data>) : RecyclerView.Adapter<AlertsAdapter.AlertViewHolder>() {

    inner class AlertViewHolder(view : View) : RecyclerView.ViewHolder(view){



        private val alertImage : CircleImageView = view.findViewById(R.id.alertImage)
        private val alertTitle : AppCompatTextView = view.findViewById(R.id.alertTitle)
        private val alertDate : AppCompatTextView = view.findViewById(R.id.alertDate)

        fun bind(){



            // adapterPosition is read at bind time, so the row shows the list entry at the
            // holder's current position.
            val alert = alertData[adapterPosition]
            // The image comes from the tracker currently in the session, not from the alert, so
            // every row shows the same picture.
            val trackerData = SessionStore.INSTANCE.trackersData.value


            ImageLoader.loadTrackerImage(alertImage,trackerData?.img,)


            alertDate.text = DateUtils.formatFullDateTime(alert.reportedDate)

            // A null description shows the literal "NA".
            alertTitle.text = alert.alertDescription ?: "NA"

        }

    }


    override fun onBindViewHolder(holder: AlertViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlertViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_alerts,parent,false)
        return AlertViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return alertData.size
    }

}
