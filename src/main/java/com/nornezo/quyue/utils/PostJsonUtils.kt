package com.nornezo.quyue.utils

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Wraps a JSON string as an application/json request body.
 */
object PostJsonUtils {
    @JvmStatic
    fun createBody(json: String?): RequestBody {
        return (json ?: "").toRequestBody("application/json; charset=utf-8".toMediaType())
    }
}
