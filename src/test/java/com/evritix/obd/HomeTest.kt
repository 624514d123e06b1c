/*
 * Exercises the home screens after sign-in. Each test signs in through the API, adds vehicles and
 * reports their status or alerts on the server, then launches HomeActivity. It then checks the
 * tracker list, the bottom bar, the menu pages, the profile and password forms, pushed messages
 * and notification channels. The selected vehicle is read from SessionStore's trackersData, which
 * this file's tests expect the list to set and the bar to check. Changes made straight through the
 * API while the screen is open play the part of another phone, and the screen must pick them up on
 * its next load.
 */
package com.evritix.obd

import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.messaging.MyFirebaseMessagingService
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.add.AddDeviceActivity
import com.evritix.obd.ui.auth.AuthActivity
import com.evritix.obd.ui.auth.models.LoginModel
import com.evritix.obd.ui.home.HomeActivity
import com.evritix.obd.ui.home.history.HistoryFragment
import com.evritix.obd.ui.home.location.LocationFragment
import com.evritix.obd.ui.home.menu.MenuFragment
import com.evritix.obd.ui.home.profile.ChangePasswordFragment
import com.evritix.obd.ui.home.profile.UserProfileFragment
import com.evritix.obd.ui.home.profile.models.ProfileModel
import com.evritix.obd.ui.home.tracker.TrackerFragment
import com.evritix.obd.ui.home.trackers.TrackersFragment
import com.evritix.obd.ui.intro.DeviceTutorialActivity
import com.evritix.obd.util.UserPreferences
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A tall screen, so the tracker list shows every row at once. */
@Config(qualifiers = "h1000dp")
class HomeTest : AppTest() {

    private fun home(): HomeActivity = launch(HomeActivity::class.java)

    /**
     * Read on each access, so it gives the current selection; it is null until the list sets it,
     * or after freshSession unsets it.
     */
    private val selected get() = SessionStore.INSTANCE.trackersData.value

    private val api get() = RetrofitClient.getApiService()

    /** Waits until the tracker list shows [n] rows, the add row included. */
    private fun HomeActivity.rows(n: Int): RecyclerView = view<RecyclerView>(R.id.recyclerView).also { list ->
        await("$n rows") { idle(20); list.adapter?.itemCount == n && list.childCount == n }
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows not laid out. The tall screen and the
     * childCount check in rows keep every row present.
     */
    private fun RecyclerView.row(i: Int): View = findViewHolderForAdapterPosition(i)!!.itemView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun HomeActivity.tab(id: Int) {
        // Clicks the bar item's own view, as a finger would, so the bar's listener decides whether
        // the screen switches.
        view<BottomNavigationView>(R.id.homeBottomBar).findViewById<View>(id).performClick()
        idle()
    }

    /**
     * navHostHome holds every home screen, so this gives the one shown now.
     */
    private val HomeActivity.screen get() = screen(R.id.navHostHome)

    /** Hands the messaging service a message as Firebase would; title and body ride as its notification. */
    private fun push(data: Map<String, String>, title: String? = null, body: String? = null) {
        val bundle = Bundle().apply {
            data.forEach { (k, v) -> putString(k, v) }
            // 'gcm.n.e' set to 1 is what makes RemoteMessage report a notification. A push without
            // a title carries data only, as the second push in the alert test does.
            if (title != null) putString("gcm.n.e", "1")
            putString("gcm.n.title", title)
            putString("gcm.n.body", body)
        }
        // setupService runs the service's onCreate before the call, and idle lets any dialog or
        // reload posted to the main looper run.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(bundle))
        idle()
    }

    @Test
    fun trackerListShowsEachVehicleAndSelectsTheFirst() {
        signIn()
        val van = addVehicle("Blue van")
        val car = addVehicle("Red car")
        val bus = addVehicle("Old bus")
        // As the row texts below show, statuses 1, 0 and 2 read Engine on, Engine off and Plugged
        // out. The alert on the van is what makes its alert count visible.
        server.reportStatus(van, 1, null, null, null, null, null)
        server.reportAlert(van, "IGNON", "IGNON", "engine on", null, null, null)
        server.reportStatus(car, 0, null, null, null, null, null)
        server.reportStatus(bus, 2, null, null, null, null, null)
        val home = home()
        assertEquals("Ann", home.text(R.id.trackerUserName))
        // Four rows are expected: three vehicles plus the add row at index 3.
        val list = home.rows(4)
        assertEquals(listOf("Blue van", "Red car", "Old bus"), (0..2).map { list.row(it).text(R.id.trackersName) })
        assertEquals(
            listOf("Status: Engine on", "Status: Engine off", "Status: Plugged out"),
            (0..2).map { list.row(it).text(R.id.trackersDescription1) })
        // Only the shape of the date is checked: month abbreviation, day, year, then time. Its
        // value depends on when the report ran.
        assertTrue(list.row(0).text(R.id.trackersDescription2).matches(Regex("Last update: \\w{3} \\d\\d, \\d{4}, .+")))
        assertEquals(View.VISIBLE, list.row(0).findViewById<View>(R.id.trackersAlertCount).visibility)
        assertEquals(View.GONE, list.row(1).findViewById<View>(R.id.trackersAlertCount).visibility)
        assertTrue(list.row(3).findViewById<View>(R.id.addTrackersParent) != null)
        // With no choice made, the first vehicle becomes the selection.
        assertEquals(van, selected?.imei)
    }

    @Test
    fun emptyListShowsTheAddRowAloneClearsTheSelectionAndAddsAVehicle() {
        signIn()
        val van = addVehicle()
        val home = home()
        home.rows(2)
        assertEquals(van, selected?.imei)
        api.deleteVehicle(van).execute() // removed from another phone
        // Switching to the menu and back reloads the list, which now comes back empty and must
        // clear the selection.
        home.tab(R.id.menuFragment)
        home.tab(R.id.trackersFragment)
        await("empty list") { selected == null }
        // The one row left is the add row, and tapping it starts AddDeviceActivity.
        home.rows(1).row(0).performClick()
        assertEquals(AddDeviceActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun rowOpensTrackerStatusOpensLocationAndTheBarSwitchesScreens() {
        signIn()
        val van = addVehicle("Blue van")
        val car = addVehicle("Red car")
        val home = home()
        // Tapping a row's body selects that vehicle and opens its tracker screen. Tapping the
        // row's status part, below, selects it and opens the location screen.
        home.rows(3).row(1).performClick()
        idle()
        assertTrue(home.screen is TrackerFragment)
        assertEquals(car, selected?.imei)
        home.tab(R.id.trackersFragment)
        home.rows(3).row(0).findViewById<View>(R.id.trackersStatus).performClick()
        idle()
        assertTrue(home.screen is LocationFragment)
        assertEquals(van, selected?.imei)
        home.tab(R.id.historyFragment)
        assertTrue(home.screen is HistoryFragment)
        home.tab(R.id.menuFragment)
        assertTrue(home.screen is MenuFragment)
        assertTrue(home.view<View>(R.id.homeBottomBar).isShown)
    }

    @Test
    fun barWithNoVehicleGoesBackAndHidesOffItsScreens() {
        signIn()
        val home = home()
        home.rows(1)
        // With nothing selected, each vehicle tab stays on the list and shows ERROR_CHOOSE_DEVICE.
        // ShadowToast.reset clears the previous toast, so message() cannot return a stale one.
        for (tab in listOf(R.id.trackerFragment, R.id.locationFragment, R.id.historyFragment)) {
            ShadowToast.reset()
            home.tab(tab)
            assertTrue(home.screen is TrackersFragment)
            assertEquals(string(R.string.ERROR_CHOOSE_DEVICE), home.message())
        }
        home.tab(R.id.menuFragment)
        home.click(R.id.menuAbout)
        // Pages opened from the menu, such as About, hide the bottom bar.
        assertEquals(View.GONE, home.view<View>(R.id.homeBottomBar).visibility)
    }

    @Test
    fun menuShowsTheUserAboutPagesTutorialAndSignsOut() {
        signIn()
        val home = home()
        home.tab(R.id.menuFragment)
        assertEquals("Ann Driver", home.text(R.id.menuName))
        home.click(R.id.menuAbout)
        assertEquals(string(R.string.about), home.text(R.id.toolBarTitle))
        assertEquals("1.0.0.21", home.text(R.id.aboutAppVersion))
        home.click(R.id.toolBarBack)
        // Each menu link starts a web page activity with its own title and its own URL.
        for ((button, title, page) in listOf(
            Triple(R.id.menuPrivacy, R.string.privacy, "appprivacypolicy3967644"),
            Triple(R.id.menuFaq, R.string.faq, "faq3967644")
        )) {
            home.click(button)
            val web = follow(home)
            assertEquals(string(title), web.text(R.id.toolBarTitle))
            assertEquals("https://www.tracker-app.example/$page", shadowOf(web.view<WebView>(R.id.webView)).lastLoadedUrl)
            // A part of the page that fails to load leaves the page open; the page's own failure closes it.
            for (mainFrame in listOf(false, true)) shadowOf(web.view<WebView>(R.id.webView)).webViewClient.onReceivedError(
                web.view(R.id.webView),
                object : WebResourceRequest {
                    override fun getUrl() = Uri.parse("https://www.tracker-app.example/logo.png")
                    override fun isForMainFrame() = mainFrame
                    override fun isRedirect() = false
                    override fun hasGesture() = false
                    override fun getMethod() = "GET"
                    override fun getRequestHeaders() = emptyMap<String, String>()
                },
                object : WebResourceError() {
                    override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
                    override fun getDescription() = "host not found"
                }
            ).also { assertEquals(mainFrame, web.isFinishing) }
        }
        // The tutorial opened from the menu carries 'home', where the splash sends 'initial'.
        home.click(R.id.menuTutorial)
        val tutorial = shadowOf(home).nextStartedActivity
        assertEquals(DeviceTutorialActivity::class.java.name, tutorial.component!!.className)
        assertEquals("home", tutorial.getStringExtra("intro_type"))

        home.click(R.id.menuSignOut)
        assertEquals(string(R.string.logout_dialog), latestDialogText())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val auth = shadowOf(home).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, auth.component!!.className)
        val cleared = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Only the two task flags are checked; other flags on the intent do not matter here.
        assertEquals(cleared, auth.flags and cleared)
        assertNull(UserPreferences.getToken(context))
        assertNull(SessionStore.INSTANCE.accessToken)
    }

    @Test
    fun profileShowsTheServersUserAndSavesIt() {
        val login = signIn()
        api.updateUser(ProfileModel("Anna", "Driver", "1", 5550111)).execute() // changed on another phone
        val home = home()
        home.tab(R.id.menuFragment)
        home.click(R.id.menuUserProfile)
        // The user name comes from the stored login at once, while the other fields wait for the
        // profile request, hence the await on the first name.
        assertEquals(login.user!!.username, home.text(R.id.profileUserNameEt))
        await("the server's profile") { home.text(R.id.profileFirstNameEt) == "Anna" }
        assertEquals("5550111", home.text(R.id.profileMobileNumberET))
        home.type(R.id.profileFirstNameEt, "Annie")
        home.type(R.id.profileMobileNumberET, "5550122")
        home.click(R.id.profileSave)
        await("saved") { home.screen is MenuFragment }
        assertEquals(string(R.string.SUCCESS_UPDATE), home.message())
        // The saved mobile number is stored as a Long in preferences, and the menu shows the new
        // full name.
        assertEquals(5550122L, UserPreferences.getPhoneNumber(context))
        assertEquals("Annie Driver", home.text(R.id.menuName))
        assertEquals("Annie", api.getUserProfile(login.user!!.id!!).execute().body()!!.data!!.firstName)
    }

    @Test
    fun changePasswordChecksItsFieldsAndChangesIt() {
        val account = newAccount()
        signIn(account)
        val home = home()
        home.tab(R.id.menuFragment)
        home.click(R.id.menuUserProfile)
        home.click(R.id.profilePasswordEt)
        assertTrue(home.screen is ChangePasswordFragment)
        // Fills all three fields and saves. confirm defaults to the new password, so only the
        // mismatch case passes a different one.
        fun change(old: String, new: String, confirm: String = new) {
            home.type(R.id.oldPasswordEt, old)
            home.type(R.id.newPasswordEt, new)
            home.type(R.id.newConfirmPasswordEt, confirm)
            home.click(R.id.passwordSave)
        }
        change(account.password, "Newpass#2", "Newpass#3")
        assertEquals(string(R.string.ERROR_PASSWORD_MATCH), home.error(R.id.newConfirmPasswordTil))
        // 'Newpass#' has no digit, so it draws PASSWORD_ERROR_NO_DIGITS. This check and the
        // mismatch both show as field errors with no await.
        change(account.password, "Newpass#")
        assertEquals(string(R.string.PASSWORD_ERROR_NO_DIGITS), home.error(R.id.newPasswordTil))
        // With well-formed new passwords and a wrong old one, the refusal text is awaited as the
        // message.
        change("Wrong#123", "Newpass#2")
        await("refusal") { home.message() == "old password is wrong" }
        change(account.password, "Newpass#2")
        // Success returns to the profile screen with SUCCESS_UPDATE, and the new password signs in
        // through the API.
        await("changed") { home.screen is UserProfileFragment }
        assertEquals(string(R.string.SUCCESS_UPDATE), home.message())
        assertEquals(602, api.login(LoginModel(account.userName, "Newpass#2")).execute().body()!!.code)
    }

    @Test
    fun failedProfileCheckAndFailedListRequestShowTheirMessages() {
        signIn()
        val home = home()
        home.rows(1)
        home.tab(R.id.menuFragment)
        home.click(R.id.menuUserProfile)
        home.type(R.id.profileFirstNameEt, "Ann Marie")
        // 'Ann Marie' holds a space and draws ERROR_INVALID_NAME; '12' is too short for a mobile
        // number.
        home.type(R.id.profileMobileNumberET, "12")
        home.click(R.id.profileSave)
        assertEquals(string(R.string.ERROR_INVALID_NAME), home.error(R.id.profileFirstNameTil))
        assertEquals(string(R.string.ERROR_INVALID_MOBILE), home.error(R.id.profileMobileNumberTIL))
        assertTrue(home.screen is UserProfileFragment)
        home.click(R.id.toolBarBack)
        // A token the server no longer knows: the list shows the refusal and the session ends.
        SessionStore.INSTANCE.setAccessToken("stale")
        home.tab(R.id.trackersFragment)
        await("refusal") { ShadowToast.showedToast("not signed in: unknown or missing token") }
        // nextStartedActivity takes one intent each time await polls, and the loop ends once the
        // AuthActivity intent is the one taken.
        await("sign-in screen") { shadowOf(home).nextStartedActivity?.component?.className == AuthActivity::class.java.name }
    }

    @Test
    fun newPushTokenIsSentOnResumeAndMarkedSent() {
        val login = signIn()
        // onNewToken stores the token and leaves it marked unsent. Once Home is shown it is marked
        // sent, and the server's profile shows it as fcmId.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("push-token-1")
        assertEquals("push-token-1", UserPreferences.getFcmToken(context))
        assertFalse(UserPreferences.isFcmUpdated(context))
        home()
        await("token sent") { UserPreferences.isFcmUpdated(context) }
        assertEquals("push-token-1", api.getUserProfile(login.user!!.id!!).execute().body()!!.data!!.fcmId)
    }

    @Test
    fun pushAlertShowsItsDialogOnceAndReloadsTheSelectedVehicle() {
        signIn()
        val van = addVehicle("Blue van")
        val home = home()
        home.rows(2)
        home.pauseAndResume()
        // The status changes on the server before the push, so the reload the push triggers sees
        // stauts 1.
        server.reportStatus(van, 1, null, null, null, null, null)
        push(mapOf("type" to "IGNON", "imei" to van), "Engine on", "Blue van started")
        // Exactly one dialog has been shown for this push.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertEquals("Engine on", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertEquals("Blue van started", latestDialogText())
        await("vehicle reloaded") { selected?.stauts == 1 }
        // A data-only push with no title or body shows the app name as the title and NA as the
        // text.
        push(mapOf("type" to "Speed State"))
        assertEquals(string(R.string.app_name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertEquals("NA", latestDialogText())
    }

    @Test
    fun appStartCreatesTheNotificationChannels() {
        // Nothing is launched here, so the channels must already exist once the application is set
        // up for the test.
        val manager = context.getSystemService(NotificationManager::class.java)
        assertEquals("Engine status", manager.getNotificationChannel(string(R.string.channel_engine_status_id)).name)
        assertEquals("Tracker status", manager.getNotificationChannel(string(R.string.notification_channel_id)).name)
    }
}
