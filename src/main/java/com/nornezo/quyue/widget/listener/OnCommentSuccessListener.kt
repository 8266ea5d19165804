package com.nornezo.quyue.widget.listener

/**
 * CommentDialog reports the text
 * of an answer the server has accepted.
 */
fun interface OnCommentSuccessListener {
    fun onComment(comment: String)
}
