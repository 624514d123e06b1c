/*
 * Drives the sign-in side of the app end to end. Each test starts AuthActivity through the AppTest
 * harness, types into its fields and clicks its buttons. It then waits on the main looper until
 * the server's reply changes the screen, a dialog, a message or the next started activity. Where a
 * test needs an account, it makes one through the API before the screen opens, so the UI only
 * meets users the server already knows. The server is shared by every test, so names and emails
 * that the UI registers carry a time-based suffix to stay distinct.
 */
package com.evritix.obd

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.ui.auth.AuthActivity
import com.evritix.obd.ui.auth.fragments.ActivationFragment
import com.evritix.obd.ui.auth.fragments.ForgotPasswordFragment
import com.evritix.obd.ui.auth.fragments.IntroFragment
import com.evritix.obd.ui.auth.fragments.LoginFragment
import com.evritix.obd.ui.auth.fragments.RegisterFragment
import com.evritix.obd.ui.auth.fragments.ResetPasswordFragment
import com.evritix.obd.ui.auth.models.LoginModel
import com.evritix.obd.ui.home.HomeActivity
import com.evritix.obd.ui.intro.DeviceTutorialActivity
import com.evritix.obd.ui.intro.ResetTutorialActivity
import com.evritix.obd.stub.StubServer
import com.evritix.obd.util.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AuthTest : AppTest() {

    /**
     * The 1500 ms idle advances the main looper's clock past the splash. The returned activity
     * therefore already shows the intro or has started its next activity, as the first test checks
     * by finding the splash view gone.
     */
    private fun startAuth(): AuthActivity = launch(AuthActivity::class.java).also { idle(1500) }

    /**
     * Taps loginButton first to open the login screen, so it must be called while the intro is
     * shown. Each click idles, so the login fields exist before type looks them up.
     */
    private fun AuthActivity.login(userName: String, password: String) {
        click(R.id.loginButton)
        type(R.id.loginUserNameET, userName)
        type(R.id.loginPasswordET, password)
        click(R.id.loginSignIn)
    }

    /**
     * Takes the next started intent off the shadow's queue, so a second call sees the one after
     * it. The !! fails the test when nothing was started.
     */
    private fun startedClass(from: android.app.Activity) = shadowOf(from).nextStartedActivity.component!!.className

    @Test
    fun newUserSeesIntroAfterSplash() {
        val auth = startAuth()
        assertEquals(View.GONE, auth.view<View>(R.id.authSplash).visibility)
        assertTrue(auth.screen(R.id.navHostAuth) is IntroFragment)
        // isShown also requires every ancestor to be visible, so both buttons must really be on
        // screen and not just set visible.
        assertTrue(auth.view<View>(R.id.loginButton).isShown && auth.view<View>(R.id.registerButton).isShown)
    }

    @Test
    fun newAccountSignsInThroughTheApiAndHasNoVehicles() {
        val account = newAccount()
        // Goes around the UI to check the server itself. The login token goes into the session
        // store before the trackers call, because freshSession left the store without one.
        val login = RetrofitClient.getApiService().login(LoginModel(account.userName, account.password)).execute().body()!!
        assertEquals(602, login.code)
        com.evritix.obd.session.SessionStore.INSTANCE.setAccessToken(login.token)
        val list = RetrofitClient.getApiService().getUserTrackers().execute().body()!!
        assertEquals(602, list.code)
        assertTrue(list.data!!.isEmpty())
    }

    @Test
    fun splashSendsStoredUserHomeOrToTheTutorialFirst() {
        // signIn keeps the login and marks the tutorial seen, so the first splash goes to Home.
        // Clearing the tutorial flag then sends the next splash to the tutorial with the 'initial'
        // extra, and the auth activity finishes.
        signIn()
        assertEquals(HomeActivity::class.java.name, startedClass(startAuth()))
        UserPreferences.setTutorialDevice(context, false)
        val auth = startAuth()
        val next = shadowOf(auth).nextStartedActivity
        assertEquals(DeviceTutorialActivity::class.java.name, next.component!!.className)
        assertEquals("initial", next.getStringExtra("intro_type"))
        assertTrue(auth.isFinishing)
        // Closed within the splash, the activity starts nothing.
        val closed = launch(AuthActivity::class.java)
        // The activity is destroyed before the idle moves the clock past the splash, so the
        // delayed step comes due only after the activity is gone.
        closed.lifecycle().pause().stop().destroy()
        idle(1500)
        assertNull(shadowOf(closed).nextStartedActivity)
    }

    @Test
    fun introOpensRegister() {
        val auth = startAuth()
        auth.click(R.id.registerButton)
        assertTrue(auth.screen(R.id.navHostAuth) is RegisterFragment)
        assertEquals(string(R.string.title_signup), auth.text(R.id.toolBarTitle))
    }

    @Test
    fun loginSavesUserAndOpensTutorialFirstTime() {
        val account = newAccount()
        val auth = startAuth()
        auth.login(account.userName, account.password)
        // isFinishing is the sign that the reply came back and the screen moved on. It is set on
        // the main looper, which await keeps running while the server answers on its own threads.
        await("sign-in") { auth.isFinishing }
        assertEquals(account.email, UserPreferences.getEmail(context))
        assertTrue(UserPreferences.getToken(context) != null)
        val next = shadowOf(auth).nextStartedActivity
        assertEquals(DeviceTutorialActivity::class.java.name, next.component!!.className)
        assertEquals("initial", next.getStringExtra("intro_type"))
    }

    @Test
    fun loginErrors() {
        val account = newAccount()
        val auth = startAuth()
        // Empty fields show their errors and send nothing.
        auth.click(R.id.loginButton)
        // loginButton only opens the login screen. The sign-in tap with both fields empty must set
        // both field errors.
        auth.click(R.id.loginSignIn)
        assertEquals(string(R.string.ERROR_EMPTY_FIELD), auth.error(R.id.loginUserNameTIL))
        assertEquals(string(R.string.ERROR_EMPTY_FIELD), auth.error(R.id.loginPasswordTIL))
        // 603: the retry dialog.
        auth.type(R.id.loginUserNameET, account.userName)
        auth.type(R.id.loginPasswordET, "Wrong#123")
        auth.click(R.id.loginSignIn)
        // await polls because the reply arrives from a server thread. The dialog's positive button
        // must read retry, and the activity stays open.
        await("wrong password") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(string(R.string.retry), dialog.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        assertFalse(auth.isFinishing)
        // An unknown user: the server's message.
        auth.type(R.id.loginUserNameET, "nobody${System.nanoTime()}")
        auth.click(R.id.loginSignIn)
        await("unknown user") { auth.message() != null }
        assertNotEquals(string(R.string.ERROR_SOMETHING), auth.message())
        // No server: the network error.
        whileServerDown {
            auth.click(R.id.loginSignIn)
            await("network failure") { auth.message() == string(R.string.ERROR_NETWORK) }
        }
    }

    @Test
    fun notActivatedLoginOpensActivationThatActivates() {
        val account = newAccount(activated = false)
        val auth = startAuth()
        auth.login(account.userName, account.password)
        await("606") { auth.screen(R.id.navHostAuth) is ActivationFragment }
        // A wrong code (five digits never match the six-digit one) shows the error and lets the user try again.
        auth.type(R.id.activateOtpET, "12345")
        auth.click(R.id.activateSubmit)
        await("wrong code") { auth.message() == "wrong code" }
        assertTrue(auth.view<View>(R.id.activateSubmit).isShown && auth.view<View>(R.id.activateResend).isShown)
        // The resend button waits out its first minute.
        assertFalse(auth.view<View>(R.id.activateResend).isEnabled)
        // idle(60_000) moves the looper clock a minute ahead without real waiting, which lets the
        // countdown finish and enable the button.
        idle(60_000)
        assertTrue(auth.view<View>(R.id.activateResend).isEnabled)
        auth.click(R.id.activateResend)
        // After a resend the button is disabled again and the countdown starts over from 01:00.
        await("code resent") { !auth.view<View>(R.id.activateResend).isEnabled }
        assertEquals("01:00", auth.text(R.id.activateResend))
        auth.type(R.id.activateOtpET, server.codeFor(account.userName))
        auth.click(R.id.activateSubmit)
        await("activated") { auth.screen(R.id.navHostAuth) is LoginFragment }
        assertTrue(auth.message()!!.isNotBlank())
        // A fresh API login with the same password now gets 602, the code a successful login
        // returns earlier in this file.
        assertEquals(602, RetrofitClient.getApiService().login(LoginModel(account.userName, account.password)).execute().body()!!.code)
    }

    @Test
    fun registerChecksFieldsThenOpensActivationWithTheEmail() {
        val auth = startAuth()
        auth.click(R.id.registerButton)
        // The nanoTime suffix keeps the user name and email new on the server shared by all tests.
        val n = System.nanoTime() % 1_000_000
        auth.type(R.id.registerFirstNameET, "Ann")
        auth.type(R.id.registerLastNameET, "Driver")
        auth.type(R.id.registerUserNameET, "ann$n")
        // Three things are wrong at once: ann$n@ has no domain, the confirm password differs, and
        // the mobile number holds a plus sign and a space. So one tap must show three errors
        // together.
        auth.type(R.id.registerEmailET, "ann$n@")
        auth.type(R.id.registerMobileNumberET, "+44 7700900123")
        auth.type(R.id.registerPasswordET, "Secret#1")
        auth.type(R.id.registerConfirmPasswordET, "Secret#2")
        auth.click(R.id.registerSignUp)
        assertEquals(string(R.string.ERROR_INVALID_EMAIL), auth.error(R.id.registerEmailTIL))
        assertEquals(string(R.string.ERROR_PASSWORD_MATCH), auth.error(R.id.registerPasswordTIL))
        assertEquals(string(R.string.ERROR_INVALID_MOBILE), auth.error(R.id.registerMobileNumberTIL))
        // A mobile number is 7 to 11 digits and nothing else; a password has no space anywhere.
        auth.type(R.id.registerMobileNumberET, "98765432109876543210")
        auth.type(R.id.registerPasswordET, "Fjord #55")
        auth.type(R.id.registerConfirmPasswordET, "Fjord #55")
        auth.click(R.id.registerSignUp)
        assertEquals(string(R.string.ERROR_INVALID_MOBILE), auth.error(R.id.registerMobileNumberTIL))
        assertEquals(string(R.string.PASSWORD_ERROR_NO_SPACE), auth.error(R.id.registerPasswordTIL))
        // Invalid fields keep the register screen; nothing is sent on.
        assertTrue(auth.screen(R.id.navHostAuth) is RegisterFragment)
        auth.type(R.id.registerEmailET, "ann$n@example.com")
        auth.type(R.id.registerMobileNumberET, "5550100")
        auth.type(R.id.registerPasswordET, "Secret#1")
        auth.type(R.id.registerConfirmPasswordET, "Secret#1")
        auth.click(R.id.registerSignUp)
        await("registered") { auth.screen(R.id.navHostAuth) is ActivationFragment }
        // The activation screen gets the email as its 'email' argument, and the server has a code
        // stored for that email.
        assertEquals("ann$n@example.com", auth.screen(R.id.navHostAuth).requireArguments().getString("email"))
        assertTrue(server.codeFor("ann$n@example.com") != null)
        // Coming back from activation stays on the register screen.
        auth.onBackPressed()
        // onBackPressed pops the activation destination, and idle lets the navigation run before
        // the screen is checked.
        idle()
        assertTrue(auth.screen(R.id.navHostAuth) is RegisterFragment)
    }

    @Test
    fun forgottenPasswordIsResetAndTheNewOneSignsIn() {
        val account = newAccount()
        val start = startAuth()
        start.click(R.id.loginButton)
        start.click(R.id.loginForgotPassword)
        assertTrue(start.screen(R.id.navHostAuth) is ForgotPasswordFragment)
        // The screen is turned while the request waits for its answer; the new screen goes on with the email.
        val auth = synchronized(StubServer::class.java.getDeclaredField("backend").apply { isAccessible = true }.get(server)) {
            start.type(R.id.forgotEmailET, account.email)
            start.click(R.id.forgotSubmit)
            // recreate() returns the same controller, now holding the new activity, so
            // closeActivities still tears it down. The 1500 ms idle lets its splash pass.
            start.lifecycle().recreate().get().also { idle(1500) }
        }
        await("code sent") { auth.screen(R.id.navHostAuth) is ResetPasswordFragment }
        assertEquals(account.email, auth.screen(R.id.navHostAuth).requireArguments().getString("email"))
        auth.type(R.id.resetOtpET, server.codeFor(account.email))
        auth.type(R.id.resetPasswordET, "Newpass#2")
        auth.view<com.google.android.material.textfield.TextInputLayout>(R.id.resetConPasswordTIL).editText!!.setText("Newpass#2")
        auth.click(R.id.resetSubmit)
        // A successful reset returns to the forgot-password screen with SUCCESS_RESET as a toast,
        // and the new password then signs in through the API.
        await("reset") { auth.screen(R.id.navHostAuth) is ForgotPasswordFragment }
        assertEquals(string(R.string.SUCCESS_RESET), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertEquals(602, RetrofitClient.getApiService().login(LoginModel(account.userName, "Newpass#2")).execute().body()!!.code)
    }

    @Test
    fun expiredSessionSignsOutToAuth() {
        signIn()
        // A stored token that the server no longer knows.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putString("token", "gone").commit()
        // follow starts Home from the splash's intent. Its request with the unknown token is
        // refused, after which Home starts AuthActivity.
        val home = follow(startAuth())
        // peekNextStartedActivity looks without taking the intent, so the next line can still take
        // it.
        await("401") { shadowOf(home).peekNextStartedActivity() != null }
        val next = shadowOf(home).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, next.component!!.className)
        // Unlike the sign-out test, which masks the flags, this compares them whole, so any extra
        // flag fails.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(string(R.string.ERROR_SESSION)))
        // The list's own failure shows the server's reason, read from the error reply.
        assertNotEquals(string(R.string.ERROR_SOMETHING), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertNull(UserPreferences.getToken(context))
    }

    @Test
    fun deviceTutorialEndsInHomeAndResetTutorialFollowsItsLink() {
        signIn()
        UserPreferences.setTutorialDevice(context, false)
        val initial = Intent(context, DeviceTutorialActivity::class.java).putExtra("intro_type", "initial")
        val tutorial = launch(DeviceTutorialActivity::class.java, initial)
        assertEquals(string(R.string.tutorial_title), tutorial.text(R.id.tutorialTitle))
        assertEquals(string(R.string.tutorial_description_1), tutorial.text(R.id.tutorialDescription1))
        // Back on the first slide asks whether to skip instead of leaving; dismissing the dialog
        // keeps the tutorial open.
        tutorial.onBackPressed()
        assertEquals(string(R.string.skip_intro_dialog), latestDialogText())
        ShadowDialog.getLatestDialog().dismiss()
        // Five taps reach the last slide, where the reset link shows. The sixth tap ends in Home
        // and sets the tutorial flag.
        repeat(5) { tutorial.click(R.id.tutorialNext) }
        assertTrue(tutorial.view<View>(R.id.tutorialReset).isShown)
        tutorial.click(R.id.tutorialNext)
        assertEquals(HomeActivity::class.java.name, startedClass(tutorial))
        assertTrue(UserPreferences.isTutorialDevice(context))

        // The last slide's link opens the reset tutorial, which also ends in Home.
        val again = launch(DeviceTutorialActivity::class.java, initial)
        repeat(5) { again.click(R.id.tutorialNext) }
        val link = again.view<TextView>(R.id.tutorialReset).text as Spanned
        // single() fails unless the text holds exactly one clickable span. Calling its onClick
        // directly stands for a tap on the link.
        link.getSpans(0, link.length, ClickableSpan::class.java).single().onClick(again.view(R.id.tutorialReset))
        val reset = follow(again) as ResetTutorialActivity
        assertEquals(string(R.string.reset_title), reset.text(R.id.tutorialTitle))
        // The reset tutorial reaches Home after five taps, one fewer than the device tutorial's
        // six.
        repeat(5) { reset.click(R.id.tutorialNext) }
        assertEquals(HomeActivity::class.java.name, startedClass(reset))
    }
}
