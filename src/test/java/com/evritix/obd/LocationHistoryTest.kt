/*
 * Drives the location, history and alerts screens end to end against the test server. Each test
 * signs in, registers one vehicle with a status report, and seeds trips, alerts or live points on
 * the server. It then opens Home on one bottom-bar item and checks views, started intents and the
 * commands the server received. All times derive from one captured now, and expected labels are
 * formatted with the patterns the screens show. The location route is read by reflection and the
 * history trips through HistoryViewModel, so checks see what the screens hold, not only what they
 * draw.
 */
package com.evritix.obd

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.messaging.MyFirebaseMessagingService
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.auth.AuthActivity
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.ui.home.HomeActivity
import com.evritix.obd.ui.home.alerts.AlertsActivity
import com.evritix.obd.ui.home.history.HistoryAdapter
import com.evritix.obd.ui.home.history.HistoryFragment
import com.evritix.obd.ui.home.history.HistoryViewModel
import com.evritix.obd.ui.home.location.LocationFragment
import com.evritix.obd.ui.home.trackers.TrackersFragment
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.Instant
import java.util.Date

class LocationHistoryTest : AppTest() {
    /**
     * Captured once per test instance so every seeded timestamp and every expected label come from
     * the same instant; separate Instant.now() calls could land in different minutes and break the
     * formatted comparisons.
     */
    private val now = Instant.now()

    /**
     * Hours before now; for example, ago(72) is three days back, which places a trip inside the
     * week range but outside today.
     */
    private fun ago(hours: Long): Instant = now.minus(Duration.ofHours(hours))

    /**
     * Uses the JVM's default locale and time zone; a fresh SimpleDateFormat per call shares no
     * formatter state between calls.
     */
    private fun fmt(pattern: String, at: Instant) = SimpleDateFormat(pattern).format(Date.from(at))

    /** A signed-in user with one vehicle last heard at 12.97,77.59 a minute ago; returns its IMEI. */
    private fun vehicle(): String {
        signIn()
        val imei = addVehicle("Blue van")
        // The report is dated a minute before now; the location screen's Last update label and its
        // first route point are checked against it.
        server.reportStatus(imei, 1, 50, 90, 12.97, 77.59, now.minusSeconds(60))
        return imei
    }

    /** HomeActivity with the first vehicle selected, then the bottom bar's [item]. */
    private fun home(item: Int): HomeActivity {
        val home = launch(HomeActivity::class.java)
        // The bar click comes only after SessionStore holds the selected vehicle, so the target
        // screen starts with a vehicle selected.
        await("vehicle list") { SessionStore.INSTANCE.trackersData.value != null }
        home.click(item)
        return home
    }

    /**
     * The cast fails the test if the bar click did not leave the location screen in the home nav
     * host.
     */
    private fun HomeActivity.location() = screen(R.id.navHostHome) as LocationFragment

    /**
     * routePoints is private, so reflection reads it; the assertions then compare the exact
     * collected points, in order.
     */
    @Suppress("UNCHECKED_CAST")
    private fun LocationFragment.route() =
        LocationFragment::class.java.getDeclaredField("routePoints").apply { isAccessible = true }.get(this) as List<LatLng>

    /**
     * Builds a LIVETRACKING data message and hands it to onMessageReceived of a service built by
     * Robolectric, as a Firebase delivery would.
     */
    private fun push(imei: String, date: String, vararg points: Pair<Double, Double>) {
        // Each pair becomes one JSON object: 12.98 to 77.6 gives
        // {"latitude":12.98,"longitude":77.6}, and the objects are joined by commas inside
        // brackets.
        val gps = points.joinToString(",", "[", "]") { "{\"latitude\":${it.first},\"longitude\":${it.second}}" }
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(
            RemoteMessage.Builder("device@fcm").setData(
                mapOf("type" to "LIVETRACKING", "imei" to imei, "gps" to gps, "body" to "moving", "name" to "Blue van", "date" to date)
            ).build()
        )
        // Lets queued main-thread work run before the caller asserts on the route or the status
        // label.
        idle()
    }

    private fun HomeActivity.trips() = view<RecyclerView>(R.id.historyRecycler)

    /**
     * The short idle gives the list time to bind rows after an adapter change; an unbound position
     * yields null, and the !! turns that into a test failure.
     */
    private fun HomeActivity.row(position: Int, id: Int): String {
        idle(100)
        return trips().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()
    }

    /** The trips the history screen loaded last. */
    private fun HomeActivity.loaded() =
        ViewModelProvider(screen(R.id.navHostHome) as HistoryFragment)[HistoryViewModel::class.java].tripsLiveData.value!!

    /**
     * Clicks a range button, then waits until the history ViewModel is no longer LOADING, so the
     * caller sees either that range's data or its error.
     */
    private fun HomeActivity.pick(range: Int) {
        view<View>(range).performClick()
        await("trips") { loaded().status != DataLoader.Status.LOADING }
    }

    /**
     * The location screen shows the name and the last report, takes that report as its only route
     * point, and directions opens a VIEW intent with an empty start and that point as destination.
     */
    @Test
    fun locationScreenShowsVehicleAndOpensDirections() {
        vehicle()
        val home = home(R.id.locationFragment)
        assertEquals("Blue van", home.text(R.id.locationName))
        assertEquals("Last update: " + fmt("MMM dd hh:mm a, yyyy", now.minusSeconds(60)), home.text(R.id.locationStatus))
        assertEquals(listOf(LatLng(12.97, 77.59)), home.location().route())
        home.click(R.id.locationDirection)
        val maps = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, maps.action)
        assertEquals("http://maps.google.com/maps?&saddr=&daddr=12.97,77.59&sensor=TRUE", maps.dataString)
    }

    /**
     * Each tap sends one RealtimeTracking command and flips the button label; the number of
     * commands stored on the server is the count being checked.
     */
    @Test
    fun liveTrackingStartsStopsAndStopsItselfAfterTenMinutes() {
        val imei = vehicle()
        val home = home(R.id.locationFragment)
        // Waits until the server holds exactly n commands and the button shows the given label, so
        // each step checks both the request and the screen.
        fun sent(n: Int, button: Int) = await("command $n") {
            server.commands(imei).size == n && home.text(R.id.locationTrackingBtn) == string(button)
        }
        home.click(R.id.locationTrackingBtn)
        sent(1, R.string.stop_tracking)
        // The time key is removed before comparing, so the map holds only the name and the
        // Start,10,10 parameters that the tap decides.
        assertEquals(mapOf("Name" to "RealtimeTracking", "Parameters" to "Start,10,10"), server.commands(imei)[0] - "time")
        assertEquals(string(R.string.live_tracking_started), home.message())
        // Back stays on the screen while tracking runs.
        home.onBackPressed()
        idle()
        assertEquals(string(R.string.live_tracking_going_on), home.message())
        home.click(R.id.locationTrackingBtn)
        sent(2, R.string.live_tracking)
        assertEquals("Stop", server.commands(imei)[1]["Parameters"])
        assertEquals(string(R.string.live_tracking_stopped), home.message())
        // Started again six minutes later, it runs its own ten minutes, not the first start's.
        idle(Duration.ofMinutes(6).toMillis())
        home.click(R.id.locationTrackingBtn)
        sent(3, R.string.stop_tracking)
        idle(Duration.ofMinutes(9).toMillis())
        Thread.sleep(300) // time for a stray stop to reach the server
        idle()
        // Nine minutes into the second start only three commands exist, so no stop arrived early
        // from the first start.
        assertEquals(3, server.commands(imei).size)
        // The tenth minute of the second start ends it: the app sends command four, a Stop, and
        // the button label returns to live tracking.
        idle(Duration.ofMinutes(1).toMillis())
        sent(4, R.string.live_tracking)
        assertEquals("Stop", server.commands(imei)[3]["Parameters"])
        // With tracking stopped, back leaves the screen for the vehicle list.
        home.onBackPressed()
        idle()
        assertTrue(home.screen(R.id.navHostHome) is TrackersFragment)
        // The return to the vehicle list reloads it; the test waits for SUCCESS so no request is
        // still running when the test ends.
        await("vehicle list") { SessionStore.INSTANCE.trackersResult.value?.status == DataLoader.Status.SUCCESS }
    }

    /**
     * Points pushed while tracking is on are appended after the last report, each exactly once.
     * The status label then takes the push's date instead of the report's.
     */
    @Test
    fun livePointsReachTheRouteOnceEach() {
        val imei = vehicle()
        val home = home(R.id.locationFragment)
        home.click(R.id.locationTrackingBtn)
        await("started") { home.text(R.id.locationTrackingBtn) == string(R.string.stop_tracking) }
        // The pause and resume before the push checks that the resumed screen still receives it,
        // and receives the two points only once.
        home.pauseAndResume()
        push(imei, "2024-05-01T10:00:00.000Z", 12.98 to 77.6, 12.99 to 77.61)
        assertEquals(listOf(LatLng(12.97, 77.59), LatLng(12.98, 77.6), LatLng(12.99, 77.61)), home.location().route())
        assertEquals("Last update: " + fmt("MMM dd hh:mm a, yyyy", Instant.parse("2024-05-01T10:00:00Z")), home.text(R.id.locationStatus))
    }

    /**
     * Trips at 3 h, 72 h, 20 days and 40 days back. Today lists one, week lists the first two and
     * month loads three; the 40-day trip is outside every range.
     */
    @Test
    fun historyListsTripsOfEachRangeAndOpensTheSelectedRoute() {
        val imei = vehicle()
        server.reportTrip(imei, ago(3), ago(2), 12.0, listOf(doubleArrayOf(12.9, 77.5), doubleArrayOf(12.95, 77.55)))
        server.reportTrip(imei, ago(72), ago(71), 30.0, listOf(doubleArrayOf(13.0, 77.6), doubleArrayOf(13.1, 77.7), doubleArrayOf(13.2, 77.8)))
        server.reportTrip(imei, ago(24 * 20), ago(24 * 20 - 1), 5.0, listOf(doubleArrayOf(14.0, 78.0)))
        server.reportTrip(imei, ago(24 * 40), ago(24 * 40 - 1), 5.0, listOf(doubleArrayOf(15.0, 79.0)))
        val home = home(R.id.historyFragment)
        await("today") { home.trips().adapter?.itemCount == 1 }
        // The time cell is both ends in hh:mm a inside parentheses, from the 3 h start to the 2 h
        // end.
        assertEquals("(" + fmt("hh:mm a", ago(3)) + " - " + fmt("hh:mm a", ago(2)) + ")", home.row(0, R.id.itemHistoryTime))
        assertEquals(fmt("dd", ago(3)), home.row(0, R.id.itemHistoryDate))
        home.pick(R.id.historyWeek)
        assertEquals(2, home.trips().adapter!!.itemCount)
        // Position 1 holds the 72 h trip, so rows run newest first.
        assertEquals(fmt("MMM, yyyy", ago(72)), home.row(1, R.id.itemHistoryYear))
        val second = home.trips().findViewHolderForAdapterPosition(1)!!.itemView
        second.performClick()
        // A quick second tap, before the list is laid out again, changes nothing.
        second.performClick()
        assertEquals(1, (home.trips().adapter as HistoryAdapter).selectedPosition)
        // Directions use the selected 72 h trip: its first point is the origin, its last the
        // destination and the middle point the only waypoint.
        home.click(R.id.historyDirection)
        assertEquals("https://www.google.com/maps/dir/?api=1&origin=13.0,77.6&destination=13.2,77.8&waypoints=|13.1,77.7&travelmode=driving",
            shadowOf(home).nextStartedActivity.dataString)
        home.pick(R.id.historyMonth)
        // For the month, three trips are loaded while the list and the directions button are both
        // GONE.
        assertEquals(3, home.loaded().data!!.size)
        assertEquals(View.GONE, home.trips().visibility)
        assertEquals(View.GONE, home.view<View>(R.id.historyDirection).visibility)
        home.pick(R.id.historyToday)
        assertEquals(View.VISIBLE, home.trips().visibility)
        // Back on today, selection returns to position 0, and directions use the 3 h trip's two
        // points.
        assertEquals(0, (home.trips().adapter as HistoryAdapter).selectedPosition)
        home.click(R.id.historyDirection)
        assertTrue(shadowOf(home).nextStartedActivity.dataString!!.contains("origin=12.9,77.5&destination=12.95,77.55"))
        assertNull(home.message())
    }

    /**
     * A 40-day-old trip only: week gives an empty list with no message, while month shows
     * ERROR_NO_HISTORY.
     */
    @Test
    fun historyWithoutTripsInRange() {
        val imei = vehicle()
        server.reportTrip(imei, ago(24 * 40), ago(24 * 40 - 1), 5.0, listOf(doubleArrayOf(15.0, 79.0)))
        val home = home(R.id.historyFragment)
        home.pick(R.id.historyWeek)
        assertEquals(0, home.trips().adapter!!.itemCount)
        assertNull(home.message())
        home.pick(R.id.historyMonth)
        assertEquals(string(R.string.ERROR_NO_HISTORY), home.message())
    }

    /**
     * Alerts at 26 h, 2 h and 40 days back: the screen lists the two inside the last month, newest
     * first, with dates formatted as MMM-dd-yyyy hh:mm:ss a.
     */
    @Test
    fun alertsListTheLastMonthAndBackCloses() {
        val imei = vehicle()
        server.reportAlert(imei, "OUTSIDEGS", "geofence", "Left home zone", null, null, ago(26))
        server.reportAlert(imei, "Speed State", "overspeed", "Over 80 km/h", null, null, ago(2))
        server.reportAlert(imei, "IGNON", "ignition", "Old alert", null, null, ago(24 * 40))
        val home = home(R.id.trackerFragment)
        home.click(R.id.trackerCarLlMap)
        val alerts = follow(home) as AlertsActivity
        val list = alerts.view<RecyclerView>(R.id.recyclerView)
        await("alerts") { list.adapter?.itemCount == 2 }
        idle(100)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Over 80 km/h", first.findViewById<TextView>(R.id.alertTitle).text.toString())
        assertEquals(fmt("MMM-dd-yyyy hh:mm:ss a", ago(2)), first.findViewById<TextView>(R.id.alertDate).text.toString())
        alerts.click(R.id.backButton)
        assertTrue(alerts.isFinishing)
    }

    /**
     * With no alerts, the error layout shows ERROR_ALERTS, and retry loads an alert added
     * afterwards. After the vehicle is deleted, alerts and history show the server's message. A
     * replaced access token sends the app back to AuthActivity.
     */
    @Test
    fun alertsErrorLayoutRetriesAndFailedRequestsShowTheServerMessage() {
        val imei = vehicle()
        val home = home(R.id.trackerFragment)
        home.click(R.id.trackerCarLlMap)
        val alerts = follow(home) as AlertsActivity
        await("no alerts") { alerts.view<View>(R.id.errorLayout).isShown }
        assertEquals(string(R.string.ERROR_ALERTS), alerts.text(R.id.errorText))
        server.reportAlert(imei, "IGNON", "ignition", "Engine on", null, null, ago(1))
        alerts.click(R.id.retryButton)
        await("retried") { alerts.view<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 1 }
        assertEquals(View.GONE, alerts.view<View>(R.id.errorLayout).visibility)
        // The vehicle is removed on the server: each screen shows the server's answer.
        RetrofitClient.getApiService().deleteVehicle(imei).execute()
        // The server's text for a missing vehicle; it is expected verbatim on both the alerts and
        // history screens.
        val gone = "no vehicle with IMEI $imei"
        alerts.click(R.id.retryButton)
        await("failed") { alerts.view<View>(R.id.errorLayout).isShown }
        assertEquals(gone, alerts.text(R.id.errorText))
        alerts.finish()
        home.click(R.id.historyFragment)
        await("history failed") { home.message() == gone }
        // A request the server refuses as signed out ends the session: back to sign-in.
        home.click(R.id.locationFragment)
        // The app now sends a token the server refuses, so the next request, the tracking tap, is
        // answered as signed out.
        SessionStore.INSTANCE.setAccessToken("expired")
        home.click(R.id.locationTrackingBtn)
        await("signed out") { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(AuthActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
