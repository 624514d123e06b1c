package com.evritix.obd

import android.view.View
import com.evritix.obd.ui.auth.AuthActivity
import com.evritix.obd.ui.auth.fragments.IntroFragment
import com.evritix.obd.ui.auth.fragments.LoginFragment
import com.evritix.obd.ui.home.HomeActivity
import com.evritix.obd.ui.intro.DeviceTutorialActivity
import com.evritix.obd.util.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AuthTest : AppTest() {

    private fun startAuth(): AuthActivity = launch(AuthActivity::class.java).also { idle(1500) }

    @Test
    fun newUserSeesIntroAfterSplash() {
        val auth = startAuth()
        assertEquals(View.GONE, auth.view<View>(R.id.authSplash).visibility)
        assertTrue(auth.screen(R.id.navHostAuth) is IntroFragment)
        assertTrue(auth.view<View>(R.id.loginButton).isShown && auth.view<View>(R.id.registerButton).isShown)
    }

    @Test
    fun loginSavesUserAndOpensTutorialFirstTime() {
        val account = newAccount()
        val auth = startAuth()
        auth.click(R.id.loginButton)
        assertTrue(auth.screen(R.id.navHostAuth) is LoginFragment)
        auth.type(R.id.loginUserNameET, account.userName)
        auth.type(R.id.loginPasswordET, account.password)
        auth.click(R.id.loginSignIn)
        await("sign-in") { auth.isFinishing }
        assertEquals(account.email, UserPreferences.getEmail(context))
        assertTrue(UserPreferences.getToken(context) != null)
        val next = shadowOf(auth).nextStartedActivity
        assertEquals(DeviceTutorialActivity::class.java.name, next.component!!.className)
        assertEquals("initial", next.getStringExtra("intro_type"))
    }

    @Test
    fun storedTokenOpensHome() {
        signIn()
        val auth = startAuth()
        assertEquals(HomeActivity::class.java.name, shadowOf(auth).nextStartedActivity.component!!.className)
        assertTrue(auth.isFinishing)
    }
}
