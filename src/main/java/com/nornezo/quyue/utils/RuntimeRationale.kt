package com.nornezo.quyue.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.nornezo.quyue.R
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor

/**
 * AndPermission's rationale: before asking again for permissions the user refused, a dialog
 * explains why and lets the user continue (ask again) or cancel (the request ends as denied).
 */
class RuntimeRationale : Rationale<List<String>> {

    override fun showRationale(context: Context, permissions: List<String>, executor: RequestExecutor) {
        AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
            .setCancelable(false)
            .setTitle("提示")
            .setMessage("需要以下权限才能继续：\n" + permissions.joinToString("\n"))
            .setPositiveButton("继续") { _, _ -> executor.execute() }
            .setNegativeButton("取消") { _, _ -> executor.cancel() }
            .show()
    }
}
