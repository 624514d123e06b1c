/*
 * Lets the user replace the current tracker's picture. A camera shot or gallery pick goes to an
 * external crop activity, and the square crop is saved as a PNG and shown in the preview. It is
 * uploaded only when Next is pressed. A button tap sets pickSource and calls checkPickPermissions,
 * which either opens the picker or asks for permissions and resumes in onRequestPermissionsResult
 * under the same request code. onActivityResult routes camera and gallery results into startCrop
 * and the crop result into imagePath. submitDeviceImage hands imagePath to UpdateViewModel, and
 * the addState observer shows progress or errors, or restarts HomeActivity on success.
 */
package com.evritix.obd.ui.home.update

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.evritix.obd.R
import com.evritix.obd.session.SessionStore
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.ui.base.DataLoader.Status
import com.evritix.obd.ui.home.BaseTrackerFragment
import com.evritix.obd.ui.home.HomeActivity
import com.evritix.obd.util.ImageLoader
import com.evritix.obd.util.PermissionHelper
import com.evritix.obd.utils.file.ImageStore
import com.evritix.obd.utils.file.NougatFileProvider
import de.hdodenhof.circleimageview.CircleImageView

class UpdateDeviceImageFragment : BaseTrackerFragment() {


    /**
     * Scoped to this fragment through ViewModelProvider(this) and assigned in onCreateView, so it
     * exists before onViewCreated subscribes to addState.
     */
    private lateinit var updateViewModel: UpdateViewModel

    /**
     * The file handed to the camera app in launchCamera. On a camera result this Uri, not the
     * returned Intent, is what goes to startCrop.
     */
    private var cameraUri: Uri? = null

    /**
     * The target file for the current crop, made in startCrop and read back on the crop result. If
     * it is null there, the Uri in the result's data string is used instead.
     */
    private var outputUri: Uri? = null
    /**
     * Local path of the last saved crop. It stays null until a crop result is saved, and the reset
     * button clears it again.
     */
    private var imagePath: String? = null

    // 1 = gallery, 0 = camera
    private var pickSource = 1

    companion object {

        /**
         * Passed to NougatFileProvider.getMediaUri to ask for an image file Uri.
         */
        private val FILE_TYPE_IMAGE = 1

        /**
         * For camera and gallery, these codes serve both as activity result codes and as
         * permission request codes, so onRequestPermissionsResult can tell which picker to resume.
         */
        private val REQUEST_CAMERA = 1500
        private val REQUEST_GALLERY = 2000
        private val REQUEST_CROP = 3000
    }

    /**
     * Checks both permissions again before opening the camera, so it can be called from
     * checkPickPermissions and after a grant alike. Without them it only shows a snackbar.
     */
    private fun takePhotoWithPermission() {
        if (PermissionHelper.hasPermissions(
                requireActivity(), arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            )
        ) {
            launchCamera()
        } else {
            showSnackbar(resources.getString(R.string.ERROR_PERMISSION))
        }
    }


    /**
     * Needs the same two permissions as the camera path before it opens the gallery.
     */
    private fun pickFromGalleryWithPermission() {
        if (PermissionHelper.hasPermissions(
                requireActivity(), arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            )
        ) {
            launchGallery()
        } else {
            showSnackbar(resources.getString(R.string.ERROR_PERMISSION))
        }
    }

    private fun launchCamera() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // A new file Uri is made for each launch and the camera writes the full image there, which
        // is why the result is read from cameraUri.
        cameraUri = NougatFileProvider().getMediaUri(requireContext(), FILE_TYPE_IMAGE)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
        startActivityForResult(cameraIntent, REQUEST_CAMERA)
    }


    /**
     * With both permissions held it goes straight to the picker chosen by pickSource. Otherwise it
     * asks for them with REQUEST_GALLERY when pickSource is 1 and REQUEST_CAMERA for any other
     * value, such as 0 after a camera tap.
     */
    private fun checkPickPermissions() {
        if (PermissionHelper.hasPermissions(
                requireActivity(), arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            )
        ) {
            if (pickSource == 1){
                pickFromGalleryWithPermission()
            }else{
                takePhotoWithPermission()
            }
        } else {
            requestPermissions(
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                if (pickSource == 1) REQUEST_GALLERY else REQUEST_CAMERA
            )
        }
    }

    private fun launchGallery() {
        // The picked Uri comes back as the data of the result Intent.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(intent, REQUEST_GALLERY)
    }


    private fun showDeviceImage() {
        val imagePreview =
            requireView().findViewById<CircleImageView>(R.id.imagePreview)
        // Reads the tracker held in SessionStore at this moment. With no tracker, ImageLoader gets
        // a null image.
        val data = SessionStore.INSTANCE.trackersData.value
        ImageLoader.loadTrackerImage(imagePreview, data?.img)

    }

    private fun startCrop(picUri: Uri?) {

        // Implicit action, so any installed activity that declares it may handle the crop.
        val cropIntent = Intent("com.android.camera.action.CROP")
        cropIntent.setDataAndType(picUri, "image/*")

        // A new target file is made for each crop.
        outputUri = NougatFileProvider().getMediaUri(requireContext(), FILE_TYPE_IMAGE)


        val resInfoList = requireContext().packageManager.queryIntentActivities(
            cropIntent,
            PackageManager.MATCH_DEFAULT_ONLY
        )

        // The cropper writes into outputUri, a Uri this app provides, so each activity that can
        // resolve the intent is granted read and write on it before launch.
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            requireContext().grantUriPermission(
                packageName,
                outputUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        }

        // Lets the cropper read picUri, which is the data of this intent.
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        cropIntent.putExtra("scaleType", "centerCrop")
        cropIntent.putExtra("crop", "true")
        cropIntent.putExtra("outputX", 500)
        cropIntent.putExtra("outputY", 500)
        // Equal aspect values give a square crop, scaled to 500 by 500 pixels.
        cropIntent.putExtra("aspectX", 5)
        cropIntent.putExtra("aspectY", 5)
        cropIntent.putExtra("scaleUpIfNeeded", true)
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
        // Sends the enum name PNG, which matches the .png name used when the crop is saved.
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString())
        // startCrop is called only from inside the try in onActivityResult. So if no activity
        // handles the intent, the exception is caught there and ERROR_SOMETHING is shown.
        startActivityForResult(cropIntent, REQUEST_CROP)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        updateViewModel = ViewModelProvider(this).get(UpdateViewModel::class.java)
        return inflater.inflate(R.layout.fragment_update_image, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Any denied permission shows ERROR_PERMISSION as a toast. On a full grant, the request
        // code picks which picker to retry, and that retry checks the permissions again.
        if (PermissionHelper.allGranted(grantResults)) {

            if (requestCode == REQUEST_CAMERA) {
                takePhotoWithPermission()
            } else if (requestCode == REQUEST_GALLERY) {
                pickFromGalleryWithPermission()
            }
        } else {
            showToast(resources.getString(R.string.ERROR_PERMISSION))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showToolbarTitle(resources.getString(R.string.device_profile))

        val btnPickCamera = requireView().findViewById<AppCompatImageView>(R.id.btnPickCamera)
        val btnPickGallery = requireView().findViewById<AppCompatImageView>(R.id.btnPickGallery)

        val btnNext = requireView().findViewById<AppCompatButton>(R.id.btnNext)

        // pickSource must be set before checkPickPermissions, which reads it to choose both the
        // picker and the permission request code.
        btnPickCamera.setOnClickListener {
            pickSource = 0
            checkPickPermissions()
        }

        btnPickGallery.setOnClickListener {
            pickSource = 1
            checkPickPermissions()
        }

        btnNext.setOnClickListener {
            submitDeviceImage()
        }

        // Shows the stored tracker image until a saved crop replaces it in the preview.
        showDeviceImage()

        // Clearing imagePath makes submitDeviceImage show ERROR_IMAGES until a new crop finishes.
        // The preview returns to the stored tracker image.
        requireView().findViewById<AppCompatImageView>(R.id.btnResetImage).apply {
            this.setOnClickListener {
                imagePath = null
                outputUri = null
                cameraUri = null
                showDeviceImage()
            }
        }

        // Observed with viewLifecycleOwner, so the observer goes away with the view and is added
        // again for the next view.
        updateViewModel.addState.observe(viewLifecycleOwner, object : Observer<DataLoader<String>> {
            override fun onChanged(result: DataLoader<String>) {
                when (result.status) {
                    Status.SUCCESS -> {

                        // Uses the server message when there is one, else the local SUCCESS_UPDATE
                        // string.
                        showToast(result.message ?: resources.getString(R.string.SUCCESS_UPDATE))

                        val intent =
                            Intent(requireContext(), HomeActivity::class.java).apply {
                                // CLEAR_TASK with NEW_TASK drops every activity in the task and
                                // makes HomeActivity the new root. Progress is not hidden here
                                // because this activity finishes right after.
                                flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            }
                        startActivity(intent)
                        activity?.finish()
                    }
                    Status.ERROR -> {
                        setProgressVisible(false)
                        showErrorMessage(result.code, result.message)
                    }
                    Status.LOADING -> {
                        setProgressVisible(true)
                    }
                    else -> {
                        // Any other status hides the progress view.
                        setProgressVisible(false)
                    }
                }
            }
        })

    }

    private fun setProgressVisible(
        visibility: Boolean
    ) {
        val progressBar = requireView().findViewById<RelativeLayout>(R.id.itemProgressBar)
        progressBar.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * Only a saved crop (imagePath) is uploaded. A missing tracker sends "NA" as the IMEI.
     */
    fun submitDeviceImage() {
        if (imagePath != null) {
            val data = SessionStore.INSTANCE.trackersData.value
            updateViewModel.uploadDeviceImage(
                imagePath,
                data?.imei ?: "NA"
            )
        } else {
            showSnackbar(resources.getString(R.string.ERROR_IMAGES))
        }
    }

    /**
     * Camera and gallery results go on to startCrop. A crop result is saved and previewed, then
     * returns early so it is not cropped again. A cancelled result or any other request code
     * returns with no change. A step that fails, such as a crop that wrote no file, is told to the
     * user and changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            var selectImageUri: Uri? = null
            if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
                selectImageUri = cameraUri
            } else if (requestCode == REQUEST_CROP && resultCode == Activity.RESULT_OK) {
                if (outputUri == null) {
                    // Falls back to the Uri string in the returned Intent. A null Intent or data
                    // string throws, and the catch below reports it.
                    this.outputUri = Uri.parse(data!!.dataString!!.toString())
                }

                // Copies the cropped bytes out of the content Uri so ImageStore can save them
                // under a path the upload can open as a File.
                val imageBytes =
                    ImageStore.readBytes(
                        requireContext().contentResolver.openInputStream(
                            outputUri!!
                        )
                    )

                // The millisecond timestamp gives each saved crop its own name, in the form
                // IMG_<millis>.png.
                val imgName = "IMG_${System.currentTimeMillis()}" + ".png"

                imagePath = ImageStore.saveImage(requireContext(), imageBytes!!, imgName)
                val imageFileSize = imageBytes?.size
                // The signature is the byte count plus "@", so a crop of 48213 bytes is keyed as
                // "48213@". Together with the file path, this keys Glide's memory and disk caches.
                Glide.with(this).load(imagePath).apply(
                    RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(ObjectKey("$imageFileSize" + "@"))
                ).into(
                    requireView().findViewById<CircleImageView>(
                        R.id.imagePreview
                    )
                )
                return
            } else if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
                selectImageUri = data!!.data
            } else {
                return
            }
            startCrop(selectImageUri)
        } catch (e: Exception) {
            e.printStackTrace()
            showSnackbar(resources.getString(R.string.ERROR_SOMETHING))
        }
    }
}
