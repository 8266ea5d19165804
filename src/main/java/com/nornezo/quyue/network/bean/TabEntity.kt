package com.nornezo.quyue.network.bean

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * One bottom tab of the Flyco tab layout: its title and its selected and unselected icons.
 */
class TabEntity(var title: String, var selectedIcon: Int, var unSelectedIcon: Int) : CustomTabEntity {
    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = selectedIcon

    override fun getTabUnselectedIcon(): Int = unSelectedIcon
}
