package com.velvoza.driver.feature.me

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat

import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.OcrRequestParams
import com.baidu.ocr.sdk.model.OcrResponseResult
import com.baidu.ocr.ui.camera.CameraActivity
import com.baidu.ocr.ui.util.FileUtil
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.velvoza.driver.DriverApplication
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import com.velvoza.driver.bean.DrivingLicenseResult
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.http.common.BaseObserver
import com.velvoza.driver.http.common.RxUtil
import com.velvoza.driver.util.GsonUtils
import com.velvoza.driver.util.ToastUtils

import kotlinx.android.synthetic.main.activity_edit_drivelic.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import java.io.File

class EditDriveLicActivity : BaseActivity() {

    /**
     * Request code that links the camera launch below to the check in onActivityResult. Any value
     * works as long as both places use this same field.
     */
    private val REQUEST_CODE_DRIVING_LICENSE = 328
    /**
     * One loading popup, built in onCreate and reused for recognition, upload and submit. Upload
     * and submit change its title with setTitle before showing it, and every callback dismisses it
     * again.
     */
    private lateinit var progressBar: LoadingPopupView
    //初次领证日期
    private var drivingLicenseDate = ""
    //驾驶证照片路径
    private var drivingLicenseUrl = ""

    /**
     * Sets up the status bar and starts the OCR token request before any photo can be taken. It
     * then wires the buttons, builds the popup, and prefills the screen from the stored profile.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_drivelic)

        ImmersionBar.with(this).run {
            statusBarDarkFont(true)
            fitsSystemWindows(true)
            statusBarColor(R.color.white)
            init()
        }

        //加载驾驶证sdk
        initAccessTokenWithAkSk()

        //点击事件监听
        btn_back.setOnClickListener { finish() }
        btn_submit.setOnClickListener { memberUpdate() }
        // The camera gets outputFilePath so it writes the photo to the file returned by
        // FileUtil.getDrivelicSaveFile. onActivityResult and upload later read that same file.
        btn_jiashizheng.setOnClickListener {
            val intent = Intent(this, CameraActivity::class.java)
            intent.putExtra("outputFilePath",
                    FileUtil.getDrivelicSaveFile(application).absolutePath)
            intent.putExtra("contentType", "general")
            startActivityForResult(intent, REQUEST_CODE_DRIVING_LICENSE)
        }

        //加载loading
        progressBar = XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asLoading("正在识别中..")

        //加载驾驶证照片
        if (DriverApplication.me!!.photoDriverMaster!!.isNotEmpty()){
            // When the profile already holds a license photo, the screen shows it, greys out
            // submit and shows the stored date read-only. drivingLicenseDate stays empty in that
            // case, so pressing submit gives the date error until a new photo is recognized.
            Glide.with(this)
                .load(DriverApplication.me!!.photoDriverMaster)
                .into(btn_jiashizheng)
            btn_submit.setBackgroundColor(ContextCompat.getColor(this, R.color.c_d9d9d9))
            ll_jiashizheng_info.visibility = View.VISIBLE
            et_jiashizheng_first_date.isEnabled = false
            et_jiashizheng_first_date.setText(DriverApplication.me!!.drivingLicenseDate)
        }
    }

    //拍照回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled camera or missing result intent leaves the screen unchanged. Recognition
        // starts only for RESULT_OK with data, a non-empty contentType and the matching request
        // code.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (!TextUtils.isEmpty(data.getStringExtra("contentType")) && requestCode == REQUEST_CODE_DRIVING_LICENSE) {
                // The path is rebuilt rather than read from the intent; it is the same file passed
                // as outputFilePath at launch.
                val filePath = FileUtil.getDrivelicSaveFile(applicationContext).absolutePath
                Glide.with(this).load(Uri.fromFile(File(filePath)))
                    .into(btn_jiashizheng)
                // The popup stays up until the OCR callback dismisses it in either onResult or
                // onError.
                progressBar.show()
                recDrivingLicense(filePath)
            }
        }
    }

    //识别日期
    fun recDrivingLicense(filePath: String) {
        // Sends the saved image to driving-license recognition. A usable date is written to
        // drivingLicenseDate and then starts upload, so the order is recognize, upload, then
        // submit.
        val param = OcrRequestParams()
        param.imageFile = File(filePath)
        OCR.getInstance(this).recognizeDrivingLicense(param, object : OnResultListener<OcrResponseResult> {
            override fun onResult(result: OcrResponseResult) {
                // Dismissed first in both branches so the popup never stays over the toast that
                // follows.
                progressBar.dismiss()
                if (result.jsonRes.isNotEmpty()){
                    val drivingLicenseResult = GsonUtils
                            .fromJson(result.jsonRes, DrivingLicenseResult::class.java)
                    // An unparsable result or a date under 8 characters hides the info row and
                    // returns before upload. drivingLicenseUrl then keeps whatever an earlier
                    // upload stored.
                    if ((drivingLicenseResult == null || drivingLicenseResult.words_result.date.words.length < 8)) {
                        ll_jiashizheng_info.visibility = View.GONE
                        ToastUtils.show("驾驶证识别失败，请重新尝试")
                        return
                    }

                    //拼接日期
                    ll_jiashizheng_info.visibility = View.VISIBLE
                    // The recognized date is read as eight digits, year-month-day, so "20150830"
                    // becomes "2015-08-30". A shorter value counts as a failed recognition above.
                    var year = drivingLicenseResult.words_result.date.words.substring(0, 4)
                    var month = drivingLicenseResult.words_result.date.words.substring(4, 6)
                    var day = drivingLicenseResult.words_result.date.words.substring(6, 8)
                    // This is the value memberUpdate checks; it is set only here.
                    drivingLicenseDate = "$year-$month-$day"
                    et_jiashizheng_first_date.setText(drivingLicenseDate)

                    //保存图片
                    upload()

                }else{
                    ToastUtils.show("驾驶证识别失败，请重新尝试")
                }
            }

            override fun onError(error: OCRError) {
                progressBar.dismiss()
                // The error's own text is shown to the user as the toast.
                ToastUtils.show(error.toString())
            }
        })
    }

    //上传图片
    private fun upload() {
        // Posts the same saved photo as multipart part "file", together with a "desc" part, to the
        // upload endpoint. A non-empty string returned on success becomes drivingLicenseUrl.
        val file = FileUtil.getDrivelicSaveFile(this)
        progressBar
                .setTitle("正在上传" + "驾驶证")
                .show()
        file ?: return
        // The part is always declared as image/jpeg, whatever the file holds.
        val requestFile = RequestBody.create("image/jpeg".toMediaTypeOrNull(), file)
        val part = MultipartBody.Part.createFormData("file", file.getName(), requestFile)
        val desc = MultipartBody.Part.createFormData("desc", "驾驶证")
        HttpLoader.getDriverApiService()
                .upload("driver", desc, part)
                .compose(RxUtil.rxSchedulerHelper(this))
                .subscribe(object : BaseObserver<String>() {
                    override fun onSuccess(data: String?) {
                        progressBar.dismiss()
                        if (data!!.isNotEmpty()) {
                            // An empty response leaves drivingLicenseUrl unchanged and the success
                            // label hidden.
                            drivingLicenseUrl = data
                            tv_jiashizheng_upload_success.visibility = View.VISIBLE
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The base observer's error handling runs first; here only the popup is
                        // closed.
                        super.onError(e)
                        progressBar.dismiss()
                    }
                })
    }

    //更新会员信息
    private fun memberUpdate() {
        //效验驾驶证领取照片信息
        if (TextUtils.isEmpty(drivingLicenseDate).not()){
            // Submitting needs both a date from this session's recognition and a URL from an
            // upload. For example, a recognized date with a failed upload gets the upload prompt,
            // and no date at all reaches the date-error toast at the end.
            if (TextUtils.isEmpty(drivingLicenseUrl)) {
                ToastUtils.show("请先上传驾驶证照片")
                return
            }
            // Driver id, date and photo URL are the three values sent in a single update call.
            val params = HashMap<String, Any?>(3)
            params["driverId"] = DriverApplication.driverId
            params["drivingLicenseDate"] = drivingLicenseDate
            params["photoDriverMaster"] = drivingLicenseUrl
            progressBar
                .setTitle("正在提交信息")
                .show()
            HttpLoader.getDriverApiService()
                    .memberUpdate(params)
                    .compose(RxUtil.rxSchedulerHelper(this))
                    .subscribe(object : BaseObserver<String>() {
                        override fun onSuccess(data: String?) {
                            ToastUtils.show("身份信息修改成功")
                            progressBar.dismiss()
                            // CLEAR_TOP closes this screen and the profile below it, so the
                            // profile opens afresh and back does not return here.
                            startActivity(Intent(this@EditDriveLicActivity, MeActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            progressBar.dismiss()
                        }
                    })
            // Returning here keeps the date-error toast below from showing after a request has
            // been sent.
            return
        }

        ToastUtils.show("驾驶证初次领证日期有误")
    }

    /**
     * Asks the OCR SDK for an access token from a key pair, once per onCreate. The returned token
     * is not stored, and a failure is only printed to the stack trace, with nothing shown to the
     * user.
     */
    private fun initAccessTokenWithAkSk() {
        OCR.getInstance(this).initAccessTokenWithAkSk(object : OnResultListener<AccessToken> {
            override fun onResult(result: AccessToken) {
                result.accessToken
            }

            override fun onError(error: OCRError) {
                error.printStackTrace()
            }
        }, applicationContext, "YOUR_OCR_API_KEY", "YOUR_OCR_SECRET_KEY")
    }
}
