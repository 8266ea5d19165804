package com.nornezo.quyue.utils

import android.content.Context
import java.io.IOException

/**
 * Reads a file of assets/ (e.g. province.json for the address picker) into a String; "" when it
 * cannot be read.
 */
class GetJsonDataUtil {

    fun getJson(context: Context, fileName: String): String {
        return try {
            context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: IOException) {
            e.printStackTrace()
            ""
        }
    }
}
