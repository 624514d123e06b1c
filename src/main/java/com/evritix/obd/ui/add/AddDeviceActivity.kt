/*
 * Hosts a seven-step add-device wizard inside a navigation host, with a page indicator, Back and
 * Next buttons, and a progress overlay that onToggled shows or hides. Each destination change
 * moves the indicator and adjusts button visibility. Next branches on the current destination: the
 * intro and scanner steps navigate directly, and the later steps call a submit method on the
 * visible fragment. onCreate wires the destination listener and both click handlers, and nothing
 * else here updates the indicator.
 */
package com.evritix.obd.ui.add

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.evritix.obd.R
import com.evritix.obd.ui.add.fragments.AddCustomizationFragment
import com.evritix.obd.ui.add.fragments.AddImageFragment
import com.evritix.obd.ui.add.fragments.AddImeiFragment
import com.evritix.obd.ui.add.fragments.AddInfoFragment
import com.evritix.obd.ui.add.fragments.AddIntroFragmentDirections
import com.evritix.obd.ui.add.fragments.AddScannerFragmentDirections
import com.evritix.obd.ui.base.BaseActivity
import com.evritix.obd.view.ext.currentNavigationFragment
import com.evritix.obd.view.ext.invisible
import com.evritix.obd.view.ext.show
import me.relex.circleindicator.CircleIndicator

class AddDeviceActivity : BaseActivity(), ToggleListener,
    NavController.OnDestinationChangedListener, View.OnClickListener {
    /**
     * True shows the itemProgressBar overlay; false uses GONE, so it takes no layout space.
     */
    override fun onToggled(toggle: Boolean) {
        findViewById<RelativeLayout>(R.id.itemProgressBar).visibility =
            if (toggle) View.VISIBLE else View.GONE
    }

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        // Indicator pages 0 to 6 follow the seven destinations in order. Buttons change only at
        // the ends of the flow: Back is hidden on the intro and shown from the scanner onward, and
        // Next is shown on the image step and hidden on confirmation. The middle steps leave both
        // buttons as they were.
        when (destination.id) {
            R.id.addIntroFragment -> {
                findViewById<AppCompatButton>(R.id.addBack).invisible()
                findViewById<CircleIndicator>(R.id.indicator).animatePageSelected(0)
            }
            R.id.addScannerFragment -> {
                findViewById<AppCompatButton>(R.id.addBack).show()
                findViewById<CircleIndicator>(R.id.indicator).animatePageSelected(1)
            }
            R.id.addImeiFragment -> {
                findViewById<CircleIndicator>(R.id.indicator).animatePageSelected(2)
            }
            R.id.addInfoFragment -> {
                findViewById<CircleIndicator>(R.id.indicator).animatePageSelected(3)
            }
            R.id.addCustomizationFragment -> {
                findViewById<CircleIndicator>(R.id.indicator).animatePageSelected(4)
            }
            R.id.addImageFragment -> {
                // Showing Next here also restores it when the user goes back from the confirmation
                // step.
                findViewById<AppCompatButton>(R.id.addNext).show()
                findViewById<CircleIndicator>(R.id.indicator).animatePageSelected(5)
            }
            R.id.addConfirmationFragment -> {
                findViewById<AppCompatButton>(R.id.addNext).invisible()
                findViewById<CircleIndicator>(R.id.indicator).animatePageSelected(6)
            }
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.addNext) {
            // The !! assumes the layout always contains the navHostAddDevice fragment; without it
            // this throws.
            val currentDestination: NavDestination? =
                supportFragmentManager.findFragmentById(R.id.navHostAddDevice)!!
                    .findNavController()
                    .currentDestination
            when (currentDestination?.id) {
                R.id.addIntroFragment -> {
                    this.findNavController(R.id.navHostAddDevice).navigate(
                        AddIntroFragmentDirections.actionAddIntroFragmentToAddScannerFragment()
                    )
                }
                R.id.addScannerFragment -> {
                    this.findNavController(R.id.navHostAddDevice).navigate(
                        AddScannerFragmentDirections.actionAddScannerFragmentToAddImeiFragment(null)
                    )
                }
                // From here on, Next only asks the visible fragment to submit. The cast throws
                // ClassCastException if currentNavigationFragment returns a different fragment
                // type.
                R.id.addImeiFragment -> {
                    val addImeiFragment: AddImeiFragment =
                        supportFragmentManager.currentNavigationFragment() as AddImeiFragment
                    addImeiFragment.submitImei()
                }
                R.id.addInfoFragment -> {
                    val addInfoFragment: AddInfoFragment =
                        supportFragmentManager.currentNavigationFragment() as AddInfoFragment
                    addInfoFragment.validateAndSubmit()
                }
                R.id.addCustomizationFragment -> {
                    // The overlay is hidden before the customization submit starts.
                    onToggled(false)
                    val addCustomizationFragment: AddCustomizationFragment =
                        supportFragmentManager.currentNavigationFragment() as AddCustomizationFragment
                    addCustomizationFragment.submitCustomization()
                }
                R.id.addImageFragment -> {
                    val addImageFragment: AddImageFragment =
                        supportFragmentManager.currentNavigationFragment() as AddImageFragment
                    addImageFragment.submitImage()
                }
                R.id.addConfirmationFragment -> {
                    // On the last step, Next hides the overlay and behaves like Back.
                    onToggled(false)
                    onBackPressed()
                }
            }
        }
        // This is a separate if rather than an else, which works because a view has only one id.
        if (v?.id == R.id.addBack)
            onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_device)
        // Seven dots with the first selected, matching the seven destinations handled in
        // onDestinationChanged.
        findViewById<CircleIndicator>(R.id.indicator).createIndicators( 7, 0)
        // The Navigation library calls a newly added listener at once if a destination is already
        // current, so the indicator and buttons match the starting step.
        supportFragmentManager.findFragmentById(R.id.navHostAddDevice)!!
            .findNavController()
            .addOnDestinationChangedListener(this)
        findViewById<AppCompatButton>(R.id.addNext).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.addBack).setOnClickListener(this)
    }

}
