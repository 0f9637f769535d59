/*
 * Loads a remote image into an ImageView. The placeholder is set at once on the caller's thread,
 * and a shared cached thread pool downloads and decodes the bitmap. The bitmap, or the error
 * resource, is then posted back to the main looper, because views may only be changed there.
 */
package common.lib.core.util

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

object ImageLoader {
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Shows placeholder, downloads the image off the main thread and shows it, or error when the
     * download or decoding fails.
     */
    fun loadImage(context: Context?, url: String, imageView: ImageView, placeholder: Int, error: Int) {
        imageView.setImageResource(placeholder)
        executor.execute {
            val bitmap = try {
                val conn = URL(url).openConnection() as HttpURLConnection
                try {
                    conn.inputStream.use { BitmapFactory.decodeStream(it) }
                } finally {
                    conn.disconnect()
                }
            } catch (e: Exception) {
                // Any exception, such as a malformed URL or an HTTP error status thrown from
                // inputStream, becomes null, and so does a stream BitmapFactory cannot decode;
                // both show the error image.
                null
            }
            mainHandler.post {
                if (bitmap != null) imageView.setImageBitmap(bitmap) else imageView.setImageResource(error)
            }
        }
    }
}
