package com.nornezo.quyue.utils

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * Gson helpers: isJson tells a JSON object or array from any other text, fromJson and gsonToList
 * parse, toJson writes (null for null).
 */
object JsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun isJson(json: String?): Boolean {
        if (json.isNullOrBlank()) return false
        return try {
            val element = JsonParser.parseString(json)
            element.isJsonObject || element.isJsonArray
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun <T> fromJson(json: String?, cls: Class<T>): T? {
        return gson.fromJson(json, cls)
    }

    @JvmStatic
    fun toJson(obj: Any?): String? {
        return if (obj == null) null else gson.toJson(obj)
    }

    /**
     * Text that is not a JSON array of cls gives an empty list.
     */
    @JvmStatic
    fun <T> gsonToList(json: String?, cls: Class<T>): List<T> {
        return try {
            val type = TypeToken.getParameterized(List::class.java, cls).type
            gson.fromJson<List<T>>(json, type) ?: ArrayList()
        } catch (e: Exception) {
            ArrayList()
        }
    }
}
