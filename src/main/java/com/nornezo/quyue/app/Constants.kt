package com.nornezo.quyue.app

import com.nornezo.quyue.BuildConfig

/**
 * DEBUG picks the test host in WebRetrofitService and is read there from Java as a static field;
 * REQUEST_CODE_COMMON is the request code BaseActivity.gotoActivityForResult uses when the caller
 * gives none.
 */
object Constants {
    @JvmField
    val DEBUG: Boolean = BuildConfig.DEBUG

    const val REQUEST_CODE_COMMON = 10000
}
