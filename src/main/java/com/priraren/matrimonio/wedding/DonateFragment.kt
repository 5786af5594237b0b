/*
 * The donate screen, built around a CoinAnimationView. onCreateView fills the companion's
 * process-wide fields before it creates the view: sensor manager, display, pixel scale, coin size
 * in pixels and the directory of coin images. onResume and onPause start and stop the view's
 * sensor listening, so it runs only while this page is current. The coin images are copied from
 * assets into internal storage.
 */
package com.priraren.matrimonio.wedding

import android.content.Context
import android.graphics.Bitmap
import android.hardware.SensorManager
import android.os.Bundle
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.priraren.matrimonio.custom.CoinAnimationView
import java.io.File

/** The donate screen: coins that slide over a background with the phone's tilt. */
class DonateFragment : Fragment() {

    private var coinView: CoinAnimationView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = requireContext()
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val metrics = resources.displayMetrics
        // xdpi is pixels per inch, so dividing by 0.0254 gives pixels per meter; 420 dpi gives
        // about 16535.
        scaleX = metrics.xdpi / METERS_PER_INCH
        scaleY = metrics.ydpi / METERS_PER_INCH
        // At that scale a 0.01 m coin is 165.35 px; adding 0.5 before truncating rounds it to 165.
        scaledWidth = (coinDiameter * scaleX + 0.5f).toInt()
        scaledHeight = (coinDiameter * scaleY + 0.5f).toInt()
        imageDirectory = copyCoinImages(context)
        return CoinAnimationView(context).also { coinView = it }
    }

    override fun onResume() {
        super.onResume()
        coinView?.startListening()
    }

    override fun onPause() {
        coinView?.stopListening()
        super.onPause()
    }

    // The coin images ship as assets; the view decodes them as files from imageDirectory.
    private fun copyCoinImages(context: Context): String {
        val directory = File(context.filesDir, COIN_ASSETS)
        directory.mkdirs()
        // list can return null; orEmpty turns that into no files.
        for (name in context.assets.list(COIN_ASSETS).orEmpty()) {
            val file = File(directory, name)
            // Files already present are kept, so a changed asset with the same name is not copied
            // again.
            if (!file.exists()) {
                context.assets.open("$COIN_ASSETS/$name").use { input -> file.outputStream().use { input.copyTo(it) } }
            }
        }
        // The trailing separator lets callers append a file name directly.
        return directory.path + File.separator
    }

    companion object {
        private const val METERS_PER_INCH = 0.0254f
        private const val COIN_ASSETS = "coins"

        lateinit var sensorManager: SensorManager
        lateinit var display: Display

        /** Pixels per physics unit (a meter). */
        var scaleX = 0f
        var scaleY = 0f
        val coinDiameter = 0.01f
        val coinSlots = 8
        /**
         * The square of one coin diameter: 0.01 × 0.01 = 0.0001.
         */
        val collisionDistanceSq = coinDiameter * coinDiameter
        var scaledWidth = 0
        var scaledHeight = 0
        var imageDirectory = ""

        var sharedCent1Bitmap: Bitmap? = null
        var sharedCent2Bitmap: Bitmap? = null
        var sharedCent5Bitmap: Bitmap? = null
        var sharedCent10Bitmap: Bitmap? = null
        var sharedCent20Bitmap: Bitmap? = null
        var sharedCent50Bitmap: Bitmap? = null
        var sharedCent100Bitmap: Bitmap? = null
        var sharedCent200Bitmap: Bitmap? = null
    }
}
