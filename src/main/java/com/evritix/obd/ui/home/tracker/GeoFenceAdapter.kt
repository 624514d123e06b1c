/*
 * Shows a list of geofence documents in a RecyclerView, one row per item inflated from
 * item_geofence. Taps on a row's card or its delete icon go to the optional listener with that
 * row's Doc. Each view holder sets both click listeners once, when it is created, and bind only
 * sets the name text. Because of that, a recycled row reuses its listeners and looks up its
 * current item by adapter position when it is tapped.
 */
package com.evritix.obd.ui.home.tracker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.evritix.obd.R
import com.evritix.obd.ui.home.geofence.GeoFenceResponseModel

/**
 * A null listener makes every tap a no-op. The list is read by index in both bind and onClick, so
 * its size must match what the RecyclerView was last told.
 */
class GeoFenceAdapter(
    private val geofenceData: List<GeoFenceResponseModel.Doc>,
    private val listener: GeoFenceListener?) :
    RecyclerView.Adapter<GeoFenceAdapter.GeoFenceViewHolder>() {

    override fun onBindViewHolder(holder: GeoFenceViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GeoFenceViewHolder {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_geofence, parent, false)
        return GeoFenceViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return geofenceData.size
    }

    interface GeoFenceListener {
        fun onItemClick(doc: GeoFenceResponseModel.Doc)
        fun onDeleteClick(doc: GeoFenceResponseModel.Doc)
    }

    inner class GeoFenceViewHolder(view : View)
        : RecyclerView.ViewHolder(view), View.OnClickListener {

        private val cardView: CardView = view.findViewById(R.id.geofenceCard)
        private val nameView: AppCompatTextView = view.findViewById(R.id.geofenceName)
        private val deleteButton: AppCompatImageView = view.findViewById(R.id.geofenceDelete)

        /**
         * Both views share this holder as their listener, and onClick tells them apart by view id.
         */
        init {
            cardView.setOnClickListener(this)
            deleteButton.setOnClickListener(this)
        }

        fun bind(position: Int) {
            val item = geofenceData[position]
            // A null name is shown as NA.
            nameView.text = item.name ?: "NA"
        }

        override fun onClick(view : View) {
            // A row that is being removed or laid out again has no position yet; its tap is dropped.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            when (view.id) {
                // Looks up the item by the holder's current adapterPosition, not the position
                // passed to bind, so a row that has shifted reports the item it now shows.
                R.id.geofenceCard -> listener?.onItemClick(geofenceData[adapterPosition])
                R.id.geofenceDelete -> listener?.onDeleteClick(geofenceData[adapterPosition])
            }
        }
    }
}
