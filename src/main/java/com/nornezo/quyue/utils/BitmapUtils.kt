package com.nornezo.quyue.utils

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * Helpers for the WeChat share requests: the thumbnail as bytes and a unique transaction id.
 */
object BitmapUtils {

    /** The bitmap as PNG bytes (empty for none); needRecycle frees the bitmap afterwards. */
    @JvmStatic
    fun bmpToByteArray(bmp: Bitmap?, needRecycle: Boolean): ByteArray {
        if (bmp == null) return ByteArray(0)
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        output.close()
        return result
    }

    /** A transaction id for SendMessageToWX.Req: the type followed by the current time. */
    @JvmStatic
    fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }
}
