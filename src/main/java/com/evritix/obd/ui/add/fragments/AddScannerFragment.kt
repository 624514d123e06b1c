/*
 * Uses the camera to scan a barcode for a 15-digit number and passes it to the IMEI screen, or
 * passes null when the user skips. onViewCreated starts a single decode at once if the camera
 * permission is held; otherwise it requests the permission with code 9011, and
 * onRequestPermissionsResult then either starts decoding or moves on with null. barcodeCallback is
 * shared by the first scan and by the retry in the skip dialog. barcodeView is paused and resumed
 * along with the fragment.
 */
package com.evritix.obd.ui.add.fragments

import android.Manifest
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.navigation.fragment.findNavController
import com.evritix.obd.R
import com.evritix.obd.ui.base.BaseFragment
import com.evritix.obd.util.PermissionHelper
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import java.util.regex.Matcher
import java.util.regex.Pattern

class AddScannerFragment : BaseFragment() {
    private val TAG = this.javaClass.simpleName

    private var barcodeView: DecoratedBarcodeView? = null

    /**
     * Used with decodeSingle, which delivers one result per call, so scanning must be restarted
     * after each result, as the retry button does.
     */
    private val barcodeCallback = object : BarcodeCallback {
        override fun barcodeResult(result: BarcodeResult) {
            if (result.text != null) {
                // Takes the first run of 15 digits anywhere in the text: "ID:123456789012345X"
                // gives "123456789012345", and a 16-digit run gives its first 15 digits.
                val pattern: Pattern = Pattern.compile("([0-9]{15})")
                val matcher: Matcher = pattern.matcher(result.text)
                if (matcher.find()) {
                    matcher.group(1)?.let {
                        navigateToImei(it)
                        return
                    }
                }
            }

            // Reached when the text is null or holds no 15-digit run; the user then chooses
            // between retrying and skipping.
            showSkipDialog()
        }

        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {

        }
    }

    private fun navigateToImei(imeiValue: String?) {
        findNavController().navigate(
            AddScannerFragmentDirections.actionAddScannerFragmentToAddImeiFragment(imeiValue)
        )
    }

    private fun showSkipDialog() {
        val builder = AlertDialog.Builder(requireContext())
        // The dialog cannot be cancelled, so the user must pick retry or skip before the flow
        // continues.
        builder.setCancelable(false)
        builder.setTitle(
            resources.getString(R.string.app_name)
        )
        builder.setMessage(
            resources.getString(R.string.skip_imei_scanner)
        )
        builder.setPositiveButton(
            resources.getString(R.string.retry)
        ) { dialog, _ ->
            dialog.cancel()
            // Retry restarts a single decode with the same callback.
            barcodeView?.decodeSingle(barcodeCallback)
        }
        builder.setNegativeButton(
            resources.getString(R.string.skip)
        ) { _, _ ->
            navigateToImei(null)
        }

        builder.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_scanner, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Stops the camera preview while the fragment is not in the foreground; onResume restarts
        // it.
        barcodeView?.pause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // This code matches the request made in onViewCreated; other codes go to the base
            // class.
            9011 -> {
                if (PermissionHelper.allGranted(grantResults)) {
                    // Once permission is granted, the scanner is shown and the first decode starts
                    // here instead of in onViewCreated.
                    barcodeView?.visibility = View.VISIBLE
                    barcodeView?.decodeSingle(barcodeCallback)
                } else {
                    // On denial, hides the scanner, shows an error toast and continues with no
                    // IMEI.
                    barcodeView?.visibility = View.GONE

                    showToast(requireView().findViewById<DecoratedBarcodeView>(R.id.scanScanner).resources.getString(R.string.ERROR_PERMISSION))

                    navigateToImei(null)
                }
                return
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        barcodeView?.resume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        barcodeView = view.findViewById(R.id.scanScanner)
        val activity = requireActivity()
        if (PermissionHelper.hasPermissions(
                activity,
                arrayOf(Manifest.permission.CAMERA)
            )
        ) {
            barcodeView?.decodeSingle(barcodeCallback)
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                9011
            )
        }

        val skipButton = view.findViewById<AppCompatButton>(R.id.skipButton)
        skipButton.setOnClickListener {
            navigateToImei(null)
        }

    }
}
