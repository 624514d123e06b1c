/*
 * Shows trips as rows with a day, month-year and time range, and highlights one selected row. The
 * adapter owns the list and selectedPosition, and each holder reads both when it is bound. A tap
 * reports the trip to the optional listener, stores its position and redraws every row;
 * updateTrips swaps the list and moves the selection back to the first row.
 */
package com.evritix.obd.ui.home.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.evritix.obd.R
import com.evritix.obd.util.recording.DateUtils

class HistoryAdapter(
    historyData: List<HistoryResponseModel.Data.Trip>,
    private val listener: OnTripClickListener?
) : RecyclerView.Adapter<HistoryAdapter.TripViewHolder>() {
    /**
     * Index of the highlighted row; it is not range-checked, so with an empty list no row matches
     * it.
     */
    var selectedPosition = 0
    private var trips: List<HistoryResponseModel.Data.Trip> = historyData

    fun updateTrips(data: List<HistoryResponseModel.Data.Trip>) {
        // An empty list clears the rows without calling the listener. A non-empty list reports its
        // first trip as selected, and the highlight moves back to it.
        selectedPosition = 0
        if (data.isEmpty()) trips = ArrayList()
        else {
            trips = data
            listener?.onTripSelected(data[0])
        }
        // A full refresh is needed because both the rows and the highlighted index may have
        // changed.
        notifyDataSetChanged()
    }

    override fun getItemCount() = trips.size

    override fun onBindViewHolder(holder: TripViewHolder, position: Int) {
        // bind takes the row index from the holder's adapterPosition, not from the position
        // argument.
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TripViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false))

    interface OnTripClickListener {
        fun onTripSelected(trip: HistoryResponseModel.Data.Trip)
    }

    inner class TripViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val container: ConstraintLayout = view.findViewById(R.id.itemHistoryParent)
        private val dateView: AppCompatTextView = view.findViewById(R.id.itemHistoryDate)
        private val yearView: AppCompatTextView = view.findViewById(R.id.itemHistoryYear)
        private val timeView: AppCompatTextView = view.findViewById(R.id.itemHistoryTime)

        init {
            container.setOnClickListener(this)
        }

        fun bind() {
            val data = trips[adapterPosition]
            // With selectedPosition 2, only the row at position 2 gets the selected background.
            container.setBackgroundResource(if (adapterPosition == selectedPosition) R.drawable.background_history_item_selected else R.drawable.background_history_item)
            dateView.text = DateUtils.formatDay(data.startTime)
            yearView.text = DateUtils.formatMonthYear(data.startTime)
            timeView.text = DateUtils.formatRange(data.startTime, data.endTime)
        }

        override fun onClick(view: View) {
            // Right after a full refresh the row has no position until the next layout; that tap
            // is dropped.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            if (view.id == R.id.itemHistoryParent) {
                listener?.onTripSelected(trips[adapterPosition])
                // The listener hears first, then the index is stored and all rows are rebound so
                // the old highlight clears.
                selectedPosition = adapterPosition
                notifyDataSetChanged()
            }
        }
    }
}
