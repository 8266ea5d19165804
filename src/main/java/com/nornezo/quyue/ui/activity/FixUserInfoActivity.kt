/*
 * An Android screen that edits the signed-in user's profile, with values read from and written
 * back to AcKeeper. initView fills the fields from stored values and attaches pickers: a date
 * picker for the birthday, a province/city picker for the address, and a gallery picker whose
 * cropped image is uploaded so that its returned URL can be kept. The nickName, address, birthday
 * and avatar fields carry these pending edits until the toolbar save button sends them through
 * modifyUserInfo. The province data is parsed on a worker thread that mHandler starts, and
 * mHandler sets isLoaded only after that parse reports success, so the address picker opens only
 * after that. Logout and account cancellation both clear AcKeeper and restart MainActivity as a
 * fresh task.
 */
package com.nornezo.quyue.ui.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import base.BaseActivity

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.view.TimePickerView
import com.google.gson.Gson
import com.nornezo.quyue.MainActivity
import com.nornezo.quyue.R
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.bean.JsonBean
import com.nornezo.quyue.network.req.UserInfoReq
import com.nornezo.quyue.network.rsp.FixUserRsp
import com.nornezo.quyue.network.rsp.UploadHeaderRsp
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.GetJsonDataUtil
import com.nornezo.quyue.utils.GlideEngine
import com.nornezo.quyue.utils.GlideUtils
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.utils.RuntimeRationale
import com.nornezo.quyue.utils.TimeUtils
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

import java.io.File
import java.util.ArrayList
import java.util.Calendar

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.json.JSONArray

import retrofit2.Call
import retrofit2.Response

class FixUserInfoActivity : BaseActivity() {
    private lateinit var context: Context
    /**
     * Set only when mHandler receives MSG_LOAD_SUCCESS; the address click checks it before opening
     * the picker built from the parsed province lists.
     */
    var isLoaded = false
    /**
     * Built once in initTimePicker, which initView calls before the birthday click listener can
     * call show(); reading it earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var pvTime: TimePickerView

    override fun setToolbar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.color_F7F8F9) //状态栏颜色
            .fullScreen(true) //全屏显示
            .statusBarDarkFont(true) //状态栏字体为深色
            .init()
        setBarLeftTitle("个人信息")
        setTvRight("保存", View.OnClickListener {
            // The two text fields are read when save is tapped; etAddress holds whatever the
            // options picker last wrote into it.
            nickName = findViewById<EditText>(R.id.etName).text.toString().trim()
            address = findViewById<TextView>(R.id.etAddress).text.toString().trim()
            // A field left empty falls back to the value stored in AcKeeper, so a field the user
            // did not touch is sent again unchanged. Sex is sent as stored.
            if (avatar == "") {
                avatar = AcKeeper.getAvatar().toString()
            }
            if (nickName == "") {
                nickName = AcKeeper.getNickName().toString()
            }
            if (address == "") {
                address = AcKeeper.getAddress().toString()
            }
            // birthday is set only by the time picker callback; the text shown in tvBirthday is
            // never read back, so an untouched birthday is resent from storage.
            if (birthday == "") {
                birthday = AcKeeper.getBirthday().toString()
            }
            saveInfo(nickName, avatar, AcKeeper.getSex().toString(), address, birthday)
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_fix_user_info
    }

    /**
     * Pending edits; an empty string means the user made no change, and the save listener swaps in
     * the stored value.
     */
    private var nickName = ""
    private var address = ""
    private var birthday = ""
    private var avatar = ""
    override fun initView() {
        context = this
        // Starts the background parse of province.json on first load; the handler ignores later
        // MSG_LOAD_DATA messages once its thread exists.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA)
        findViewById<EditText>(R.id.etName).setText(AcKeeper.getNickName())
        findViewById<TextView>(R.id.etAddress).setText(AcKeeper.getAddress())
        // The stored birthday is reformatted by TimeUtils for display; birthday itself stays empty
        // until the picker sets it.
        findViewById<TextView>(R.id.tvBirthday).setText(
            TimeUtils.getYYYYMMDD_MMDD(
                AcKeeper.getBirthday()
            )
        )
        GlideUtils().getInstance()
            ?.loadImage(
                context, AcKeeper.getAvatar(), findViewById(R.id.ivHeader),
                R.mipmap.ic_default_avatar
            )
        initTimePicker()
        findViewById<TextView>(R.id.tvBirthday).setOnClickListener {
            pvTime.show()
        }
        findViewById<LinearLayout>(R.id.llHeader).setOnClickListener {
            // The gallery opens only after storage permission is granted; the picked image comes
            // back through onActivityResult.
            requestPermission(Permission.Group.STORAGE)
        }
        findViewById<TextView>(R.id.tvLoginOut).setOnClickListener {
            // Clearing the stored session before starting MainActivity means the new task starts
            // signed out; CLEAR_TASK with NEW_TASK removes this activity and everything below it.
            AcKeeper.clear()
            MUtils.showToast("退出成功～")
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        findViewById<TextView>(R.id.etAddress).setOnClickListener {
            if (isLoaded) {
                showPickerView()
            } else {
                Toast.makeText(this, "省市数据解析失败，请退出重试～", Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<TextView>(R.id.tvClearAccount).setOnClickListener {
            // The account cancellation request is sent with the stored user id; a 200 status
            // causes the same cleanup and restart as logout, and anything else shows a network
            // error toast.
            WebRetrofitService.getInstance().cancellationUser("", AcKeeper.getUserId(),
                object : BaseCallBack<BaseResponse>() {
                    override fun onResponse(
                        call: Call<BaseResponse?>,
                        response: Response<BaseResponse?>
                    ) {
                        super.onResponse(call, response)
                        val body = response.body()
                        if (body != null && body.statusCode == 200) {
                            AcKeeper.clear()
                            MUtils.showToast("注销成功～")
                            val intent = Intent(this@FixUserInfoActivity, MainActivity::class.java)
                            intent.flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        } else {
                            MUtils.showToast("网络错误，请稍后重试～")
                        }
                    }

                    override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                        super.onFailure(call, t)
                        MUtils.showToast("网络错误，请稍后重试～")
                    }
                })
        }
    }


    /**
     * When access is granted, this opens a single-image gallery with a circular crop and returns
     * the result under CHOOSE_REQUEST. When access is refused, the settings prompt appears only if
     * the permissions were denied permanently. A plain refusal does nothing, so the user can tap
     * again.
     */
    private fun requestPermission(permissions: Array<String>) {
        AndPermission.with(this)
            .runtime()
            .permission(permissions)
            .rationale(RuntimeRationale())
            .onGranted(Action<List<String?>> { data: List<String?>? ->
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .selectionMode(PictureConfig.SINGLE)//单选
                    .maxSelectNum(1)//maxSelectNum 设置1张
                    .isGif(false)
                    .isEnableCrop(true)
                    .isCamera(false)
                    .circleDimmedLayer(true)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .forResult(PictureConfig.CHOOSE_REQUEST)
            })
            .onDenied(Action<List<String?>> { data: List<String?>? ->
                if (AndPermission.hasAlwaysDeniedPermission(
                        context,
                        permissions.toMutableList()
                    )
                ) {
                    // A dialog shown on a finishing activity can fail with a bad window token, so
                    // the prompt is skipped then.
                    if (!isFinishing) {
                        showSettingDialog(context, permissions.toMutableList())
                    }
                }
            }).start()
    }

    private fun showSettingDialog(context: Context, permissions: List<String?>) {
        AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
            .setCancelable(false)
            .setTitle("提示")
            .setMessage("请在设置中打开所需权限")
            .setPositiveButton("设置", DialogInterface.OnClickListener { dialog, which -> setPermission() })
            .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which -> }).show()
    }

    private fun setPermission() {
        // This opens the system permission settings; onActivityResult acts only on CHOOSE_REQUEST,
        // so returning from settings changes nothing on this screen.
        AndPermission.with(this).runtime().setting().start(10006)
    }

    private fun initTimePicker() {
        val startDate = Calendar.getInstance()
        // Calendar.set(year, month, date) through Kotlin's indexed set; month is zero-based, so
        // this is January 1, 1900.
        startDate[1900, 0] = 1
        val endDate = Calendar.getInstance()
        // This sets endDate's date to the date it already holds, so endDate stays today, with the
        // current time of day.
        endDate[endDate[Calendar.YEAR], endDate[Calendar.MONTH]] = endDate[Calendar.DAY_OF_MONTH]
        // The callback updates the display text and the birthday string sent on save together,
        // each formatted separately by TimeUtils.
        pvTime = TimePickerBuilder(this){ date, _ ->
            findViewById<TextView>(R.id.tvBirthday).setText(TimeUtils.getDateMMDD(date))
            birthday = TimeUtils.getDateYYYYMMDD(date).toString()
        }
            .setTimeSelectChangeListener(OnTimeSelectChangeListener {})
            //年月日时分秒的显示与否
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setRangDate(startDate, endDate).setDate(endDate).isDialog(true).setItemVisibleCount(3)
            .setLineSpacingMultiplier(2f).isAlphaGradient(true).build()
        //dialog模式下，设置dialog的布局
        var dialog: Dialog? = null
        // A dialog exists only because isDialog(true) was set; its container is stretched full
        // width and anchored to the bottom with slide animation and light dimming.
        if (null != pvTime.getDialog()) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            pvTime.getDialogContainerLayout().setLayoutParams(params)
            dialog = pvTime.getDialog()
            if (null != dialog) {
                //获取window对象及属性
                val dialogWindow = dialog.window
                if (null != dialogWindow) {
                    dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                    dialogWindow.setGravity(Gravity.BOTTOM) //改为底部显示
                    dialogWindow.setDimAmount(0.3f)
                }
            }
        }
    }

    private var options1Items = ArrayList<JsonBean>()
    private var options2Items = ArrayList<MutableList<String>>()
    private var options3Items = ArrayList<MutableList<MutableList<String>>>()
    /**
     * The picker is rebuilt on each tap from the lists filled by initJsonData.
     */
    private fun showPickerView() { //弹出选择器
        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            val tx = (if (options1Items.isNotEmpty()) options1Items[options1].pickerViewText else "") + if (options2Items.size > 0
                && options2Items[options1].size > 0
            ) options2Items[options1][option2] else ""
            findViewById<TextView>(R.id.etAddress).setText(tx)
        }).setTitleText("城市选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(20).build<Any>()
        // Only the province and city levels are passed, so options3Items is not shown.
        pvOptions.setPicker(options1Items, options2Items)
        pvOptions.show()
    }

    /**
     * MSG_LOAD_DATA starts the parse, and MSG_LOAD_SUCCESS marks it done. MSG_LOAD_FAILED has no
     * case in handleMessage, so a failed parse leaves isLoaded false and the address click shows
     * the failure toast.
     */
    private val MSG_LOAD_DATA = 0x0001

    val MSG_LOAD_SUCCESS = 0x0002

    private val MSG_LOAD_FAILED = 0x0003
    var thread: Thread? = null
    /**
     * Created during construction on the main thread, so the no-argument Handler is bound to the
     * main Looper; the worker thread's messages set isLoaded on the main thread.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // The null check keeps repeated MSG_LOAD_DATA messages from starting a second
                // parse thread.
                MSG_LOAD_DATA -> if (thread == null) { //如果已创建就不再重新创建子线程了
                    thread = Thread(Runnable {
                        // 子线程中解析省市区数据
                        initJsonData()
                    })
                    thread!!.start()
                }
                MSG_LOAD_SUCCESS -> isLoaded = true
            }
        }
    }

    private fun saveInfo(
        nick_name: String, avatar: String, sex: String,
        address: String, birthday: String
    ) {
        // Every field is sent, including ones the user left unchanged, together with the stored
        // user id.
        WebRetrofitService.getInstance().modifyUserInfo("",
            UserInfoReq(
                nick_name,
                avatar, sex, address,
                birthday, AcKeeper.getUserId()
            ),
            object : BaseCallBack<FixUserRsp>() {
                override fun onResponse(
                    call: Call<FixUserRsp?>,
                    response: Response<FixUserRsp?>
                ) {
                    val body = response.body()
                    if (body != null && body.statusCode == 200) {
                        val data = body.data
                        // The server's returned profile, not the local values, is written to
                        // AcKeeper; if data is null, data?.id.toString() stores the string "null".
                        AcKeeper.setUserInfo(
                            data?.id.toString(),
                            data?.nick_name,
                            data?.avatar,
                            data?.sex,
                            data?.address,
                            data?.birthday,
                            data?.enterprise_id,
                            data?.type
                        )
                        MUtils.showToast("保存成功～")
                        finish()
                    } else {
                        // For a non-200 status, the server's message is shown; a missing body
                        // passes null to the toast.
                        MUtils.showToast(body?.msg)
                    }
                }

                override fun onFailure(call: Call<FixUserRsp?>, t: Throwable) {
                    super.onFailure(call, t)
                    MUtils.showToast("网络连接失败，请稍后重试～")
                }
            })
    }

    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // Only the first selected item is used, and its cutPath is read because cropping
                // is enabled in requestPermission.
                val list = PictureSelector.obtainMultipleResult(data)
                val result = list?.get(0)?.cutPath
                val file = File(result)
                val requestFile: RequestBody =
                    file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                val filedBody =
                    MultipartBody.Part.createFormData("filedata", file.name, requestFile)
                // The array has two slots, but only the first is filled; the second is passed as
                // null.
                val parts = arrayOfNulls<MultipartBody.Part>(2)
                parts[0] = filedBody
                // A 200 response shows the new image at once and stores its URL in avatar, so the
                // next save sends it. Any other status leaves avatar unchanged, and onFailure is
                // not overridden here.
                WebRetrofitService.getInstance().upload("", parts,
                    object : BaseCallBack<UploadHeaderRsp>() {
                        override fun onResponse(
                            call: Call<UploadHeaderRsp?>,
                            response: Response<UploadHeaderRsp?>
                        ) {
                            val body = response.body()
                            if (body != null && body.statusCode == 200) {
                                GlideUtils().getInstance()
                                    ?.loadImage(
                                        this@FixUserInfoActivity, body.data?.liveimgurl,
                                        findViewById(R.id.ivHeader), R.mipmap.ic_default_avatar
                                    )
                                avatar = body.data?.liveimgurl.toString()
                            }
                        }
                    })
            }
        }
    }

    /**
     * 解析assets目录下的省市区数据
     */
    fun initJsonData() { //关键逻辑在于循环体
//获取assets目录下的json文件数据
        val jsonData = GetJsonDataUtil().getJson(this, "province.json")
//用Gson 转成实体
        val jsonBean = parseData(jsonData)
        // Level-two and level-three lists are appended one entry per province in the same order,
        // so index i in all three lists refers to the same province.
        options1Items = jsonBean


        /**
         * 添加市数据
         */
        for (i in jsonBean.indices) { //遍历省份
            val cityList = ArrayList<String>() //该省的城市列表（第二级）
            val province_AreaList = ArrayList<MutableList<String>>() //该省的所有地区列表（第三级）
            // For each city, the name goes into the level-two list and a copy of its area names
            // into the level-three list.
            for (c in jsonBean[i].cityList.indices) { //遍历该省份的所有城市
                val cityName = jsonBean[i].cityList[c].name
                cityList.add(cityName) //添加城市
                val city_AreaList: MutableList<String> = ArrayList() //该城市的所有地区列表
                city_AreaList.addAll(jsonBean[i].cityList[c].area)
                province_AreaList.add(city_AreaList) //添加该省所有地区数据
            }
            /**
             * 添加城市数据
             */
            options2Items.add(cityList)
            /**
             * 添加地区数据
             */options3Items.add(province_AreaList)
        }
        // Sent only after all three lists are filled, so isLoaded turns true only when the picker
        // data is complete.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS)
    }

    /**
     * The JSON array is parsed element by element with Gson. On any exception, the entries parsed
     * so far are returned, for example two entries if the third throws, and MSG_LOAD_FAILED is
     * sent. initJsonData still goes on to send MSG_LOAD_SUCCESS.
     */
    fun parseData(result: String?): ArrayList<JsonBean> { //Gson 解析
        val detail = ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED)
        }
        return detail
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mHandler != null) {
            // Drops queued messages so that handleMessage does not run for this activity after it
            // is destroyed.
            mHandler.removeCallbacksAndMessages(null)
        }
    }
}
