package com.nornezo.quyue.network.req

/**
 * Written from WebRetrofitService.wxUserInfoSave (the original class is missing; nothing in the
 * tree builds one). The body of wxUserInfoSave: the WeChat profile, with the fields
 * WXUserInfoRsp answers; any field may be null.
 */
class WXUserInfoReq(var open_id: String?, var unionid: String?, var nick_name: String?, var avatar: String?, var sex: String?, var address: String?){
}
