/*
 * Home screen that lists the user's trackers and tracks which tracker is selected in
 * SessionStore.trackersData. onAttach requires the host to implement HomeCallbacks. onViewCreated
 * fills the profile header, shows a list holding only the add row, subscribes to trackersResult
 * and then starts the load through TrackersViewModel. Results switch the progress overlay and
 * refresh the list. When nothing is selected yet, the first tracker becomes the selection. Tapping
 * a row selects that tracker and asks the host to open either the tracker screen or the location
 * screen.
 */
package com.evritix.obd.ui.home.trackers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evritix.obd.R
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.add.AddDeviceActivity
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.ui.home.BaseTrackerFragment
import com.evritix.obd.ui.home.HomeCallbacks
import com.evritix.obd.ui.home.models.TrackersResponseModel.Data
import com.evritix.obd.util.ImageLoader
import com.evritix.obd.util.UserPreferences
import com.evritix.obd.view.ext.hide
import com.evritix.obd.view.ext.show
import de.hdodenhof.circleimageview.CircleImageView

/**
 * A home [androidx.fragment.app.Fragment] subclass.
 */
class TrackersFragment : BaseTrackerFragment(), TrackersCallbacks {

    private var homeListener: HomeCallbacks? = null
    private lateinit var trackersViewModel: TrackersViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host that does not implement HomeCallbacks makes the attach throw at once.
        if (context is HomeCallbacks) {
            homeListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement HomeCallbacks")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the ViewModel lives until the fragment is finally destroyed.
        trackersViewModel = ViewModelProvider(this).get(TrackersViewModel::class.java)
        return inflater.inflate(R.layout.fragment_trackers, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the host reference on detach; the click handlers check it for null before use.
        homeListener = null
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImageLoader.loadProfileImage(
            this.requireView().findViewById(R.id.trackerProfilePic),
            UserPreferences.getProfilePic(this.requireView().findViewById<CircleImageView>(R.id.trackerProfilePic).context)
        )
        // Creates the adapter and shows only the add row before any data arrives.
        showTrackers(null)
        this.requireView().findViewById<AppCompatTextView>(R.id.trackerUserName).text =
            UserPreferences.getFirstName(this.requireView().findViewById<AppCompatTextView>(R.id.trackerUserName).context)
        // Observing with viewLifecycleOwner ends the subscription when the view is destroyed.
        // Because LiveData delivers its latest value to a new observer, a result left from an
        // earlier load is shown right away.
        SessionStore.INSTANCE.trackersResult.observe(
            viewLifecycleOwner,
            { trackersResponseModelDataLoader ->
                when (trackersResponseModelDataLoader.status) {
                    DataLoader.Status.LOADING -> setProgressVisible(true)
                    DataLoader.Status.ERROR -> {
                        setProgressVisible(false)
                        showErrorMessage(
                            trackersResponseModelDataLoader.code,
                            trackersResponseModelDataLoader.message
                        )
                        // On error the list falls back to the add row alone, and the current
                        // selection is left unchanged.
                        showTrackers(null)
                    }
                    DataLoader.Status.SUCCESS -> {
                        setProgressVisible(false)
                        val trackersResponse = trackersResponseModelDataLoader.data
                        val trackersResponseModelData = trackersResponse?.data
                        // When the account has no trackers, the selection is cleared; showTrackers
                        // then has nothing to auto-select, so it stays null.
                        if (trackersResponseModelData == null || trackersResponseModelData.isEmpty()) {
                            SessionStore.INSTANCE.trackersData.value = null
                        }
                        // filterNotNull drops null entries the server list may contain.
                        showTrackers(trackersResponseModelData?.filterNotNull())
                    }
                    else -> setProgressVisible(false)
                }
            })
        // Runs after the observer is registered. loadTrackers posts LOADING and then the callback
        // posts the result, so both reach this observer.
        trackersViewModel.loadTrackers()
    }

    private fun setProgressVisible(visibility: Boolean) {
        if (visibility) this.requireView().findViewById<RelativeLayout>(R.id.itemProgressBar).show()
        else this.requireView().findViewById<RelativeLayout>(R.id.itemProgressBar).hide()
    }

    private fun showTrackers(trackersResponseModelDataList: List<Data>?) {
        // The adapter is created once on the first call; later calls reuse it and only submit new
        // data.
        if (this.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            this.requireView().findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(
                LinearLayoutManager(
                    this.requireView().findViewById<RecyclerView>(R.id.recyclerView).context,
                    RecyclerView.VERTICAL,
                    false
                )
            )
            this.requireView().findViewById<RecyclerView>(R.id.recyclerView).setItemAnimator(
                DefaultItemAnimator()
            )
            this.requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(
                TrackersAdapter(
                    ArrayList(),
                    this@TrackersFragment
                )
            )
        }
        (this.requireView().findViewById<RecyclerView>(
            R.id.recyclerView
        ).getAdapter() as TrackersAdapter)
            ?.submitTrackers(trackersResponseModelDataList)
        // Auto-selects the first tracker only when nothing is selected yet, so a tracker chosen by
        // a tap survives later refreshes. For example, with selection null and [A, B] submitted, A
        // becomes selected; with B already selected, B stays selected.
        if (SessionStore.INSTANCE.trackersData.value == null && trackersResponseModelDataList != null && !trackersResponseModelDataList.isEmpty()) {
            SessionStore.INSTANCE.trackersData.value = trackersResponseModelDataList[0]
        }
    }

    /**
     * Called when a tracker row itself is tapped. The tracker is selected and the host is asked to
     * open the tracker screen.
     */
    override fun onTrackerClick(data: Data) {
        SessionStore.INSTANCE.trackersData.value = data
        if (homeListener != null) {
            homeListener!!.openTracker()
        }
    }

    override fun onAddTrackerClick() {
        // Opens the add-device screen; the view here only supplies a context.
        val context = this.requireView().findViewById<ConstraintLayout>(R.id.trackersParent).context
        startActivity(Intent(context, AddDeviceActivity::class.java))
    }

    /**
     * Called when a row's status text is tapped. The tracker is selected and the host is asked to
     * open the location screen.
     */
    override fun onTrackerSelected(data: Data) {
        // Sets the same selection as onTrackerClick but asks the host for the location screen.
        SessionStore.INSTANCE.trackersData.value = data
        if (homeListener != null) {
            homeListener!!.openLocation()
        }
    }
}
