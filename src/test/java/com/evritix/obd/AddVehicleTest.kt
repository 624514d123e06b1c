/*
 * Drives the add-vehicle wizard end to end under Robolectric. Each flow signs in, opens the wizard
 * from the home screen and steps through intro, scanner, IMEI, info, customization, image and
 * confirmation, checking the shown step, the page indicator and field errors. The test itself
 * answers permission requests, scanner callbacks, camera, gallery and crop results, and dialog
 * buttons. Vehicles are sent through the app's API client and read back by IMEI to check what was
 * stored. Tests that register a vehicle use a fresh IMEI from newImei.
 */
package com.evritix.obd

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.add.AddDeviceActivity
import com.evritix.obd.ui.add.fragments.*
import com.evritix.obd.ui.add.viewmodels.ImeiViewModel
import com.evritix.obd.ui.home.HomeActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar
import javax.imageio.ImageIO

class AddVehicleTest : AppTest() {

    /**
     * A 4 by 4 RGB PNG with one pixel changed, encoded by the JVM image writer. The same bytes
     * answer the camera and crop requests and are compared byte for byte with the uploaded image.
     */
    private val png: ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB).apply { setRGB(1, 1, 0xFF0000) }, "png", it)
    }.toByteArray()

    /** As on a phone, the public folders lie in external storage; FileProvider reads its roots afresh, as a new process would. */
    @Before
    fun storage() {
        // The storage move comes first, so the roots rebuilt after the cache is cleared see the
        // new location. sCache is a private static field, hence reflection and a null receiver.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Builds a 15-digit IMEI: "86" plus the nanosecond clock modulo 10^13, zero-padded to 13
     * digits. A remainder of 42 gives "86", eleven zeros and "42". Calls differ unless the clock
     * repeats within that modulus, so each test registers a device not yet on the server.
     */
    private fun newImei() = "86" + (System.nanoTime() % 10_000_000_000_000L).toString().padStart(13, '0')

    /** Signs in, opens the tracker list and taps its add row, as a new user would. */
    private fun openWizard(): AddDeviceActivity {
        signIn()
        val home = launch(HomeActivity::class.java)
        // The add row exists only once the list has loaded, so the click waits for it.
        await("tracker list") { home.findViewById<View>(R.id.addTrackersParent) != null }
        home.click(R.id.addTrackersParent)
        // The cast fails the test if the click started anything other than the wizard.
        return follow(home) as AddDeviceActivity
    }

    @Test
    fun trackerScreensAddRowOpensWizardToo() {
        signIn()
        addVehicle()
        val home = launch(HomeActivity::class.java)
        // Waits until the session holds a selected vehicle before switching to the tracker tab.
        await("vehicle selected") { SessionStore.INSTANCE.trackersData.value != null }
        home.click(R.id.trackerFragment)
        val strip = home.view<androidx.recyclerview.widget.RecyclerView>(R.id.trackerList)
        // With a vehicle added, the add row is the strip's last item, so the strip is scrolled
        // there and laid out before the row is looked up.
        strip.scrollToPosition(strip.adapter!!.itemCount - 1)
        idle()
        strip.findViewById<View>(R.id.addTrackersParent).performClick()
        assertTrue(follow(home) is AddDeviceActivity)
    }

    /**
     * The fragment currently shown in the wizard's navigation host.
     */
    private val AddDeviceActivity.step get() = screen(R.id.navHostAddDevice)

    /**
     * Reads the indicator's private last-position field by reflection, which gives the index of
     * the highlighted dot from its state rather than from what is drawn.
     */
    private fun AddDeviceActivity.dot(): Int =
        Class.forName("me.relex.circleindicator.BaseCircleIndicator").getDeclaredField("mLastPosition")
            .apply { isAccessible = true }.getInt(view(R.id.indicator))

    private fun AddDeviceActivity.next() = click(R.id.addNext)

    private fun grant(vararg permissions: String) = shadowOf(context).grantPermissions(*permissions)

    /** Answers the app's latest permission request as the system's dialog would. */
    private fun AddDeviceActivity.answerPermissions(allow: Boolean): Array<String> {
        val asked = shadowOf(this).lastRequestedPermission
        // The grant happens before the result is delivered, so permission checks made while
        // handling it already see it.
        if (allow) grant(*asked.requestedPermissions)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Each requested permission gets the same answer, one entry per name, in the shape the
        // framework passes.
        onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { result })
        idle()
        // Returns the names asked for, so callers can check which permissions a step requested.
        return asked.requestedPermissions
    }

    /** Hands the scanner's callback a code, as the camera's decoder would. */
    private fun AddDeviceActivity.scan(text: String) {
        val barcode = view<DecoratedBarcodeView>(R.id.scanScanner).barcodeView
        // The scanner keeps its callback in a private BarcodeView field. Reading it by reflection
        // and calling it directly delivers a result without decoding any camera frame.
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(barcode)
        (callback as BarcodeCallback).barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null))
        idle()
    }

    private fun AddDeviceActivity.imeiStep(imei: String) {
        // From the intro, the first next reaches the scanner and the second skips it to manual
        // entry, where the IMEI is typed and submitted.
        next()
        next()
        assertTrue(step is AddImeiFragment)
        type(R.id.editImei, imei)
        next()
    }

    private fun AddDeviceActivity.infoStep() {
        type(R.id.infoTypeET, "Van"); type(R.id.infoMakeET, "Ford"); type(R.id.infoModelET, "Transit"); type(R.id.infoNoET, "AB 123")
        next()
    }

    /**
     * Leads from the intro to the image step with a valid IMEI, fixed info, driver "Sam" and
     * geofence on. The speed alert is on only when speed is given. The seek bar is offset by 50,
     * so speed 80 sets progress 30, which the stored limit "80" later confirms.
     */
    private fun AddDeviceActivity.toImage(imei: String, name: String, speed: Int?) {
        imeiStep(imei)
        await("info step") { step is AddInfoFragment }
        infoStep()
        type(R.id.cusWhoEt, "Sam"); type(R.id.cusVehicleEt, name)
        view<SwitchCompat>(R.id.cusGeoFence).isChecked = true
        view<SwitchCompat>(R.id.cusSpeedSwitch).isChecked = speed != null
        if (speed != null) view<SeekBar>(R.id.cusSpeedSeek).progress = speed - 50
        next()
        assertTrue(step is AddImageFragment)
    }

    /** Answers the activity the wizard started for a result, writing [image] where the host would. */
    private fun AddDeviceActivity.answer(action: String, image: ByteArray?, data: Intent? = null) {
        val asked = shadowOf(this).nextStartedActivityForResult.intent
        // Any other launch than the expected action fails here.
        assertEquals(action, asked.action)
        val out = asked.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        // When an image is given, it is written to the output Uri the app supplied, as the camera
        // or crop app would. The !! fails the test if no output Uri was passed.
        if (image != null) contentResolver.openOutputStream(out!!)!!.use { it.write(image) }
        // Delivers RESULT_OK, with the optional data intent, to the same request.
        shadowOf(this).receiveResult(asked, Activity.RESULT_OK, data)
        idle()
    }

    private fun press(button: Int) {
        // The latest dialog may be a framework or an AppCompat AlertDialog. Anything else fails
        // the cast.
        when (val d = ShadowDialog.getLatestDialog()) {
            is android.app.AlertDialog -> d.getButton(button)
            else -> (d as androidx.appcompat.app.AlertDialog).getButton(button)
        }.performClick()
        idle()
    }

    /**
     * Reads the vehicle back from the server by IMEI with a blocking call. The !! fails the test
     * on an empty body.
     */
    private fun stored(imei: String) = RetrofitClient.getApiService().getVehicle(imei).execute().body()!!

    @Test
    fun addRowOpensWizardWhoseFrameFollowsTheSteps() {
        val wizard = openWizard()
        assertTrue(wizard.step is AddIntroFragment)
        // Seven dots, one per step from intro to confirmation, with the first lit. On the first
        // step Back is hidden but keeps its space.
        assertEquals(7 to 0, wizard.view<ViewGroup>(R.id.indicator).childCount to wizard.dot())
        assertEquals(View.INVISIBLE, wizard.view<View>(R.id.addBack).visibility)
        wizard.next()
        assertTrue(wizard.step is AddScannerFragment)
        assertEquals(1, wizard.dot())
        assertTrue(wizard.view<View>(R.id.addBack).isShown)
        wizard.click(R.id.addBack)
        assertTrue(wizard.step is AddIntroFragment)
        assertEquals(0, wizard.dot())
        assertEquals(View.INVISIBLE, wizard.view<View>(R.id.addBack).visibility)
    }

    @Test
    fun scannedCodeFillsImeiElseRetryOrSkip() {
        val wizard = openWizard()
        wizard.next()
        wizard.answerPermissions(allow = true)
        // A code with only five digits yields no IMEI, so the skip dialog appears. Its positive
        // button leaves the scanner open for another try.
        wizard.scan("no digits here 12345")
        assertEquals(string(R.string.skip_imei_scanner), latestDialogText())
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(wizard.step is AddScannerFragment)
        // The 15 digits are taken from inside the surrounding text, and the wizard moves to manual
        // entry with them filled in and the third dot lit.
        wizard.scan("IMEI:356938035643809/X")
        assertTrue(wizard.step is AddImeiFragment)
        assertEquals("356938035643809", wizard.text(R.id.editImei))
        assertEquals(2, wizard.dot())
        wizard.click(R.id.addBack)
        // An empty scan after going back shows the dialog again. Its negative button skips to an
        // IMEI step that is empty rather than keeping the earlier digits.
        wizard.scan("")
        press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(wizard.step is AddImeiFragment)
        assertEquals("", wizard.text(R.id.editImei))
    }

    @Test
    fun refusedCameraSkipAndNextOpenEmptyImei() {
        val wizard = openWizard()
        wizard.next()
        // The scanner step asks only for the camera. Refusing shows the permission error and skips
        // to an empty IMEI field.
        assertEquals(Manifest.permission.CAMERA, wizard.answerPermissions(allow = false).single())
        assertEquals(string(R.string.ERROR_PERMISSION), wizard.message())
        assertTrue(wizard.step is AddImeiFragment)
        assertEquals("", wizard.text(R.id.editImei))
        // With the camera now granted, both the skip button and Next on the scanner lead to an
        // empty IMEI step.
        grant(Manifest.permission.CAMERA)
        for (button in listOf(R.id.skipButton, R.id.addNext)) {
            wizard.click(R.id.addBack)
            assertTrue(wizard.step is AddScannerFragment)
            wizard.click(button)
            assertTrue(wizard.step is AddImeiFragment)
            assertEquals("", wizard.text(R.id.editImei))
        }
    }

    @Test
    fun validImeiOpensInfoAndBackStaysOnImei() {
        val wizard = openWizard()
        wizard.imeiStep(newImei())
        await("info step") { wizard.step is AddInfoFragment }
        assertEquals(3, wizard.dot())
        wizard.click(R.id.addBack)
        // Back from info goes to the IMEI step, not to the scanner before it. idle(100) gives
        // delayed navigation time to settle.
        idle(100)
        assertTrue(wizard.step is AddImeiFragment)
    }

    @Test
    fun imeiErrors() {
        val wizard = openWizard()
        // Fourteen digits fail the local check, and the view model's result stays null, so no
        // answer was recorded.
        wizard.imeiStep("12345678901234")
        assertEquals(string(R.string.ERROR_INVALID_IMEI), wizard.error(R.id.layoutImei))
        assertNull(ViewModelProvider(wizard.step).get(ImeiViewModel::class.java).imeiResult.value)
        // The IMEI returned by addVehicle is already registered. It passes the local check but is
        // refused by the server, and the wizard stays on the IMEI step.
        val taken = addVehicle()
        wizard.type(R.id.editImei, taken)
        wizard.next()
        await("server's answer") { wizard.message() != null }
        assertEquals("device $taken is already registered", wizard.message())
        assertTrue(wizard.step is AddImeiFragment)
    }

    @Test
    fun infoNeedsFieldsAndYearColourPickedWithDialog() {
        val wizard = openWizard()
        wizard.imeiStep(newImei())
        await("info step") { wizard.step is AddInfoFragment }
        // Year defaults to the current calendar year and colour to "#000000".
        assertEquals(Calendar.getInstance().get(Calendar.YEAR).toString(), wizard.text(R.id.infoYearET))
        assertEquals("#000000", wizard.text(R.id.infoColorET))
        wizard.click(R.id.infoColorET)
        press(DialogInterface.BUTTON_POSITIVE)
        val picked = wizard.text(R.id.infoColorET)
        // The picker writes an eight-digit upper-case hex colour with alpha, unlike the six-digit
        // default.
        assertTrue(picked, picked.matches(Regex("#[0-9A-F]{8}")))
        // Type is left empty and year is too short. Each gets its own error, make gets none, and
        // the step does not advance.
        wizard.type(R.id.infoYearET, "20")
        wizard.type(R.id.infoMakeET, "Ford")
        wizard.next()
        assertEquals(string(R.string.ERROR_EMPTY_FIELD), wizard.error(R.id.infoTypeTIL))
        assertEquals(string(R.string.ERROR_INVALID_YEAR), wizard.error(R.id.infoYearTIL))
        assertNull(wizard.error(R.id.infoMakeTIL))
        assertTrue(wizard.step is AddInfoFragment)
        wizard.type(R.id.infoYearET, "2019")
        wizard.infoStep()
        assertTrue(wizard.step is AddCustomizationFragment)
        assertEquals(4, wizard.dot())
        wizard.next()
        assertEquals(string(R.string.ERROR_EMPTY_FIELD), wizard.error(R.id.cusWhoTIL))
        assertEquals(string(R.string.ERROR_EMPTY_FIELD), wizard.error(R.id.cusVehicleTIL))
        assertTrue(wizard.step is AddCustomizationFragment)
        val seek = wizard.view<SeekBar>(R.id.cusSpeedSeek)
        val thumb = seek.thumb
        seek.progress = 30
        // Moving the seek bar replaces its thumb with a new drawable, so identity is compared.
        assertTrue(seek.thumb !== thumb)
    }

    @Test
    fun cameraPhotoIsCroppedAndSentWithTheVehicle() {
        val wizard = openWizard()
        val imei = newImei()
        wizard.toImage(imei, "Red van", speed = 80)
        assertEquals(5, wizard.dot())
        wizard.click(R.id.takePhoto)
        // Take photo asks for camera and storage together, in that order.
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), wizard.answerPermissions(allow = true).toList())
        // Capture and then crop are each answered by writing the PNG to the Uri the app supplied.
        wizard.answer(MediaStore.ACTION_IMAGE_CAPTURE, png)
        wizard.answer("com.android.camera.action.CROP", png)
        wizard.next()
        await("vehicle added") { wizard.step is AddConfirmationFragment }
        assertEquals(string(R.string.SUCCESS_ADDED), wizard.message())
        assertEquals(6, wizard.dot())
        // On the last step Next is hidden but keeps its space.
        assertEquals(View.INVISIBLE, wizard.view<View>(R.id.addNext).visibility)
        val v = stored(imei).data!!
        // The customization fields end up in name and driverName, the info fields in type, maker,
        // model, productDate and licPlate, and the colour keeps its default.
        assertEquals(listOf("Red van", "Van", "Ford", "Transit", Calendar.getInstance().get(Calendar.YEAR).toString(), "AB 123", "#000000", "Sam"),
            listOf(v.name, v.type, v.maker, v.model, v.productDate, v.licPlate, v.color, v.driverName))
        // Geofence is on, the usage limit was never set, and the speed alert is on at 80.
        assertEquals(listOf("On", "Off", "On", "80"), listOf(v.geofenceAlert, v.usageLimitAlert, v.overspeedAlert, v.overspeedLimit))
        // img is appended to "http:", so it is expected to begin with "//". The downloaded bytes
        // must equal the cropped PNG exactly.
        val image = OkHttpClient().newCall(Request.Builder().url("http:" + v.img).build()).execute().body!!.bytes()
        assertArrayEquals(png, image)
    }

    @Test
    fun deletedPhotoOrCancelledCropThenNextAsksAndSendsNoImage() {
        // Permissions are granted up front, so no request is answered when a photo is taken.
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val wizard = openWizard()
        val imei = newImei()
        wizard.toImage(imei, "Grey car", speed = null)
        wizard.click(R.id.takePhoto)
        wizard.answer(MediaStore.ACTION_IMAGE_CAPTURE, png)
        wizard.answer("com.android.camera.action.CROP", png)
        // Deleting the cropped photo leaves none, so Next asks whether to go on without an image.
        // The negative button stays on the step.
        wizard.click(R.id.deletePhoto)
        wizard.next()
        assertEquals(string(R.string.skip_image_dialog), latestDialogText())
        press(DialogInterface.BUTTON_NEGATIVE)
        // A new photo whose crop is given up leaves no image either.
        wizard.click(R.id.takePhoto)
        wizard.answer(MediaStore.ACTION_IMAGE_CAPTURE, png)
        // The crop after a new capture is answered with RESULT_CANCELED and no data.
        shadowOf(wizard).receiveResult(shadowOf(wizard).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()
        wizard.next()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(string(R.string.skip_image_dialog), latestDialogText())
        press(DialogInterface.BUTTON_POSITIVE)
        await("vehicle added") { wizard.step is AddConfirmationFragment }
        val v = stored(imei).data!!
        // With the speed switch off, the alert is stored as "Off" and the limit as "0", and no
        // image path is saved.
        assertEquals(listOf("Off", "0", null), listOf(v.overspeedAlert, v.overspeedLimit, v.img))
        // Back from confirmation returns to the image step.
        wizard.click(R.id.addBack)
        idle(100)
        assertTrue(wizard.step is AddImageFragment)
    }

    @Test
    fun galleryPhotoThenDoneOpensHomeListingTheVehicle() {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val wizard = openWizard()
        val imei = newImei()
        wizard.toImage(imei, "Blue bus", speed = 60)
        val picked = File(context.cacheDir, "picked.png").apply { writeBytes(png) }
        wizard.click(R.id.choosePhoto)
        wizard.answer(Intent.ACTION_GET_CONTENT, null, Intent().setData(Uri.fromFile(picked)))
        // A gallery pick returns its Uri in the result data, and the next request, the crop, must
        // target that same Uri.
        assertEquals(Uri.fromFile(picked), shadowOf(wizard).peekNextStartedActivityForResult().intent.data)
        wizard.answer("com.android.camera.action.CROP", png)
        wizard.next()
        await("vehicle added") { wizard.step is AddConfirmationFragment }
        wizard.click(R.id.confirmationDoneBtn)
        // Done finishes the wizard and starts Home in a new task that clears the old one.
        assertTrue(wizard.isFinishing)
        // Skips started intents without a component and keeps the first explicit one.
        val started = generateSequence { shadowOf(wizard).nextStartedActivity }.first { it.component != null }
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        assertEquals(HomeActivity::class.java.name to flags, started.component!!.className to (started.flags and flags))
        val home = launch(HomeActivity::class.java, started)
        await("new vehicle listed") { home.findViewById<View>(R.id.trackersName) != null }
        assertEquals("Blue bus", home.text(R.id.trackersName))
        val img = stored(imei).data!!.img
        // The new vehicle is the session's selected tracker and carries the same image path as the
        // server record.
        assertTrue(img != null && img == SessionStore.INSTANCE.trackersData.value!!.img)
    }
}
