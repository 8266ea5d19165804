/*
 * Holds the user id, question id and content strings for one request.
 */
package com.nornezo.quyue.network.req

class AnswerWenWenReq(var user_id: String?,var question_id: String?,var content: String?){
}
