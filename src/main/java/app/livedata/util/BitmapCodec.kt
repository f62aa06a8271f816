/*
 * Converts a Bitmap to Base64 text of a full-quality JPEG and back. Each function returns null
 * when an exception is thrown, and only decoding reports the exception to AnalyticsTracker.
 */
package app.livedata.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.peldetra.hexalitepa.util.AnalyticsTracker
import java.io.ByteArrayOutputStream

fun Bitmap.encodeBitmapToBase64(): String? = try {
    val byteArrayOutputStream = ByteArrayOutputStream()
    compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
    val byte = byteArrayOutputStream.toByteArray()
    val encoded = Base64.encodeToString(byte, Base64.DEFAULT)
    encoded
} catch (e: Exception) {
    null
}

fun String.decodeBase64ToBitmap(): Bitmap?  = try {
    val decodedBytes = Base64.decode(this, Base64.DEFAULT)
    // Text that decodes to bytes that are not an image gives a null bitmap here without throwing.
    val decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    decodedBitmap
} catch (e: Exception) {
    AnalyticsTracker.trackError(e)
    null
}
