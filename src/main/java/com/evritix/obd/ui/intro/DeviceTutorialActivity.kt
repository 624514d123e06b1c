/*
 * Walks the user through the tutorial slides from OnboardingSlides.getTutorialSlides(), one slide
 * per press of the next button, all on one shared layout. slideIndex is the only progress state.
 * showCurrentSlide reads it, reshapes the screen through applyLayout, fills it through bindSlide,
 * and calls finishTutorial once the index runs past the end. Back press offers to skip straight to
 * finishTutorial. On the last slide, a clickable span hands off to ResetTutorialActivity instead.
 * Only a launch with intro_type "initial" records the preference and opens HomeActivity on
 * finishing.
 */
package com.evritix.obd.ui.intro

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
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
import com.evritix.obd.util.UserPreferences
import com.evritix.obd.view.ext.hide
import com.evritix.obd.view.ext.show

class DeviceTutorialActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Position in slides. It starts at 0 and grows by one per next press, with no bounds check
     * here, so showCurrentSlide decides when it has run past the end.
     */
    private var slideIndex = 0
    /**
     * Fetched once when the activity is constructed. Its size decides both when the tutorial ends
     * and which slide shows the reset link.
     */
    private var slides = OnboardingSlides.getTutorialSlides()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)

        // Renders slide 0. With an empty slide list this goes straight to finishTutorial.
        showCurrentSlide()
        setupResetLink()
        findViewById<AppCompatButton>(R.id.tutorialNext).setOnClickListener(this)
    }

    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.app_name))
        builder.setMessage(resources.getString(R.string.skip_intro_dialog))
        // Skip ends the tutorial by the same path as running past the last slide, so the
        // preference and navigation both follow the intro_type extra.
        builder.setPositiveButton(resources.getString(R.string.skip)) { _, _ -> finishTutorial() }
        builder.setNegativeButton(resources.getString(R.string.cancel), CancelListener)

        builder.show()
    }

    private fun finishTutorial() {
        // Only an initial-intro launch marks the device tutorial as seen and continues to
        // HomeActivity, passing intro_type along. Any other value, or a missing extra, just closes
        // this screen.
        if (intent.getStringExtra("intro_type") == "initial") {
            UserPreferences.setTutorialDevice(applicationContext, true)
            val intent = Intent(this, HomeActivity::class.java)
            intent.putExtra("intro_type", "initial")
            startActivity(intent)
        }
        finish()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tutorialNext) {
            // Advance first, then render. When this steps past the last slide, showCurrentSlide
            // finishes instead of indexing out of range.
            ++slideIndex
            showCurrentSlide()
        }
    }

    /**
     * Stateless singleton for the dialog's cancel button. Cancelling closes the dialog and leaves
     * slideIndex where it was.
     */
    private object CancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }

    private fun showCurrentSlide() {
        if (slideIndex < slides.size) {
            // applyLayout runs before bindSlide, so view visibility and the image ratio are set
            // for the slide about to be bound. Both read the same index.
            applyLayout(slides[slideIndex].layoutType)
            bindSlide(slides[slideIndex])
        } else {
            finishTutorial()
        }
    }

    private fun applyLayout(layout: Int) {
        val constraintSet = ConstraintSet()
        val main = findViewById<ConstraintLayout>(R.id.tutorialLayout)
        constraintSet.clone(main)
        // Layouts 1 and 4 give the first image a 1:0.5 ratio and every other layout a 1:1 ratio.
        // The clone/apply pair edits the layout's current constraints rather than replacing them.
        constraintSet.setDimensionRatio(R.id.tutorialImage1, if (layout == 1 || layout == 4) "1:0.5" else "1:1")
        constraintSet.applyTo(main)
        // The reset link is only offered on the last slide
        if (slideIndex + 1 == slides.size) {
            // This test reads the slideIndex field, not the layout argument. With 5 slides, only
            // index 4 satisfies 4 + 1 == 5.
            findViewById<AppCompatTextView>(R.id.tutorialReset).show()
        } else {
            findViewById<AppCompatTextView>(R.id.tutorialReset).hide()
        }
        // Each listed layout sets all five optional views explicitly, so no visibility carries
        // over from the previous slide. A value outside 0 to 4 changes none of them and keeps the
        // last slide's arrangement.
        when (layout) {
            0 -> {
                findViewById<AppCompatImageView>(R.id.tutorialImage2).hide()
                findViewById<AppCompatTextView>(R.id.tutorialDescription1).show()
                findViewById<AppCompatTextView>(R.id.tutorialDescription2).hide()
                findViewById<AppCompatTextView>(R.id.tutorialDescription3).hide()
                findViewById<ConstraintLayout>(R.id.tutorialCaution).hide()
            }

            1 -> {
                findViewById<AppCompatImageView>(R.id.tutorialImage2).show()
                findViewById<AppCompatTextView>(R.id.tutorialDescription1).hide()
                findViewById<AppCompatTextView>(R.id.tutorialDescription2).show()
                findViewById<AppCompatTextView>(R.id.tutorialDescription3).hide()
                findViewById<ConstraintLayout>(R.id.tutorialCaution).hide()
            }

            2 -> {
                findViewById<AppCompatImageView>(R.id.tutorialImage2).hide()
                findViewById<AppCompatTextView>(R.id.tutorialDescription1).hide()
                findViewById<AppCompatTextView>(R.id.tutorialDescription2).hide()
                findViewById<AppCompatTextView>(R.id.tutorialDescription3).show()
                findViewById<ConstraintLayout>(R.id.tutorialCaution).hide()
            }

            // The only layout that shows the caution block. Otherwise it matches layout 0, apart
            // from the 1:0.5 image ratio.
            4 -> {
                findViewById<ConstraintLayout>(R.id.tutorialCaution).show()
                findViewById<AppCompatImageView>(R.id.tutorialImage2).hide()
                findViewById<AppCompatTextView>(R.id.tutorialDescription1).show()
                findViewById<AppCompatTextView>(R.id.tutorialDescription2).hide()
                findViewById<AppCompatTextView>(R.id.tutorialDescription3).hide()
            }

            // Title and first image only: every optional view is hidden.
            3 -> {
                findViewById<AppCompatImageView>(R.id.tutorialImage2).hide()
                findViewById<AppCompatTextView>(R.id.tutorialDescription1).hide()
                findViewById<AppCompatTextView>(R.id.tutorialDescription2).hide()
                findViewById<AppCompatTextView>(R.id.tutorialDescription3).hide()
                findViewById<ConstraintLayout>(R.id.tutorialCaution).hide()
            }
        }
    }

    /**
     * The tutorialTitle view gets slideData.title and the description view gets slideData.desc.
     * image1 must be non-null for every slide, desc for layouts 0, 1, 2 and 4, and image2 for
     * layout 1, or the !! throws.
     */
    private fun bindSlide(slideData: TutorialData) {
        findViewById<AppCompatTextView>(R.id.tutorialTitle).text = getString(slideData.title)
        findViewById<AppCompatImageView>(R.id.tutorialImage1).setImageResource(slideData.image1!!)

        when (slideData.layoutType) {
            // Layout 4 reuses description1, the same view applyLayout shows for it. Layout 3 and
            // unknown types bind nothing beyond the title and image1.
            0, 4 -> findViewById<TextView>(R.id.tutorialDescription1).text = getString(slideData.desc!!)
            1 -> {
                findViewById<AppCompatImageView>(R.id.tutorialImage2).setImageResource(slideData.image2!!)
                findViewById<TextView>(R.id.tutorialDescription2).text = getString(slideData.desc!!)
            }

            2 -> findViewById<TextView>(R.id.tutorialDescription3).text = getString(slideData.desc!!)
        }
    }

    private fun setupResetLink() {
        val text1 = resources.getString(R.string.tutorial_reset_1)
        val text2 = resources.getString(R.string.tutorial_reset_2)
        // The parts are joined by one space, so a span starting at text1.length begins on that
        // space. With a 5-character text1, the link covers index 5 to the end.
        val fullText = "$text1 $text2"
        val spannable = SpannableString(fullText)
        val clickable = object : ClickableSpan() {
            override fun onClick(view: View) {
                // Unlike finishTutorial, this marks the device tutorial as seen whatever
                // intro_type is. It then forwards the same extra, so ResetTutorialActivity decides
                // about HomeActivity itself, and closes this tutorial.
                UserPreferences.setTutorialDevice(applicationContext, true)
                val introType = intent.getStringExtra("intro_type")
                val resetIntent = Intent(this@DeviceTutorialActivity, ResetTutorialActivity::class.java)
                resetIntent.putExtra("intro_type", introType)
                startActivity(resetIntent)
                finish()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Keeps the link colour that super applies but drops its underline.
                ds.isUnderlineText = false
            }
        }
        // Only the second part of the text acts as the link
        spannable.setSpan(
            clickable,
            text1.length,
            spannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<AppCompatTextView>(R.id.tutorialReset).text = spannable
        // Without LinkMovementMethod the ClickableSpan receives no taps. The transparent highlight
        // stops the pressed link from being shaded.
        findViewById<AppCompatTextView>(R.id.tutorialReset).movementMethod = LinkMovementMethod.getInstance()
        findViewById<AppCompatTextView>(R.id.tutorialReset).highlightColor = Color.TRANSPARENT
    }
}
