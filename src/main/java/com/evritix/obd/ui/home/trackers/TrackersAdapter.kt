/*
 * Turns a list of tracker records into RecyclerView rows and always ends the list with one extra
 * "add tracker" row. submitTrackers wraps each record in a TrackerDataModel with view type 1 and a
 * background chosen by index, appends a type-0 entry with no data, and swaps the whole list in.
 * The stored view type drives both which layout onCreateViewHolder inflates and which holder
 * onBindViewHolder binds. Holders forward taps to the listener: tracker rows report a row tap or a
 * status tap, and the add row reports an add request.
 */
package com.evritix.obd.ui.home.trackers

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.evritix.obd.R
import com.evritix.obd.ui.home.models.TrackersResponseModel
import com.evritix.obd.util.BackgroundPicker
import com.evritix.obd.util.ImageLoader
import com.evritix.obd.util.StatusViewHelper
import com.evritix.obd.util.recording.DateUtils
import de.hdodenhof.circleimageview.CircleImageView

class TrackersAdapter(
    private var trackers: MutableList<TrackerDataModel>,
    val listener: TrackersCallbacks?
) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Builds a new list on every call, so the result never depends on earlier submits; null or
     * empty input gives a list holding only the add row. For example, 4 trackers get backgrounds
     * for i % 3 = 0, 1, 2, 0, and then the add row follows, so the item count is 5.
     */
    fun submitTrackers(trackerList: List<TrackersResponseModel.Data>?) {
        val items: MutableList<TrackerDataModel> = ArrayList<TrackerDataModel>()
        if (trackerList != null && !trackerList.isEmpty()) {
            val size = trackerList.size
            for (i in 0 until size) items.add(
                TrackerDataModel(
                    1,
                    BackgroundPicker.INSTANCE.getBackgroundResource(i % 3),
                    trackerList[i]
                )
            )
        }
        // Appended after the loop, so the add row is always last; its data is null, and the add
        // holder never reads data.
        items.add(TrackerDataModel(0, R.drawable.ic_launcher_background, null))
        this.trackers = items
        // The whole backing list is replaced, so a full refresh is used instead of per-item change
        // notifications.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return trackers.size
    }

    /**
     * Type 1 means a tracker row and any other value means the add row; onCreateViewHolder and
     * onBindViewHolder use the same test, so the three must stay in agreement.
     */
    override fun getItemViewType(position: Int): Int {
        return trackers[position].viewType
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The casts rely on onCreateViewHolder having built the matching holder class for the same
        // view-type test.
        if (holder.getItemViewType() != 1) (holder as AddViewHolder).bind()
        else (holder as TrackerViewHolder).bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        var viewHolder: ViewHolder?
        val itemView: View
        if (viewType != 1) {
            itemView = inflater.inflate(R.layout.item_trackers_add, parent, false)
            viewHolder = AddViewHolder(itemView)
        } else {
            itemView = inflater.inflate(R.layout.item_trackers, parent, false)
            viewHolder = TrackerViewHolder(itemView)
        }
        return viewHolder
    }

    /**
     * Reads its item from the adapter's current list by adapter position when it binds and when it
     * is clicked. It keeps no copy of the item, so it always sees the list that submitTrackers
     * last set.
     */
    inner class TrackerViewHolder(itemView: View) : ViewHolder(itemView), OnClickListener {

        private val container: ConstraintLayout = itemView.findViewById(R.id.trackersParent)

        private val image: CircleImageView = itemView.findViewById(R.id.trackersImage)

        private val alertIcon: AppCompatImageView = itemView.findViewById(R.id.trackersAlertCount)

        private val nameView: AppCompatTextView = itemView.findViewById(R.id.trackersName)

        private val statusView: AppCompatTextView = itemView.findViewById(R.id.trackersStatus)

        private val description1View: AppCompatTextView =
            itemView.findViewById(R.id.trackersDescription1)

        private val description2View: AppCompatTextView =
            itemView.findViewById(R.id.trackersDescription2)

        /**
         * Both the whole row and the status text are clickable; onClick tells them apart by view
         * id.
         */
        init {
            container.setOnClickListener(this)
            statusView.setOnClickListener(this)
        }

        @SuppressLint("SetTextI18n")
        fun bind() {
            // Data is read as nullable, so the fallbacks below ("NA" for the name, 0 for the alert
            // count) cover a missing record.
            val data = trackers[this.getAdapterPosition()].data
            val context = container.context
            val background = trackers[adapterPosition].trackerBackground
            // The drawable id was set by submitTrackers, which gives every type-1 entry a
            // background.
            container.setBackground(ContextCompat.getDrawable(context, background!!))
            nameView.text = data?.name?: "NA"
            ImageLoader.loadTrackerImage(image, data?.img)
            StatusViewHelper.setAlertCountBadge(alertIcon, data?.alertCount?: 0)
            StatusViewHelper.setEngineStatusText(description1View, data?.stauts)
            // Produces "<last_update text>: <formatted update time>".
            description2View.text = StringBuilder().append(description2View.context.getResources().getString(R.string.last_update)).append(": ").append(DateUtils.formatDateWithSeconds(data?.updateAt)).toString()
        }

        /**
         * A row tap goes to onTrackerClick and a status tap goes to onTrackerSelected. Both pass
         * this row's data, which submitTrackers always sets for type-1 entries.
         */
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.trackersParent -> {
                    listener?.onTrackerClick(trackers[adapterPosition].data!!)
                }
                R.id.trackersStatus -> {
                    listener?.onTrackerSelected(trackers[adapterPosition].data!!)
                }
            }
        }
    }

    inner class AddViewHolder(itemView: View) : ViewHolder(itemView), OnClickListener {

        private var addParent: ConstraintLayout = itemView.findViewById(R.id.addTrackersParent)

        init {
            addParent.setOnClickListener(this)
        }

        /**
         * The add row has no per-item content, so there is nothing to bind.
         */
        fun bind() {
        }

        /**
         * Only the add container has this holder as its click listener; the id check keeps other
         * views from triggering it.
         */
        override fun onClick(v: View?) {
            if (v?.id == R.id.addTrackersParent)
                listener?.onAddTrackerClick()
        }
    }
}
