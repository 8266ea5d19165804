package com.nornezo.quyue.network.req

/**
 * The body of saveNotes: the asking user, the question (topics), its description and the picture
 * URLs as a JSON array string; any field may be null.
 */
class PublishWenWenReq(var user_id: String?, var topics: String?, var description: String?, var image: String?){
}
