package com.nornezo.quyue.widget.listener

/**
 * Written from its callers (the original interface is missing). CommentDialog reports the text
 * of an answer the server has accepted.
 */
fun interface OnCommentSuccessListener {
    fun onComment(comment: String)
}
