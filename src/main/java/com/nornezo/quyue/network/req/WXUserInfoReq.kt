package com.nornezo.quyue.network.req

/**
 * The body of WebRetrofitService.wxUserInfoSave: the WeChat profile, with the fields
 * WXUserInfoRsp answers; any field may be null.
 */
class WXUserInfoReq(var open_id: String?, var unionid: String?, var nick_name: String?, var avatar: String?, var sex: String?, var address: String?){
}
