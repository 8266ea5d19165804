/*
 * Carries six nullable mutable strings: a user id plus report content, classification, content id,
 * content type and channel id.
 */
package com.nornezo.quyue.network.req

class ReportReq(var userId: String?,var report_content: String?,var report_classify: String?,var report_contentId: String?,var report_contentType: String?,var channelId: String?){

}
