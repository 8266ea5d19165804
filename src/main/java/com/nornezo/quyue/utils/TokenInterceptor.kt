package com.nornezo.quyue.utils

import com.google.gson.JsonParser
import com.nornezo.quyue.network.WebRetrofitService
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * The app token travels in the Authorization header, as WebRetrofitInterface passes it; a request
 * that carries none (or an empty one) gets the stored token. When the server answers statusCode
 * 10002 (token expired or unknown), the token is refreshed once through
 * WebRetrofitService.tokenrefresh (which falls back to appAuth) and the request is sent again with
 * the new token. The token paths themselves (appAuth, tokenrefresh) pass through untouched.
 */
class TokenInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        if (isTokenPath(original)) {
            return chain.proceed(original)
        }
        var request = original
        if (request.header(AUTHORIZATION).isNullOrEmpty()) {
            val token = TokenKeeper.getToken()
            if (!token.isNullOrEmpty()) {
                request = request.newBuilder().header(AUTHORIZATION, token).build()
            }
        }
        val response = chain.proceed(request)
        if (!isTokenExpired(response)) {
            return response
        }
        val newToken = WebRetrofitService.getInstance().tokenrefresh() ?: return response
        response.close()
        return chain.proceed(request.newBuilder().header(AUTHORIZATION, newToken).build())
    }

    private fun isTokenPath(request: Request): Boolean {
        val path = request.url.encodedPath
        return path.endsWith("/appAuth") || path.endsWith("/tokenrefresh")
    }

    private fun isTokenExpired(response: Response): Boolean {
        return try {
            val body = response.peekBody(MAX_PEEK_BYTES).string()
            if (!body.contains(TOKEN_EXPIRED.toString())) return false
            val element = JsonParser.parseString(body)
            if (!element.isJsonObject) return false
            val code = element.asJsonObject.get("statusCode")
            code != null && code.isJsonPrimitive && code.asInt == TOKEN_EXPIRED
        } catch (e: Exception) {
            false
        }
    }

    companion object {
        private const val AUTHORIZATION = "Authorization"
        private const val TOKEN_EXPIRED = 10002
        private const val MAX_PEEK_BYTES = 1024L * 1024L
    }
}
