package com.nornezo.quyue.utils

/**
 * Holds the page address shared to WeChat: MainActivity stores the server's key value app_wx_domain
 * here, and the share buttons read it (null or empty: not loaded yet).
 */
object ShareUrlUtils {
    var shareUrl: String? = null
}
