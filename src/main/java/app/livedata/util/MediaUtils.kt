package app.livedata.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

object MediaUtils {

    /**
     * True when the device language is English; texts that come in English and Chinese pick the
     * English one then.
     */
    @JvmStatic
    fun isEnglishLocale(): Boolean {
        return Locale.getDefault().language == Locale.ENGLISH.language
    }

    /**
     * The URL as it is when it already has an http or https scheme, otherwise with "http://" in
     * front, so a browser can open it. A blank URL stays as it is.
     */
    @JvmStatic
    fun withHttpScheme(url: String): String {
        if (url.isBlank()) return url
        val lower = url.lowercase(Locale.ROOT)
        return if (lower.startsWith("http://") || lower.startsWith("https://")) url else "http://$url"
    }

    /**
     * Writes the bitmap as a JPEG named fileName into the shared Pictures collection, where the
     * gallery shows it. False when the gallery gives no place to write it.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun saveBitmapToGallery(context: Context, fileName: String, bitmap: Bitmap): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
            val stream = resolver.openOutputStream(uri) ?: return false
            return stream.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        }
        @Suppress("DEPRECATION")
        val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        if (!directory.exists() && !directory.mkdirs()) return false
        val file = File(directory, fileName)
        val saved = FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        if (saved) {
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
        }
        return saved
    }
}
