package com.evritix.obd

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.session.SessionStore
import com.evritix.obd.stub.StubServer
import com.evritix.obd.ui.auth.models.ActivateModel
import com.evritix.obd.ui.auth.models.LoginModel
import com.evritix.obd.ui.auth.models.LoginResponseModel
import com.evritix.obd.ui.auth.models.RegisterModel
import com.evritix.obd.util.UserPreferences
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs the app under Robolectric against the in-process stand-in server: the harness starts
 * activities as the system would, waits for the server's answers on the main looper and reads
 * what the screens show.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        init {
            // On a phone Retrofit hands its callbacks to the main thread; it does so when the VM
            // reports itself as Android. OkHttp's own platform is chosen first, for the JVM.
            okhttp3.internal.platform.Platform.get()
            System.setProperty("java.vm.name", "Dalvik")
        }

        private var running: StubServer? = null
        val server: StubServer
            get() = running ?: StubServer.start(0).also {
                running = it
                System.setProperty("obd.api.url", it.url())
            }

        /** Runs [block] while nothing answers at the server's address; then a new server starts there. */
        fun whileServerDown(block: () -> Unit) {
            val port = server.port()
            server.stop()
            try { block() } finally { running = StubServer.start(port) }
        }
        private val serial = AtomicInteger()
    }

    private val controllers = mutableListOf<ActivityController<*>>()
    val context get() = org.robolectric.RuntimeEnvironment.getApplication()

    @Before
    fun freshSession() {
        server.url()
        // The session lives in static fields: each test starts it as a new process would.
        SessionStore.INSTANCE.setAccessToken(null)
        SessionStore.INSTANCE.clearIds()
        SessionStore.INSTANCE.loggedIn.value = false
        listOf(SessionStore.INSTANCE.trackersData, SessionStore.INSTANCE.trackersResult, SessionStore.INSTANCE.sessionEvents)
            .forEach { unset(it) }
    }

    private fun unset(data: LiveData<*>) {
        fun field(name: String) = LiveData::class.java.getDeclaredField(name).apply { isAccessible = true }
        field("mData").set(data, field("NOT_SET").get(null))
        field("mVersion").setInt(data, -1)
    }

    @After
    fun closeActivities() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { controllers += it }.setup().get()

    /** Sends a launched activity to the background and back, as leaving and reopening the app would. */
    fun Activity.pauseAndResume() {
        lifecycle().pause().resume()
        idle()
    }

    /** The controller of a launched activity, to recreate or destroy it as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> T.lifecycle() = controllers.single { it.get() === this } as ActivityController<T>

    /** Starts the activity that [from] asked the system for, as the system would. */
    fun follow(from: Activity): Activity {
        val next = shadowOf(from).nextStartedActivity ?: error("nothing was started")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(next.component!!.className) as Class<Activity>
        return launch(type, next)
    }

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper until [done] holds, while the server answers on other threads. */
    fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    fun <T : View> Activity.view(id: Int): T = findViewById(id) ?: error("no view ${resources.getResourceEntryName(id)}")

    fun Activity.type(id: Int, text: String) = view<EditText>(id).setText(text)

    fun Activity.click(id: Int) {
        check(view<View>(id).performClick()) { "${resources.getResourceEntryName(id)} has no click" }
        idle()
    }

    fun Activity.text(id: Int): String = view<TextView>(id).text.toString()

    fun Activity.error(id: Int): String? =
        view<com.google.android.material.textfield.TextInputLayout>(id).error?.toString()

    /** The fragment on screen in the activity's navigation host. */
    fun AppCompatActivity.screen(hostId: Int): Fragment =
        supportFragmentManager.findFragmentById(hostId)!!.childFragmentManager.primaryNavigationFragment!!

    /** The text of the latest snackbar in the activity, else of the latest toast. */
    fun Activity.message(): String? {
        fun find(v: View): List<TextView> = when {
            v.id == com.google.android.material.R.id.snackbar_text -> listOf(v as TextView)
            v is ViewGroup -> (0 until v.childCount).flatMap { find(v.getChildAt(it)) }
            else -> emptyList()
        }
        return find(window.decorView).lastOrNull()?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    fun string(id: Int): String = context.getString(id)

    fun latestDialogText(): String? =
        (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)
            ?.findViewById<TextView>(android.R.id.message)?.text?.toString()
            ?: org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                ?.let { shadowOf(it).message?.toString() }

    // Accounts on the stand-in, made through the app's own API.

    class Account(val userName: String, val email: String, val password: String)

    fun newAccount(activated: Boolean = true): Account {
        val n = "${System.nanoTime() % 1_000_000}${serial.incrementAndGet()}"
        val account = Account("user$n", "user$n@example.com", "Secret#1")
        val api = RetrofitClient.getApiService()
        api.register(
            RegisterModel("Ann", "Driver", account.userName, account.password, account.email, "1", 5550100L, 2)
        ).execute()
        if (activated) api.activateAccount(ActivateModel(account.email, server.codeFor(account.email)!!)).execute()
        return account
    }

    /** Registers a vehicle for the signed-in user through the app's own API; returns its IMEI. */
    fun addVehicle(name: String = "Blue van", imei: String = "35${System.nanoTime() % 10_000_000_000_000L}".padEnd(15, '0')): String {
        fun part(value: String) = value.toRequestBody("multipart/form-data".toMediaType())
        val reply = RetrofitClient.getApiService().createVehicle(
            part(name), part("Van"), part("Ford"), part("Transit"), part("2020"), part("AB 123"), part("#112233"),
            part("Sam"), part(imei), part("sam"), part("On"), part("Off"), part("On"), part("80"), part("Off"),
            part("Off"), part("Off"), part(""), part(""), null
        ).execute().body()
        check(reply?.code == 602) { "vehicle not added: ${reply?.message}" }
        return imei
    }

    /** Signs in as the login screen would and keeps what it keeps, tutorial already seen. */
    fun signIn(account: Account = newAccount()): LoginResponseModel {
        val login = RetrofitClient.getApiService().login(LoginModel(account.userName, account.password)).execute().body()!!
        UserPreferences.saveLoginResponse(context, login)
        UserPreferences.setTutorialDevice(context, true)
        return login
    }
}
