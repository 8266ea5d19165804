/*
 * Lets a logged-in user post a question with a description and at most one picked image. Tapping
 * the add icon asks for storage permission, then opens the gallery, and onActivityResult uploads
 * the chosen file. The returned URL goes into imageUrl and a preview replaces the add icon. The
 * send button checks both fields and posts the question, description and imageUrl as JSON, closing
 * the screen on success. imageUrl is shared state: the upload callback fills it, the clear button
 * empties it and send reads it.
 */
package com.nornezo.quyue.ui.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.app.AlertDialog

import base.BaseActivity

import com.nornezo.quyue.R
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.BaseResponse
import com.nornezo.quyue.network.req.PublishWenWenReq
import com.nornezo.quyue.network.rsp.UploadHeaderRsp
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.GlideEngine
import com.nornezo.quyue.utils.GlideUtils
import com.nornezo.quyue.utils.JsonUtils
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.utils.RuntimeRationale
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

import java.io.File

import kotlinx.android.synthetic.main.activity_publish_conetnt.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response

class PublishContentActivity: BaseActivity() {


    /**
     * Set in initView and later used by Glide and the settings dialog; lateinit, so any use before
     * initView throws.
     */
    private lateinit var context: Context
    /**
     * Holds server URLs from successful uploads and is serialized whole by JsonUtils.toJson on
     * send. The add icon hides after one upload, so it normally holds one entry or none.
     */
    var imageUrl = mutableListOf<String>()
    override fun setToolbar() {
        setBarLeftTitle("发布")
        ImmersionBar.with(this)
            .statusBarColor(R.color.color_F7F8F9)
            .fullScreen(true).statusBarDarkFont(true).init()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_publish_conetnt
    }

    override fun initView() {
        context = this
        // Goes through the permission request rather than opening the picker directly; the picker
        // opens only from the granted callback.
        ivAdd.setOnClickListener {
            requestPermission(
                    Permission.Group.STORAGE
            )
        }
        // Undoes an upload on screen and drops its URL, so the next send carries no image.
        ivClear.setOnClickListener {
            rlMedia.visibility= View.GONE
            ivAdd.visibility = View.VISIBLE
            imageUrl.clear()
        }
        etQInput.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Shows the current length against 50; typing 12 characters shows "12/50". Nothing
            // here stops input past 50.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val length = s.toString().length
                tvQNumber.text = "$length/50"
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        etAInput.addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Same counter for the description, against 100.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val length = s.toString().length
                tvANumber.text = "$length/100"
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        tvSend.setOnClickListener {
            // Logged-out users are sent to the login screen and nothing is posted.
            if(AcKeeper.isLogin()){
                // Only a completely empty field is rejected; any text, even spaces, passes.
                if(etQInput.text.toString().length==0){
                    MUtils.showToast("请输入您的问题")
                    return@setOnClickListener
                }
                if(etAInput.text.toString().length==0){
                    MUtils.showToast("请输入问题描述")
                    return@setOnClickListener
                }
                // The request carries the user id, both texts and the JSON of imageUrl. The first
                // argument is passed as an empty string.
                WebRetrofitService.getInstance().saveNotes("",
                    PublishWenWenReq(AcKeeper.getUserId(),
                        etQInput.text.toString(),
                        etAInput.text.toString(),JsonUtils.toJson(imageUrl)),object:BaseCallBack<BaseResponse>(){
                        override fun onResponse(
                            call: Call<BaseResponse>,
                            response: Response<BaseResponse>
                        ) {
                            // The base callback's handling runs before the success check below.
                            super.onResponse(call, response)
                            val body = response.body()
                            // Success needs a non-null body with statusCode 200; in any other case
                            // the screen stays open with the input kept.
                            if(body!=null&&body.statusCode==200){
                               MUtils.showToast("发布成功～")
                                finish()
                            }

                        }
                    })
            }else{
                val intent = Intent(this,LoginPhoneActivity::class.java)
                startActivity(intent)
            }

        }


    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns a different result code and is ignored.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // 图片选择结果回调
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // Takes the first item's realPath; the picker is set to single selection with
                    // one item at most.
                    val file = File(selectList?.get(0)?.realPath)
                    val requestFile = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
                    // A two-slot array is sent, but only slot 0 is filled; slot 1 stays null.
                    val arr = arrayOfNulls<MultipartBody.Part>(2)
                    arr[0] = MultipartBody.Part.createFormData("filedata",file.name,requestFile)
                    WebRetrofitService.getInstance().upload("",arr,
                        object:BaseCallBack<UploadHeaderRsp>(){
                            override fun onResponse(
                                call: Call<UploadHeaderRsp>,
                                response: Response<UploadHeaderRsp>
                            ) {
                                val body = response.body()
                                // Only a 200 reply swaps the add icon for the preview and records
                                // the URL. A failed upload leaves the screen unchanged.
                                if(body!=null&&body.statusCode==200){
                                    ivAdd.visibility = View.GONE
                                    rlMedia.visibility = View.VISIBLE
                                    imageUrl.add(body.data?.liveimgurl.toString())
                                    // The preview loads the local file path, not the uploaded URL,
                                    // with the default avatar as placeholder.
                                    GlideUtils().getInstance()?.loadImage(context,selectList?.get(0)?.path,ivPhoto,R.mipmap.ic_default_avatar)
                                }

                            }
                        })

                }

            }
        }
    }

    /**
     * On grant, opens an image-only gallery for one picture, with no camera, no crop and no GIFs.
     * It uses CHOOSE_REQUEST, which onActivityResult matches.
     */
    private fun requestPermission(
        permissions: Array<String>
    ) {
        AndPermission.with(this)
            .runtime().permission(
                permissions
            ).rationale(RuntimeRationale())
            .onGranted(object : Action<List<String?>?> {
                override fun onAction(permissions: List<String?>?) {
                    PictureSelector.create(this@PublishContentActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .selectionMode(PictureConfig.SINGLE)
                        .maxSelectNum(1)
                        .isGif(false)
                        .isEnableCrop(false)
                        .isCamera(false)
                        .circleDimmedLayer(true)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .forResult(PictureConfig.CHOOSE_REQUEST)

                }
            })
            .onDenied(object : Action<List<String?>?> {
                override fun onAction(deniedPermissions: List<String?>?) {
                    // Only a permanent denial leads to the settings dialog, and only while the
                    // activity isn't finishing. A plain denial just returns, so the user can tap
                    // add again.
                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions.toMutableList())) { //引导用户手动开启安全权限
                        if (!isFinishing) {
                            showSettingDialog(context, permissions.toList())
                        }
                    }
                }
            })
            .start()
    }

    /**
     * The dialog can't be dismissed by tapping outside. "Cancel" just closes it; "Settings" opens
     * the app's permission page.
     */
    private fun showSettingDialog(context: Context, permissions: List<String>) {
        val message = "请在设置中打开所需权限"
        AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
            .setCancelable(false)
            .setTitle("提示")
            .setMessage(message)
            .setPositiveButton("设置") { dialog, which -> setPermission() }
            .setNegativeButton("取消") { _, _ -> }
            .show()
    }

    /**
     * Opens permission settings with request code 10006. onActivityResult has no branch for that
     * code, so coming back from settings triggers nothing, and the user taps add again.
     */
    private fun setPermission() {
        AndPermission.with(this)
            .runtime()
            .setting()
            .start(10006)
    }
}
