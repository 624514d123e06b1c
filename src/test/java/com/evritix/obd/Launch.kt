package com.evritix.obd

import android.graphics.Bitmap
import android.graphics.Canvas
import com.evritix.obd.ui.auth.AuthActivity
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start: starts the stand-in server, points the app at it, opens the launcher as a
 * new user and saves a picture of what it shows after the splash (target/start.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch : AppTest() {
    @Test
    fun start() {
        val window = launch(AuthActivity::class.java).also { idle(1500) }.window.decorView
        val picture = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(picture))
        File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("App at ${server.url()}: target/start.png shows ${window.context.getString(R.string.app_name)}")
    }
}
