package com.evritix.obd.utils.file

import android.os.Environment
import java.io.File

/**
 * The folder on shared storage where the app keeps the vehicle photos it takes and crops.
 */
object StorageDirectory {

    /**
     * Created on first use, so files can be written into it straight away.
     */
    fun getPath(): String {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "OBD")
        dir.mkdirs()
        return dir.absolutePath
    }
}
