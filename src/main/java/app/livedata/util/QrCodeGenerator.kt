package app.livedata.util

import android.graphics.Bitmap
import android.graphics.Color
import app.data.model.CaseKind
import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

object QrCodeGenerator {
    /**
     * Pixels are black where the matrix reports true and white otherwise. Any exception returns
     * null.
     */
    fun createQrBitmap(qrData: String): Bitmap? {
        try {
            val barcodeEncoder = QRCodeWriter()
            val bitMatrix: BitMatrix = barcodeEncoder.encode(qrData, BarcodeFormat.QR_CODE, 512, 512)
            val width = bitMatrix.width
            val height = bitMatrix.height
            val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            for (x in 0 until width) {
                for (y in 0 until height) {
                    bmp.setPixel(
                        x,
                        y,
                        if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
                    )
                }
            }
            return bmp
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * The when has no else, so a new CaseKind breaks compilation until it is mapped. BD with id 42
     * gives "<baseUrl>/driver/welmerel/document/bd/42"; a trailing slash on baseUrl doubles the
     * slash.
     */
    fun buildDocumentUrl(type: CaseKind, baseUrl: String, documentId: Int): String =
        when (type) {
            CaseKind.BD -> "$baseUrl/driver/welmerel/document/bd/$documentId"
            CaseKind.RD -> "$baseUrl/driver/welmerel/document/rd/$documentId"

        }


}
