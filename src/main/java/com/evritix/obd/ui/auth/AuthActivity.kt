/*
 * Shows a splash layout and, after a short delay, either sends a signed-in user on to another
 * activity or hides the splash and starts the sign-in navigation graph in place. A pre-draw
 * listener positions the splash image once, after the root has been measured. The same Runnable is
 * posted in onCreate and removed in onDestroy. Once the graph is running, the activity listens for
 * destination changes to show or hide the toolbar and set its title.
 */
package com.evritix.obd.ui.auth

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment

import com.evritix.obd.R
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.base.BaseActivity
import com.evritix.obd.ui.home.HomeActivity
import com.evritix.obd.ui.intro.DeviceTutorialActivity
import com.evritix.obd.util.UserPreferences
import com.evritix.obd.view.ext.hide
import com.evritix.obd.view.ext.show

class AuthActivity : BaseActivity(), NavController.OnDestinationChangedListener {
    /**
     * Created with no looper argument, so it runs posted tasks on the thread that built the
     * activity, which is the main thread.
     */
    private val handler = Handler()
    /**
     * Posted from onCreate and run once, 1500 ms later, unless the activity is destroyed first.
     */
    private val hideSplashTask = Runnable { navigateFromSplash() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_auth, null, false)
        // The listener removes itself on its first call, so the margin is computed once, when the
        // root already has its measured height.
        root.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                root.viewTreeObserver.removeOnPreDrawListener(this)
                val image = root.findViewById<ImageView>(R.id.authSplashImage)
                val params = image.layoutParams as ConstraintLayout.LayoutParams
                // Shift the splash image down by the part of the screen the layout does not cover
                val screenHeight = resources.displayMetrics.heightPixels
                // For example, a 2000 px screen and a root measured at 1900 px give a 100 px top
                // margin.
                val imageTop = screenHeight - root.measuredHeight
                params.setMargins(0, imageTop, 0, 0)
                image.layoutParams = params
                return true
            }
        })
        setContentView(root)
        setParent(findViewById(R.id.authParent))

        findViewById<AppCompatImageView>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }

        handler.postDelayed(hideSplashTask, 1500)
    }

    private fun navigateFromSplash() {
        SessionStore.INSTANCE.trackersData.value = null

        // A stored token means the user is already signed in
        val token = UserPreferences.getToken(applicationContext)
        if (token != null) {
            SessionStore.INSTANCE.setAccessToken(token)
            // A signed-in user goes to HomeActivity if the tutorial flag is set, and otherwise to
            // the tutorial with intro_type set to "initial".
            val launchIntent = if (UserPreferences.isTutorialDevice(applicationContext)) {
                Intent(applicationContext, HomeActivity::class.java)
            } else {
                Intent(this, DeviceTutorialActivity::class.java).apply {
                    putExtra("intro_type", "initial")
                }
            }
            startActivity(launchIntent)
            // finish removes this activity, so Back from the next screen does not return to the
            // splash.
            finish()
            return
        }

        val splash = findViewById<ConstraintLayout>(R.id.authSplash)
        splash.hide()

        val controller = Navigation.findNavController(this, R.id.navHostAuth)
        // The graph is set only on this branch, so a signed-in user never creates the auth
        // fragments.
        controller.setGraph(R.xml.navigation_auth)

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.navHostAuth) as NavHostFragment
        navHostFragment
            .navController
            .addOnDestinationChangedListener(this)
    }

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?,
    ) {
        // Intro and login hide the toolbar and return before any title is looked up.
        val showToolbar = destination.id != R.id.introFragment && destination.id != R.id.loginFragment
        val toolbarLayout = findViewById<View>(R.id.toolbarLayout)
        if (showToolbar) {
            toolbarLayout.show()
        } else {
            toolbarLayout.hide()
            return
        }
        val title =
            when (destination.id) {
                R.id.registerFragment -> resources.getString(R.string.title_signup)
                R.id.activationFragment -> resources.getString(R.string.title_activation)
                R.id.forgotPasswordFragment -> resources.getString(R.string.title_forgot_password)
                R.id.resetPasswordFragment -> resources.getString(R.string.title_reset_password)
                else -> {
                    return
                }
            }
        setToolbarTitle(title)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Without this, leaving the activity within 1500 ms would still run navigateFromSplash on
        // the destroyed activity.
        handler.removeCallbacks(hideSplashTask)
        super.onDestroy()
    }

    private fun setToolbarTitle(title: String) {
        val titleView = findViewById<AppCompatTextView>(R.id.toolBarTitle)
        titleView.text = title
    }
}
