package com.nornezo.quyue.network.bean

/**
 * One entry of the share sheet: a drawable resource id and its label; the dialog swaps the icon of
 * the favourite entry.
 */
class ShareBean(var icon: Int, var name: String)
