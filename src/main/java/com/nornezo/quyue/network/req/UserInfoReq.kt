package com.nornezo.quyue.network.req

/**
 * The body of modifyUserInfo: the edited profile of the user whose id is given; any field may be
 * null.
 */
class UserInfoReq(var nick_name: String?, var avatar: String?, var sex: String?, var address: String?, var birthday: String?, var id: String?){
}
