/*
 * Gives out a Uri for a new timestamped image file in the StorageDirectory path. getMediaUri gets
 * the File from getOutputMediaFile. On API 21 and up it wraps the File through FileProvider under
 * the "com.evritix.obd.provider" authority; below that it uses a plain file Uri.
 */
package com.evritix.obd.utils.file

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

class NougatFileProvider : FileProvider() {

    fun getMediaUri(context: Context, mediaTypeImage: Int): Uri {
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val file = getOutputMediaFile(mediaTypeImage)
            // If getOutputMediaFile returns null, file!! throws a NullPointerException.
            FileProvider.getUriForFile(context, "com.evritix.obd.provider", file!!)
        } else {
            Uri.fromFile(getOutputMediaFile(mediaTypeImage))
        }

        return uri
    }

    private fun getOutputMediaFile(mediaTypeImage: Int): File? {
        val mediaStorageDir = File(StorageDirectory.getPath())

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null
            }
        }

        // Create a media file name
        val timeStamp = System.currentTimeMillis()
        // Only media type 1 gets a name, IMG_DOC_ plus the millisecond time plus .jpg. Any other
        // value returns null.
        return if (mediaTypeImage == 1) {
            File(
                mediaStorageDir.path + File.separator +
                        "IMG_DOC_" + timeStamp + ".jpg"
            )
        } else {
            null
        }

    }

}
