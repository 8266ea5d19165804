package com.nornezo.quyue.network.bean

import com.contrarywind.interfaces.IPickerViewData

/**
 * One province of assets/province.json, parsed by Gson: {"name":..., "cityList":[{"name":...,
 * "area":[...]}]}. The picker shows its name.
 */
class JsonBean : IPickerViewData {
    var name: String = ""
    var cityList: List<CityBean> = ArrayList()

    override fun getPickerViewText(): String = name

    class CityBean {
        var name: String = ""
        var area: List<String> = ArrayList()
    }
}
