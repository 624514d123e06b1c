/*
 * Exercises the single-vehicle tracker screen and the screens it opens: geofences, diagnostics,
 * about device, device settings, hotspot, deletion and photo upload. openTracker seeds the server,
 * starts Home, taps the vehicle's row and keeps imei and home in fields that every later helper
 * reads. Results are checked both on screen and through RetrofitClient's API service, so a test
 * sees what the server stored as well as what is shown. Flows that end with the app starting a new
 * HomeActivity call restarted(), which swaps home for the new activity before further checks.
 */
package com.evritix.obd

import android.Manifest
import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.View.MeasureSpec
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.evritix.obd.api.RetrofitClient
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.home.HomeActivity
import com.evritix.obd.ui.home.about.AboutDeviceFragment
import com.evritix.obd.ui.home.diagnostics.DiagnosticsFragment
import com.evritix.obd.ui.home.geofence.EditGeofenceFragment
import com.evritix.obd.ui.home.geofence.GeoFenceDetailsFragment
import com.evritix.obd.ui.home.geofence.GeoFenceModel
import com.evritix.obd.ui.home.geofence.GeoFenceRangeFragment
import com.evritix.obd.ui.home.geofence.ViewGeoFenceFragment
import com.evritix.obd.ui.home.tracker.TrackerFragment
import com.evritix.obd.ui.home.trackers.TrackersFragment
import com.evritix.obd.ui.home.update.UpdateDeviceFragment
import com.evritix.obd.ui.home.update.UpdateDeviceHotspotFragment
import com.evritix.obd.ui.home.update.UpdateDeviceImageFragment
import com.evritix.obd.utils.file.StorageDirectory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Base64
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class TrackerTest : AppTest() {
    /**
     * Set by openTracker, which therefore has to run first in every test before any helper touches
     * it.
     */
    private lateinit var imei: String
    /**
     * Replaced by restarted() whenever the app finishes this activity and starts another
     * HomeActivity.
     */
    private lateinit var home: HomeActivity
    /**
     * A fixed report time, so the tracker's time label has one exact expected text.
     */
    private val seen = Instant.parse("2024-05-01T10:15:00Z")
    /**
     * A getter, so each use fetches the API service at that moment rather than once when the test
     * is constructed.
     */
    private val api get() = RetrofitClient.getApiService()

    /** A new user with one vehicle whose device reported its status first; Home opened and the vehicle's row tapped. */
    private fun openTracker(reports: () -> Unit = {}) {
        signIn()
        imei = addVehicle("Van1")
        // The 42 in this report is the fuel percentage the tracker test expects. The position
        // 51.5, -0.12 is also where fence() centres every geofence.
        server.reportStatus(imei, 1, 42, 90, 51.5, -0.12, seen)
        // Runs after the vehicle exists but before Home starts, so trips, fences, OBD readings or
        // firmware are already on the server at the first load.
        reports()
        home = launch(HomeActivity::class.java)
        // The list is counted with more than one row. With one vehicle it holds two rows: the
        // deletion test finds one row left when no vehicle remains.
        await("vehicle row") { rows() > 1 }
        row(0).performClick()
        // The name check confirms the screen shows this vehicle, not just that a TrackerFragment
        // is attached.
        await("tracker screen") { home.screen(R.id.navHostHome) is TrackerFragment && home.text(R.id.trackerVehicleName) == "Van1" }
    }

    /** Starts the HomeActivity the app restarted and waits for its vehicle list. */
    private fun restarted() {
        // The app finishes the current HomeActivity; follow then yields the HomeActivity it
        // started in its place.
        await("restart") { home.isFinishing }
        home = follow(home) as HomeActivity
        await("list") { home.screen(R.id.navHostHome) is TrackersFragment && SessionStore.INSTANCE.trackersResult.value?.data != null }
    }

    private fun rows() = home.view<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0

    /**
     * Measures and lays out the list at a fixed 1080 by 1920 so view holders are bound before
     * lookup; an unbound position would make the !! fail.
     */
    private fun row(at: Int): View = home.view<RecyclerView>(R.id.recyclerView).run {
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(at)!!.itemView
    }

    private fun rowText(at: Int, id: Int) = row(at).findViewById<TextView>(id).text.toString()

    /**
     * Created through the API at 51.5, -0.12 with radius 2.0. The screens show that radius as 2.00
     * miles and as seek bar progress 1.
     */
    private fun fence(name: String) = api.createGeofence(GeoFenceModel(name, 51.5, -0.12, 2.0)).execute()

    /**
     * Reads the fences back from the server; the !! calls fail the test if the body, data or docs
     * list is missing.
     */
    private fun fences() = api.getGeofence(imei).execute().body()!!.data!!.docs!!

    private fun vehicle() = api.getVehicle(imei).execute().body()!!.data!!

    /**
     * Waits, under the class's simple name, until the home nav host shows a fragment of the given
     * type.
     */
    private fun on(type: Class<*>) = await(type.simpleName) { type.isInstance(home.screen(R.id.navHostHome)) }

    /**
     * Presses the positive button of the newest dialog, which is the confirm step of both delete
     * flows, then idles.
     */
    private fun yes() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick().also { idle() }

    private fun back() = home.onBackPressed().also { idle() }

    private fun toggle(id: Int) = home.view<CompoundButton>(id).performClick().also { idle() }

    /** Answers the activity the app started for a result, as the host (picker, gallery, crop) would. */
    private fun answer(data: Intent?, code: Int = Activity.RESULT_OK) {
        // Takes the intent the app last started for a result and returns it with the given code
        // and data, as the picker, gallery or crop would.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, code, data)
        idle()
    }

    @Test
    fun trackerScreenShowsTheVehicleAsReported() {
        openTracker()
        assertEquals("Sam", home.text(R.id.trackerName))
        assertEquals("42%", home.text(R.id.trackerFuelPercentage))
        // The 42 from the status report appears both as text and as the fuel bar's progress.
        assertEquals(42, home.view<SeekBar>(R.id.trackerFuelBar).progress)
        assertEquals(SimpleDateFormat("MMM dd hh:mm a, yyyy").format(Date.from(seen)), home.text(R.id.trackerTime))
        assertEquals(string(R.string.engine_on), home.text(R.id.trackerStatus))
    }

    @Test
    fun tripStatusShowsTheLatestTrip() {
        // The trip ends at the report time and starts 600 seconds earlier, ten minutes before it.
        openTracker { server.reportTrip(imei, seen.minusSeconds(600), seen, 3.0, listOf(doubleArrayOf(51.49, -0.13), doubleArrayOf(51.5, -0.12))) }
        await("trip") { home.text(R.id.trackerTripStatus) == string(R.string.latest_driving_history) }
    }

    @Test
    fun geofenceListAndDeleteAfterAsking() {
        openTracker { fence("Home"); fence("Work") }
        await("fences") { rows() == 2 }
        assertEquals("Home", rowText(0, R.id.geofenceName))
        // The delete view is kept so the later tap lands on the same view after its row is gone.
        val deleted = row(0).findViewById<View>(R.id.geofenceDelete)
        deleted.performClick()
        assertEquals(string(R.string.delete_geofence_dialog), latestDialogText())
        yes()
        // After confirming, the list is fetched again and drops to one row; the server then holds
        // only Work.
        await("fetched again") { rows() == 1 }
        assertEquals(listOf("Work"), fences().map { it.name })
        assertEquals("Work", rowText(0, R.id.geofenceName))
        // A second tap that lands on the removed row asks nothing.
        deleted.performClick()
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
    }

    /**
     * SlowGeocoder holds each address lookup until the latch opens, so the waiting text can be
     * read while the lookup is still pending.
     */
    @Test
    @Config(shadows = [SlowGeocoder::class])
    fun geofenceDetailsShowNameRadiusAndAddress() {
        openTracker { fence("Home") }
        await("fences") { rows() == 1 }
        row(0).performClick()
        on(ViewGeoFenceFragment::class.java)
        assertEquals("Home", home.text(R.id.fetchGeoFenceName))
        assertEquals("2.00 miles", home.text(R.id.fetchRadius))
        // The screen is shown while the address lookup still waits on the network.
        assertEquals(string(R.string.fetching_address), home.text(R.id.fetchedAddress))
        // Releases the held lookup; it finds no address, so the failed text replaces the waiting
        // one.
        SlowGeocoder.answer.countDown()
        await("address") { home.text(R.id.fetchedAddress) == string(R.string.fetching_address_failed) }
    }

    @Test
    fun newGeofenceIsCreatedAndListed() {
        openTracker()
        home.click(R.id.trackerCar_home_set)
        on(GeoFenceDetailsFragment::class.java)
        home.type(R.id.geoFenceNameEt, "Depot")
        home.click(R.id.et_search_places)
        // The picked place arrives as latitude, longitude and address extras on the result intent.
        answer(Intent().putExtra("latitude", 51.6).putExtra("longitude", -0.2).putExtra("address", "1 Depot Road"))
        assertEquals("1 Depot Road", home.text(R.id.et_search_places))
        home.click(R.id.tv_submit_address)
        on(GeoFenceRangeFragment::class.java)
        // The radius saved is the progress plus one: progress 2 becomes radius 3.0, as the
        // fences() check below confirms.
        home.view<SeekBar>(R.id.geofenceRangeSeek).progress = 2
        home.click(R.id.geofenceCreate)
        // Create leaves the tracker screen too; opening it again lists the new geofence.
        on(TrackersFragment::class.java)
        assertEquals(string(R.string.SUCCESS_CREATED), home.message())
        home.click(R.id.trackerFragment)
        await("listed") { home.screen(R.id.navHostHome) is TrackerFragment && rows() == 1 }
        assertEquals("Depot", rowText(0, R.id.geofenceName))
        assertEquals(listOf(51.6, -0.2, 3.0), fences().single().run { listOf(latitude, longitude, radius) })
    }

    @Test
    fun geofenceRadiusIsEdited() {
        openTracker { fence("Home") }
        await("fences") { rows() == 1 }
        row(0).performClick()
        on(ViewGeoFenceFragment::class.java)
        home.click(R.id.toolBarButton)
        on(EditGeofenceFragment::class.java)
        assertEquals(1, home.view<SeekBar>(R.id.geofenceRangeSeek).progress)
        // Radius 2.0 opened at progress 1, and progress 4 is saved as radius 5.0.
        home.view<SeekBar>(R.id.geofenceRangeSeek).progress = 4
        home.click(R.id.geofenceUpdate)
        on(ViewGeoFenceFragment::class.java)
        assertEquals(string(R.string.SUCCESS_UPDATE), home.message())
        assertEquals(5.0, fences().single().radius)
        // Expected text comes from DistanceFormatter itself, so the check follows its format for
        // 5.0.
        assertEquals(com.evritix.obd.util.DistanceFormatter.INSTANCE.formatDistance(5.0), home.text(R.id.fetchRadius))
    }

    @Test
    fun diagnosticsShowReadingsAndUpdateReloads() {
        openTracker { server.reportObd(imei, mapOf("EngineTemp" to 90, "RPM" to 2100, "Speed" to 64, "DiagTroubleCode" to "P0301")) }
        home.click(R.id.trackerCarLevels)
        on(DiagnosticsFragment::class.java)
        await("readings") { home.text(R.id.diagnosticsRpm) == "2100" }
        assertEquals(listOf("90", "64", "P0301"), listOf(R.id.diagnosticsEngineTemp, R.id.diagnosticsSpeed, R.id.diagnosticsTroubleCode).map { home.text(it) })
        // Only RPM is reported again; the update button has to reload the readings for 800 to
        // appear.
        server.reportObd(imei, mapOf("RPM" to 800))
        home.click(R.id.diagnosticsUpdate)
        await("reloaded") { home.text(R.id.diagnosticsRpm) == "800" }
    }

    @Test
    fun aboutDeviceShowsFirmwareAvailableOrUpToDate() {
        // The device first reports one version below the server's newest, so the status shows
        // available together with the newest number.
        val latest = server.latestFirmware()
        openTracker { server.reportFirmware(imei, latest - 1) }
        home.click(R.id.trackerCarLlReport)
        on(AboutDeviceFragment::class.java)
        await("about") { home.text(R.id.aboutDeviceImei) == "${string(R.string.imei)}: $imei" }
        assertEquals("${string(R.string.firmware_version)}: ${latest - 1}", home.text(R.id.aboutDeviceFirmWareVersion))
        assertEquals("${string(R.string.status)}: ${string(R.string.available)} ($latest)", home.text(R.id.aboutDeviceStatus))
        assertEquals("${string(R.string.model_name)}: CF130", home.text(R.id.aboutDeviceModelNo))
        // After the device reports the newest version, leaving and reopening the about screen
        // shows up to date.
        server.reportFirmware(imei, latest)
        back()
        home.click(R.id.trackerCarLlReport)
        await("up to date") { home.text(R.id.aboutDeviceStatus) == "${string(R.string.status)}: ${string(R.string.up_to_date)}" }
    }

    private fun openSettings() {
        home.click(R.id.trackers_car_setting)
        on(UpdateDeviceFragment::class.java)
    }

    @Test
    fun deviceSettingsAreSavedAndListed() {
        openTracker()
        openSettings()
        // The form starts filled from the stored vehicle: name, driver and licence plate.
        assertEquals(listOf("Van1", "Sam", "AB 123"), listOf(R.id.profileNameET, R.id.profileDriverET, R.id.profileLicenceET).map { home.text(it) })
        home.type(R.id.profileNameET, "Truck9")
        home.type(R.id.profileLicenceET, "XY99")
        home.click(R.id.profileSaveButton)
        // Saving finishes this HomeActivity; the message is checked on it before restarted() moves
        // to the new one.
        await("saved") { home.isFinishing }
        assertEquals(string(R.string.SUCCESS_UPDATE), home.message())
        assertEquals("XY99", vehicle().licPlate)
        restarted()
        // The saved name appears on the restarted vehicle list.
        assertEquals("Truck9", rowText(0, R.id.trackersName))
    }

    @Test
    fun hotspotIsSentWithTheNextSaveAndShownByTheWifiIcon() {
        openTracker()
        openSettings()
        toggle(R.id.profileHotspotSwitch)
        home.click(R.id.hotspotSettings)
        on(UpdateDeviceHotspotFragment::class.java)
        // Saving with both fields empty shows an error under each and stays on the hotspot screen.
        home.click(R.id.hotspotSaveButton)
        assertEquals(string(R.string.ERROR_EMPTY_FIELD), home.error(R.id.hotspotNameTIL))
        assertEquals(string(R.string.ERROR_EMPTY_FIELD), home.error(R.id.hotspotPasswordTIL))
        home.type(R.id.hotspotNameET, "VanNet")
        home.type(R.id.hotspotPasswordET, "pass1234")
        home.click(R.id.hotspotSaveButton)
        on(UpdateDeviceFragment::class.java)
        // The form is filled again from the stored vehicle, hotspot off: the user turns it on again.
        toggle(R.id.profileHotspotSwitch)
        home.type(R.id.profileLicenceET, "AB123")
        home.click(R.id.profileSaveButton)
        restarted()
        // The hotspot name and password reach the server with the later device save, with
        // wifiPower set to On.
        assertEquals(listOf("On", "VanNet", "pass1234"), vehicle().run { listOf(wifiPower, wifiName, wifiPwd) })
        row(0).performClick()
        // Waits until the session's vehicle carries the new Wi-Fi name, so the wifi dialog shows
        // the saved values.
        await("tracker") { home.screen(R.id.navHostHome) is TrackerFragment && SessionStore.INSTANCE.trackersData.value?.wifiName == "VanNet" }
        home.click(R.id.trackerCar_home_wifi)
        assertEquals("${string(R.string.wi_fi_name)}: VanNet\n${string(R.string.wi_fi_password)}: pass1234", latestDialogText())
    }

    @Test
    fun deleteVehicleAsksThenRestartsHomeWithoutIt() {
        openTracker()
        openSettings()
        home.click(R.id.profileDeleteButton)
        assertEquals(string(R.string.delete_device_dialog), latestDialogText())
        yes()
        restarted()
        // With no vehicle left, the session has no selection, the list holds its single remaining
        // row, and the server lists no trackers.
        assertNull(SessionStore.INSTANCE.trackersData.value)
        assertEquals(1, rows())
        assertTrue(api.getUserTrackers().execute().body()!!.data.isNullOrEmpty())
    }

    @Test
    fun devicePhotoIsCroppedUploadedAndListed() {
        openTracker()
        home.click(R.id.trackerCar_home_log)
        on(UpdateDeviceImageFragment::class.java)
        // As on a phone, the public Pictures folder lies inside the external storage the app's provider shares.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).parentFile!!.toPath())
        // Both permissions are granted up front, so the photo flow asks for nothing.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The same decoded bytes serve as the picked image and as the crop output.
        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        val picked = Intent().setData(Uri.fromFile(File(context.cacheDir, "picked.png").apply { writeBytes(png) }))
        // A crop given up leaves no image to send.
        home.click(R.id.btnPickGallery)
        // The first answer returns the gallery pick; the second returns the crop's result.
        answer(picked)
        answer(null, Activity.RESULT_CANCELED)
        home.click(R.id.btnNext)
        assertEquals(string(R.string.ERROR_IMAGES), home.message())
        // A crop that wrote no file is told to the user.
        home.click(R.id.btnPickGallery)
        answer(picked)
        // The crop answers RESULT_OK but has written nothing at the output path, so the app
        // reports ERROR_SOMETHING.
        answer(null)
        assertEquals(string(R.string.ERROR_SOMETHING), home.message())
        home.click(R.id.btnPickGallery)
        answer(picked)
        // The crop writes its result where the app asked, as the system crop would.
        val crop = shadowOf(home).peekNextStartedActivityForResult().intent
        assertEquals("com.android.camera.action.CROP", crop.action)
        // The file goes under StorageDirectory's path, named by the last segment of the output Uri
        // the app put in the crop intent.
        File(StorageDirectory.getPath(), crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!).writeBytes(png)
        answer(null)
        home.click(R.id.btnNext)
        restarted()
        val image = row(0).findViewById<ImageView>(R.id.trackersImage)
        // The row image counts as new once its drawable no longer comes from the ic_tracker
        // resource.
        await("new image") { image.drawable != null && shadowOf(image.drawable).createdFromResId != R.drawable.ic_tracker }
    }

    @Test
    fun checksAndAFailedRequestShowTheirErrors() {
        openTracker()
        // The device reported no trip.
        await("no trip") { home.text(R.id.trackerTripStatus) == string(R.string.ERROR_LATEST_TRIP) }
        // A new geofence needs a name and a picked place.
        home.click(R.id.trackerCar_home_set)
        on(GeoFenceDetailsFragment::class.java)
        home.click(R.id.tv_submit_address)
        assertEquals(string(R.string.ERROR_EMPTY_FIELD), home.error(R.id.geoFenceNameTil))
        assertEquals(string(R.string.ERROR_ADDRESS), home.error(R.id.geoFenceAddressTil))
        back()
        // No geofences yet.
        await("no fences") { home.text(R.id.trackerGeoFenceError) == string(R.string.ERROR_GEO_FENCE_TRIP) }
        // Device settings: a required field left empty sends nothing.
        openSettings()
        home.type(R.id.profileDriverET, "")
        home.click(R.id.profileSaveButton)
        assertEquals(string(R.string.ERROR_EMPTY_FIELD), home.error(R.id.profileDriverTil))
        // The server still holds Sam, so the emptied driver field was never sent.
        assertEquals("Sam", vehicle().driverName)
        back()
        // Diagnostics before the device reported any: the server's refusal shows.
        home.click(R.id.trackerCarLevels)
        on(DiagnosticsFragment::class.java)
        await("refusal") { home.message()?.contains("has not reported OBD readings") == true }
    }
}

/** A geocoder on a slow network: a lookup waits until the test lets it answer, then finds no address. */
@Implements(Geocoder::class)
class SlowGeocoder {
    companion object {
        /**
         * A CountDownLatch cannot be reset, so after the first countDown every later lookup
         * returns at once.
         */
        val answer = CountDownLatch(1)
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        // Waits at most five seconds, then returns an empty list whether or not the latch opened.
        answer.await(5, TimeUnit.SECONDS)
        return emptyList()
    }
}
