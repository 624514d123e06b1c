package com.evritix.obd.utils.file

import android.content.Context
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Calendar

object ImageStore {

    /**
     * Reads the whole stream into memory in 16 KB chunks. A null stream throws. A read error is
     * only logged, and null is returned.
     */
    fun readBytes(inputStream: InputStream?): ByteArray? {
        if (inputStream == null) throw NullPointerException("InputStream is null")
        var byteResponse: ByteArray? = null
        var reader: BufferedReader? = null
        try {
            // Bytes come straight from inputStream; the reader is only checked in finally to
            // decide whether to close.
            reader = BufferedReader(InputStreamReader(inputStream))
            val bos = ByteArrayOutputStream()
            val size = 1024 * 16
            val buffer = ByteArray(size)
            var length = size
            // Only the count returned by each read is written, so a short last chunk adds no stale
            // bytes.
            while (inputStream.read(buffer, 0, size).also { length = it } != -1) {
                // Write the buffer to the byte arraybuffer stream
                bos.write(buffer, 0, length)
            }
            // Flush the byte arraybuffer stream, put buffer into byte array, then
            // return it.
            bos.flush()
            byteResponse = bos.toByteArray()

        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (reader != null) {
                try {
                    reader.close()
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return byteResponse

    }

    /**
     * Writes imageBytes into the storage directory. Without a fileName, the name is built from the current
     * calendar time. The path is returned even if the write failed, because errors are only
     * logged.
     */
    fun saveImage(context: Context, imageBytes: ByteArray, fileName: String?): String {
        val calendar = Calendar.getInstance()
        var imageFileName =
            if (fileName == null) "IMG_" + calendar.time.toString() + ".png" else fileName

        var outStream: FileOutputStream? = null

        // Get file output directory
        val externalFileDir = File(StorageDirectory.getPath())
        val outFile = File(externalFileDir, imageFileName)

        // Save to file output directory
        try {
            // Append is false, so an existing file with the same name is overwritten.
            outStream = FileOutputStream(outFile, false)
            outStream.write(imageBytes)
            outStream.flush()

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closed whether or not the write went through.
            outStream?.close()
        }
        return outFile.absolutePath

    }
}
