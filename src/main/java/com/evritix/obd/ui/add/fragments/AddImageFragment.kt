/*
 * Runs the image step of adding a device: the user takes a photo or picks one from the gallery,
 * crops it, and the result is stored locally and previewed before the device is submitted.
 * pickSource records which button was tapped. Permission checks then lead to the camera or gallery
 * launch. Their results go through onActivityResult into cropImage, and the crop result is saved
 * by ImageStore into imagePath. submitImage, called from outside this class, sends imagePath and
 * the navigation's deviceData to AddDeviceViewModel. The submitResult observer drives the host's
 * loading toggle, errors and navigation to the confirmation screen.
 */
package com.evritix.obd.ui.add.fragments

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.evritix.obd.R
import com.evritix.obd.ui.add.ToggleListener
import com.evritix.obd.ui.add.viewmodels.AddDeviceViewModel
import com.evritix.obd.ui.base.BaseFragment
import com.evritix.obd.ui.base.DataLoader
import com.evritix.obd.util.PermissionHelper
import com.evritix.obd.utils.file.ImageStore
import com.evritix.obd.utils.file.NougatFileProvider
import de.hdodenhof.circleimageview.CircleImageView

class AddImageFragment : BaseFragment() {

    /**
     * Host activity, set in onAttach (which throws if the host does not implement ToggleListener)
     * and cleared in onDetach; the submit observer switches it on while loading and off for every
     * other status.
     */
    private var listener: ToggleListener? = null
    private lateinit var addDeviceViewModel: AddDeviceViewModel
    private val navArgs: AddInfoFragmentArgs by navArgs()
    /**
     * Path returned by ImageStore.saveImage after a successful crop; null means no picture, which
     * makes submitImage ask for confirmation and is passed unchanged to submitDevice.
     */
    private var imagePath: String? = null
    /**
     * Output location handed to the crop activity; onActivityResult reads the cropped image from
     * here, or from the result's data string when this is null.
     */
    private var cropUri: Uri? = null
    /**
     * File the camera app writes the full photo into; onActivityResult passes it to cropImage
     * because the capture result's data is not read.
     */
    private var cameraUri: Uri? = null

    /**
     * 0 selects the camera and 1 the gallery; requestImageSource treats any value other than 1 as
     * camera. Starts on gallery.
     */
    private var pickSource = 1

    companion object {
        /**
         * Each code serves as both the activity request code and the permission request code, so
         * onRequestPermissionsResult can resume the same source.
         */
        private const val REQUEST_CAMERA = 1500
        private const val REQUEST_GALLERY = 2000
        private const val REQUEST_CROP = 3000

        /**
         * Same type for both the camera output and the crop output URIs.
         */
        private const val FILE_PATH_TYPE = 1


    }

    /**
     * Skip image dialog cancel listener
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the view model and its submitResult go away with the
        // fragment.
        addDeviceViewModel = ViewModelProvider(this).get(AddDeviceViewModel::class.java)
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each button sets pickSource first, because requestImageSource and the permission path
        // both read it to choose camera or gallery.
        requireView().findViewById<AppCompatImageView>(R.id.takePhoto).setOnClickListener {
            pickSource = 0
            requestImageSource()
        }
        requireView().findViewById<AppCompatImageView>(R.id.choosePhoto).setOnClickListener {
            pickSource = 1
            requestImageSource()
        }
        requireView().findViewById<AppCompatImageView>(R.id.deletePhoto).setOnClickListener {
            // With imagePath null, uploadImage submits no picture and submitImage asks for
            // confirmation again.
            imagePath = null
            cameraUri = null
            cropUri = null
            val image = requireView().findViewById<CircleImageView>(R.id.imagePreview)
            // Only the preview reverts to the default drawable; the file saved earlier by
            // ImageStore is left in place.
            Glide.with(image.context)
                .load(R.drawable.ic_tracker)
                .into(image)
        }


        // Bound to viewLifecycleOwner so updates stop when the view is destroyed, even while the
        // fragment itself remains.
        addDeviceViewModel.submitResult.observe(viewLifecycleOwner, Observer {
            when (it.status) {

                DataLoader.Status.LOADING -> {
                    listener?.onToggled(true)
                }
                DataLoader.Status.SUCCESS -> {
                    listener?.onToggled(false)
                    // A message from the result takes precedence over the default success text.
                    val msg = it.message ?: resources.getString(R.string.SUCCESS_ADDED)
                    showToast(msg)
                    // Navigates first, then resets the result held in the view model.
                    findNavController().navigate(ImageFragmentDirections.toConfirmation())
                    addDeviceViewModel.resetSubmitResult()
                }
                DataLoader.Status.ERROR -> {
                    listener?.onToggled(false)
                    // Leaves imagePath as it is, so submitImage can be retried with the same
                    // picture.
                    showError(it.code, it.message)
                }
                else -> {
                    listener?.onToggled(false)
                }
            }
        })
    }

    /**
     * Launch [MediaStore.ACTION_IMAGE_CAPTURE] to take a picture ( Camera )
     * Then crop the picture using [cropImage]
     */
    private fun launchCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // A fresh URI is created for each capture and kept in the field, since the camera writes
        // to EXTRA_OUTPUT and returns no image data that is used.
        cameraUri = NougatFileProvider().getMediaUri(requireContext(), FILE_PATH_TYPE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
        startActivityForResult(intent, REQUEST_CAMERA)
    }

    /**
     * Launch [Intent.ACTION_GET_CONTENT] in order to show an mage picker
     * After an image is picked, crop using [cropImage]
     */
    private fun launchGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(intent, REQUEST_GALLERY)
    }

    private fun requestImageSource() {
        val permissions = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Both sources require the same two permissions. If either is missing, the request code
        // carries the chosen source through to onRequestPermissionsResult.
        if (PermissionHelper.hasPermissions(requireActivity(), permissions)) {
            if (pickSource == 1)
                launchGalleryWithPermission()
            else
                launchCameraWithPermission()
        } else {
            requestPermissions(
                permissions,
                if (pickSource == 1) REQUEST_GALLERY else REQUEST_CAMERA
            )
        }
    }

    /**
     * Show Camera Chooser Intent after check permissions
     */
    private fun launchCameraWithPermission() {
        val permissions = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Checks the permissions again because this is also reached from
        // onRequestPermissionsResult.
        if (PermissionHelper.hasPermissions(requireActivity(), permissions)) {
            launchCamera()
        } else {
            showSnackbar(resources.getString(R.string.ERROR_PERMISSION))
        }

    }

    /**
     * Show Gallery Chooser Intent after check permissions
     */
    private fun launchGalleryWithPermission() {
        val permissions = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (PermissionHelper.hasPermissions(requireActivity(), permissions)) {
            launchGallery()
        } else {
            showSnackbar(resources.getString(R.string.ERROR_PERMISSION))
        }
    }

    /**
     * Show an error snackbar
     * If there is a server error message
     * that will be shown
     * If no server error
     * show generic error message
     * if network error show network error message
     *
     * @param code = status code
     * @param message = error
     */
    fun showError(code: Int, message: String?) {
        // A non-null message always wins, and the code only chooses the fallback: (9999, null)
        // gives ERROR_NETWORK, (500, null) gives ERROR_SOMETHING, (500, "Bad IMEI") gives "Bad
        // IMEI".
        val errorMessage = message ?: if (code == 9999) {
            getString(R.string.ERROR_NETWORK)
        } else {
            getString(R.string.ERROR_SOMETHING)
        }
        showSnackbar(errorMessage)
    }

    /**
     * The camera crop action is used as an implicit Intent
     * to allow the user to crop the image
     * before saving it
     * @param picUri = Uri of the image selected by the user
     */
    private fun cropImage(picUri: Uri?) {
        val cropIntent = Intent("com.android.camera.action.CROP")
        cropIntent.setDataAndType(picUri, "image/*")
        // Each crop creates a new output URI and overwrites cropUri, so the crop result is read
        // from the most recent crop request.
        cropUri = NougatFileProvider().getMediaUri(requireContext(), FILE_PATH_TYPE)
        val resInfoList =
            requireContext().packageManager
                .queryIntentActivities(
                    cropIntent, PackageManager.MATCH_DEFAULT_ONLY
                )
        // The crop app writes into this app's provider URI, so every activity matching the crop
        // intent is given read and write access to it.
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            requireContext().grantUriPermission(
                packageName, cropUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        //set crop attributes
        cropIntent.putExtra("scaleType", "centerCrop")
        cropIntent.putExtra("crop", "true")
        // A 500 by 500 output with a 5:5 aspect ratio produces a square image, scaled up if the
        // selection is smaller.
        cropIntent.putExtra("outputX", 500)
        cropIntent.putExtra("outputY", 500)
        cropIntent.putExtra("aspectX", 5)
        cropIntent.putExtra("aspectY", 5)
        cropIntent.putExtra("scaleUpIfNeeded", true)
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri)
        cropIntent.putExtra(
            "outputFormat",
            Bitmap.CompressFormat.PNG.toString()
        )
        startActivityForResult(cropIntent, REQUEST_CROP)


    }

    /**
     * The flow is camera or gallery, then crop, then store. Results other than RESULT_OK are
     * ignored, so previous state is kept. Any exception is printed, the result is dropped and the
     * user is told.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK for one of the three request codes leads to any action. Camera and
        // gallery results lead on to cropImage, and the crop result leads to storing.
        super.onActivityResult(requestCode, resultCode, data)
        try {
            //on Camera intent result
            if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
                //crop the captured image
                cropImage(cameraUri)
            } else if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
                //crop the selected image
                cropImage(data!!.data)
                //Crop the image result
            } else if (requestCode == REQUEST_CROP && resultCode == Activity.RESULT_OK) {
                // Prefers the URI this fragment created for the crop. If it is null, the result's
                // data string is required, and the !! throws into the catch below when it is
                // absent.
                var uri = cropUri
                if (uri == null) {
                    uri = Uri.parse(data!!.dataString!!)
                    cropUri = uri
                }
                // Reads the whole cropped image into memory, then copies it to app storage under a
                // new name.
                val input = requireContext().contentResolver.openInputStream(uri)
                val imageBytes = ImageStore.readBytes(input)
                // The name has the form IMG_<current millis>.png, so each crop gets a separate
                // file.
                val fileName = "IMG_" + System.currentTimeMillis() + ".png"
                imagePath = ImageStore.saveImage(requireContext(), imageBytes!!, fileName)
                val imagePreview = requireView().findViewById<CircleImageView>(R.id.imagePreview)
                // The cache signature is the byte count followed by "@", for example "48213@",
                // which gives a new cache key when a crop of different size is shown.
                Glide.with(this)
                    .load(imagePath)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(ObjectKey(StringBuilder().append(imageBytes?.size.toString())
                            .append("@").toString()))).into(imagePreview)


            }
        } catch (e: Exception) {
            // Every failure in the flow ends here. imagePath keeps its previous value, and the
            // user sees the generic error.
            e.printStackTrace()
            showSnackbar(resources.getString(R.string.ERROR_SOMETHING))
        }

    }

    /**
     * Submit Image
     * asks for confirmation first when no image was cropped
     */
    fun submitImage() {
        // With no stored picture (imagePath null, also after a cancelled crop), the user must
        // confirm skipping it. Proceeding submits with no image.
        if (imagePath == null) {
            navArgs.deviceData
            // The dialog is built only when no picture is stored, including after a cancelled or
            // failed crop.
            val adBuilder = AlertDialog.Builder(requireContext())
            adBuilder.setTitle(resources.getString(R.string.app_name))
            adBuilder.setMessage(resources.getString(R.string.skip_image_dialog))
            // Proceeding uploads with imagePath still null.
            adBuilder.setPositiveButton(resources.getString(R.string.proceed)) { _, _ ->
                uploadImage()
            }
            // Cancelling only closes the dialog, and nothing is submitted.
            adBuilder.setNegativeButton(resources.getString(R.string.cancel), CancelClickListener)
            adBuilder.show()
        } else {
            uploadImage()
        }
    }

    /**
     * Call [AddDeviceViewModel.submitDevice] to upload the image
     */
    private fun uploadImage() {
        // imagePath may be null here; deviceData comes unchanged from the navigation arguments.
        addDeviceViewModel.submitDevice(
            imagePath,
            navArgs.deviceData,
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when {
            // When the grant succeeds, the launch is routed by request code to the source chosen
            // before the request. Codes other than camera and gallery do nothing, and any denial
            // only shows a toast.
            PermissionHelper.allGranted(grantResults) -> {
                when {
                    //Show Camera choose intent
                    requestCode == REQUEST_CAMERA -> launchCameraWithPermission()
                    //show gallery choose intent
                    requestCode == REQUEST_GALLERY -> launchGalleryWithPermission()
                }
            }
            else -> {
                showToast(resources.getString(R.string.ERROR_PERMISSION))
            }
        }
    }

    /**
     * Throws at once if the host activity does not implement ToggleListener, so listener is
     * non-null only between onAttach and onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ToggleListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ToggleListener")
        }
    }


    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
