package com.nornezo.quyue.ui.adapter

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.ReportRsp

class ReportAdapter : BaseQuickAdapter<ReportRsp, BaseViewHolder>(R.layout.item_report) {
    override fun convert(holder: BaseViewHolder, item: ReportRsp) {
        holder.setText(R.id.tvName, item.name)
        // The name colour follows the box: color_black_87 when checked, color_black_26 when
        // unchecked. The box is set from the item on each bind, so a reused row shows its own.
        holder.getView<CheckBox>(R.id.cbCheck).setOnCheckedChangeListener { _, b ->
            if (b) holder.setTextColorRes(R.id.tvName, R.color.color_black_87)
            else holder.setTextColorRes(R.id.tvName, R.color.color_black_26)
        }
        holder.getView<CheckBox>(R.id.cbCheck).isChecked = item.get_isCheck()
    }
}
