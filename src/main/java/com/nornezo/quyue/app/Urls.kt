package com.nornezo.quyue.app

/**
 * ldjVideos are the sample videos the local server serves from /files (stubs/server/files).
 */
object Urls {
    val ldjVideos = arrayOf(
        "http://www.api.example/files/v1.mp4",
        "http://www.api.example/files/v2.mp4",
        "http://www.api.example/files/v3.mp4",
        "http://www.api.example/files/v4.mp4",
        "http://www.api.example/files/v5.mp4",
        "http://www.api.example/files/v6.mp4",
        "http://www.api.example/files/v7.mp4",
        "http://www.api.example/files/v8.mp4",
        "http://www.api.example/files/v9.mp4",
        "http://www.api.example/files/v10.mp4"
    )
}
