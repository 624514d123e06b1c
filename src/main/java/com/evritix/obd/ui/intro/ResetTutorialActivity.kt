/*
 * Runs the reset slide sequence from OnboardingSlides.getResetSlides() on the same layout file,
 * with the same next-button stepping and skip dialog as the device tutorial. slideIndex drives
 * showCurrentSlide, which reshapes the screen through applyLayout, fills it through bindSlide, and
 * calls finishTutorial after the last slide. Finishing opens HomeActivity only for an intro_type
 * of "initial", passes no extras, and records no preference.
 */
package com.evritix.obd.ui.intro

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.evritix.obd.R
import com.evritix.obd.ui.home.HomeActivity
import com.evritix.obd.util.OnboardingSlides
import com.evritix.obd.util.TutorialData
import com.evritix.obd.view.ext.hide
import com.evritix.obd.view.ext.show

class ResetTutorialActivity : AppCompatActivity(), View.OnClickListener {
    private var slideIndex = 0
    /**
     * Read once when the activity is created. Its size alone decides when finishTutorial runs.
     */
    private var slides = OnboardingSlides.getResetSlides()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)

        // With an empty list this finishes immediately. The tutorialReset view is neither filled
        // nor shown or hidden by this class.
        showCurrentSlide()
        findViewById<AppCompatButton>(R.id.tutorialNext).setOnClickListener(this)
    }

    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.app_name))
        builder.setMessage(resources.getString(R.string.skip_intro_dialog))
        builder.setPositiveButton(resources.getString(R.string.skip)) { _, _ -> finishTutorial() }
        builder.setNegativeButton(resources.getString(R.string.cancel), CancelListener)

        builder.show()
    }

    private fun finishTutorial() {
        // Unlike the device tutorial, this passes no extra to HomeActivity and writes no
        // preference. Other intro_type values just close the screen.
        if (intent.getStringExtra("intro_type") == "initial") {
            startActivity(Intent(this, HomeActivity::class.java))
        }
        finish()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tutorialNext) {
            // Steps past the end are caught in showCurrentSlide, which then finishes.
            ++slideIndex
            showCurrentSlide()
        }
    }

    /**
     * Cancel only closes the dialog and leaves slideIndex untouched.
     */
    private object CancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }

    private fun showCurrentSlide() {
        if (slideIndex < slides.size) {
            applyLayout(slides[slideIndex].layoutType)
            bindSlide(slides[slideIndex])
        } else {
            finishTutorial()
        }
    }

    private fun applyLayout(layout: Int) {
        // The caution block is hidden on every call, including unknown layouts, and nothing in
        // this class ever shows it.
        findViewById<ConstraintLayout>(R.id.tutorialCaution).hide()
        val constraintSet = ConstraintSet()
        val main = findViewById<ConstraintLayout>(R.id.tutorialLayout)
        constraintSet.clone(main)
        // Only layout 1 gets the 1:0.5 image ratio here. Layout 4, which the device tutorial also
        // gives that ratio, stays 1:1.
        constraintSet.setDimensionRatio(R.id.tutorialImage1, if (layout == 1) "1:0.5" else "1:1")
        constraintSet.applyTo(main)
        // Layouts 0, 1 and 3 fall through to hide description3 after the when. Layout 2 returns
        // early, so description3 stays visible. Any other value returns with image2 and all
        // description views as the previous slide left them.
        when (layout) {
            0 -> {
                findViewById<AppCompatImageView>(R.id.tutorialImage2).hide()
                findViewById<AppCompatTextView>(R.id.tutorialDescription1).show()
                findViewById<AppCompatTextView>(R.id.tutorialDescription2).hide()
            }

            1 -> {
                findViewById<AppCompatImageView>(R.id.tutorialImage2).show()
                findViewById<AppCompatTextView>(R.id.tutorialDescription1).hide()
                findViewById<AppCompatTextView>(R.id.tutorialDescription2).show()
            }

            2 -> {
                findViewById<AppCompatImageView>(R.id.tutorialImage2).hide()
                findViewById<AppCompatTextView>(R.id.tutorialDescription1).hide()
                findViewById<AppCompatTextView>(R.id.tutorialDescription2).hide()
                findViewById<AppCompatTextView>(R.id.tutorialDescription3).show()
                // Skips the shared hide below, which would undo the show just above.
                return
            }

            3 -> {
                findViewById<AppCompatImageView>(R.id.tutorialImage2).hide()
                findViewById<AppCompatTextView>(R.id.tutorialDescription1).hide()
                findViewById<AppCompatTextView>(R.id.tutorialDescription2).hide()
            }

            else -> return
        }
        findViewById<AppCompatTextView>(R.id.tutorialDescription3).hide()
    }

    private fun bindSlide(slideData: TutorialData) {
        findViewById<AppCompatTextView>(R.id.tutorialTitle).text = getString(slideData.title)
        findViewById<AppCompatImageView>(R.id.tutorialImage1).setImageResource(slideData.image1!!)

        // Layout 3 binds no description text. desc must be non-null for layouts 0 to 2, and
        // image2 for layout 1.
        when (slideData.layoutType) {
            0 -> findViewById<TextView>(R.id.tutorialDescription1).text = getString(slideData.desc!!)
            1 -> {
                findViewById<AppCompatImageView>(R.id.tutorialImage2).setImageResource(slideData.image2!!)
                findViewById<TextView>(R.id.tutorialDescription2).text = getString(slideData.desc!!)
            }

            2 -> findViewById<TextView>(R.id.tutorialDescription3).text = getString(slideData.desc!!)
        }
    }
}
