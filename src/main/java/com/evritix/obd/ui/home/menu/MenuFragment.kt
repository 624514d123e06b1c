/*
 * Builds the menu screen. It shows the stored user's name and profile picture, sends about and
 * profile taps through the navigation graph, and routes sign-out, privacy, FAQ and tutorial taps
 * through one shared click handler. The host activity must implement HomeCallbacks, or attaching
 * throws. Signing out does not navigate from here; it posts a LOGOUT event into the shared session
 * store's events value.
 */
package com.evritix.obd.ui.home.menu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.evritix.obd.R
import com.evritix.obd.session.SessionEvent
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.home.BaseTrackerFragment
import com.evritix.obd.ui.home.HomeCallbacks
import com.evritix.obd.ui.intro.DeviceTutorialActivity
import com.evritix.obd.ui.webview.WebViewActivity
import com.evritix.obd.ui.webview.WebViewType
import com.evritix.obd.util.ImageLoader
import com.evritix.obd.util.UserPreferences
import de.hdodenhof.circleimageview.CircleImageView

class MenuFragment : BaseTrackerFragment(), View.OnClickListener {

    /**
     * Set in onAttach from the host context, which is required to implement HomeCallbacks.
     */
    private var homeListener: HomeCallbacks? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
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
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val menuViewModel =
            ViewModelProvider(this).get(MenuViewModel::class.java)

        return inflater.inflate(R.layout.fragment_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //user name
        val firstName: String? = UserPreferences.getFirstName(requireContext())
        val lastName: String? = UserPreferences.getLastName(requireContext())
        val menuName = requireView().findViewById<TextView>(R.id.menuName)
        // Both names give "first last", and a first name alone is shown as is. A missing first
        // name falls back to the stored user name even when a last name exists. For example, first
        // "Sam" with last null shows "Sam".
        menuName.text = if(firstName != null) {
            if (lastName != null) "$firstName $lastName" else firstName
        } else {
            UserPreferences.getUserName(requireContext())
        }

        //profile pic
        ImageLoader.loadProfileImage(
            requireView().findViewById<CircleImageView>(R.id.menuPic),
            UserPreferences.getProfilePic(requireContext())
        )

        //about button
        val aboutButton = requireView().findViewById<Button>(R.id.menuAbout)
        // findNavController resolves this action, and the profile one below, from the current
        // destination of the fragment's nav graph.
        aboutButton.setOnClickListener {
            findNavController().navigate(
                MenuFragmentDirections.toAboutFragment()
            )
        }

        //user profile
        val userProfile = requireView().findViewById<ImageView>(R.id.menuUserProfile)
        userProfile.setOnClickListener {
            findNavController().navigate(
                MenuFragmentDirections.toUserProfileFragment()
            )
        }

        //log out button
        val signOutButton = requireView().findViewById<Button>(R.id.menuSignOut)
        // These four buttons share onClick below, which tells them apart by view id.
        signOutButton.setOnClickListener (this)

        //Privacy button
        val privacyButton = requireView().findViewById<Button>(R.id.menuPrivacy)
        privacyButton.setOnClickListener (this)

        //Faq button
        val faqButton = requireView().findViewById<Button>(R.id.menuFaq)
        faqButton.setOnClickListener (this)

        //Tutorial button
        val tutorialButton = requireView().findViewById<Button>(R.id.menuTutorial)
        tutorialButton.setOnClickListener (this)
    }

    /**
     * Compares the clicked view's id against each button's id, looked up again from the fragment's
     * view on every click. A null view matches no branch.
     */
    override fun onClick(view: View?) {
        super.onClick(view)

        when (view?.id) {
            requireView().findViewById<Button>(R.id.menuSignOut).id -> {
                // Posts the logout only while the fragment is visible, so a click that arrives
                // after the fragment is hidden or leaving does nothing.
                if(isVisible) {
                    SessionStore.INSTANCE.sessionEvents.value = SessionEvent.LOGOUT
                }
            }

            requireView().findViewById<Button>(R.id.menuPrivacy).id -> {
                // The tutorial button's context serves only as the Intent's source. The activity
                // is started through the fragment itself.
                requireView().findViewById<Button>(R.id.menuTutorial).context.run {
                    Intent(this, WebViewActivity::class.java).also {
                        // Only the web_view_type extra differs between this branch and the FAQ
                        // branch.
                        it.putExtra("web_view_type", WebViewType.PRIVACY)
                        this@MenuFragment.startActivity(it)
                    }
                }
            }

            requireView().findViewById<Button>(R.id.menuFaq).id -> {
                requireView().findViewById<Button>(R.id.menuTutorial).context.run {
                    Intent(this, WebViewActivity::class.java).also {
                        it.putExtra("web_view_type", WebViewType.FAQ)
                        this@MenuFragment.startActivity(it)
                    }
                }
            }

            requireView().findViewById<Button>(R.id.menuTutorial).id -> {
                requireView().findViewById<Button>(R.id.menuTutorial).context.run {
                    Intent(this, DeviceTutorialActivity::class.java).also {
                        // Passes intro_type "home" as the only extra to the tutorial activity.
                        it.putExtra("intro_type", "home")
                        this@MenuFragment.startActivity(it)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
    }
}
