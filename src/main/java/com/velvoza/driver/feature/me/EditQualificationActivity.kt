/*
 * Lets a driver photograph a qualification certificate, upload it and save its URL to the profile
 * through the member-update endpoint. The photo button opens CameraActivity in general mode,
 * writing to the fixed qualification save file. onActivityResult checks the request code, previews
 * the file and calls upload at once, with no recognition step. A non-empty upload response sets
 * qualificationUrl, which memberUpdate needs before it sends. The OCR access-token request is
 * started in onCreate, but nothing else in this class waits on it. One loading popup is retitled
 * and reused for the upload and the submit.
 */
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
import com.baidu.ocr.ui.camera.CameraActivity
import com.baidu.ocr.ui.util.FileUtil
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.velvoza.driver.DriverApplication
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.http.common.BaseObserver
import com.velvoza.driver.http.common.RxUtil
import com.velvoza.driver.util.ToastUtils

import java.io.File

import kotlinx.android.synthetic.main.activity_edit_qualification.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class EditQualificationActivity : BaseActivity() {

    /**
     * Matched in onActivityResult together with a non-empty content type.
     */
    private val REQUEST_CODE_QUALIFICATION = 329

    /**
     * Set only by a non-empty upload response; memberUpdate refuses to submit while it is empty.
     */
    private var qualificationUrl = ""

    private lateinit var progressBar: LoadingPopupView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_qualification)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)    //状态栏字体是深色
            .fitsSystemWindows(true)    //解决状态栏和布局重叠问题
            .statusBarColor(R.color.white)     //状态栏颜色
            .init()
        initAccessTokenWithAkSk()
        btn_back.setOnClickListener {
            finish()
        }
        btn_submit.setOnClickListener {
            memberUpdate()
        }
        btn_qualification.setOnClickListener {
            // The camera writes to the same path that onActivityResult previews and upload sends.
            val intent = Intent(this, CameraActivity::class.java)
            intent.putExtra(
                CameraActivity.KEY_OUTPUT_FILE_PATH,
                FileUtil.getQualificationSaveFile(application).absolutePath
            )
            intent.putExtra(
                CameraActivity.KEY_CONTENT_TYPE,
                CameraActivity.CONTENT_TYPE_GENERAL
            )
            startActivityForResult(intent, REQUEST_CODE_QUALIFICATION)
        }
        // Its initial title is never shown here, because upload and memberUpdate each call
        // setTitle before show.
        progressBar =
            XPopup.Builder(this).dismissOnTouchOutside(false).dismissOnBackPressed(false).asLoading(
            "正在识别中.."
        )
        // Both `!!` throw if the profile is not loaded or photoQualification is null.
        val photoQualification = DriverApplication.me!!.photoQualification!!
        if (photoQualification.isNotEmpty()) {
            Glide.with(this).load(photoQualification)
                .into(btn_qualification)
            // Only recolors the button; qualificationUrl is still empty, so submit shows a toast
            // until a new photo is uploaded.
            btn_submit.setBackgroundColor(ContextCompat.getColor(this, R.color.c_d9d9d9))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            val contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE)
            // Both conditions must hold, and a cancelled capture skips everything.
            if (!TextUtils.isEmpty(contentType) && requestCode == REQUEST_CODE_QUALIFICATION) {
                val path = FileUtil.getQualificationSaveFile(applicationContext).absolutePath
                Glide.with(this).load(Uri.fromFile(File(path))).into(btn_qualification)
                // Upload starts right after capture, without any recognition step.
                upload()
            }
        }
    }

    private fun upload() {
        val file = FileUtil.getQualificationSaveFile(this)
        // The popup is shown before the null check, so the return below leaves it on screen.
        progressBar.setTitle("正在上传${"身份证"}").show()
        if (file == null) {
            return
        }
        // Builds the same multipart request as the ID-card upload: the file as image/jpeg in part
        // "file", plus a "desc" part.
        val requestFile: RequestBody = RequestBody.create("image/jpeg".toMediaTypeOrNull(), file)
        val part = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val descriptionFile = MultipartBody.Part.createFormData("desc", "身份证")
        HttpLoader.getDriverApiService().upload("driver", descriptionFile, part)
            .compose(RxUtil.rxSchedulerHelper(this))
            .subscribe(object : BaseObserver<String?>() {
                override fun onSuccess(data: String?) {
                    progressBar.dismiss()
                    // `data!!` throws on a null body; an empty string keeps the previous URL.
                    if (data!!.isNotEmpty()) {
                        qualificationUrl = data
                        tv_qualification_upload_success.visibility = View.VISIBLE
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    progressBar.dismiss()
                }

            })
    }

    private fun memberUpdate() {
        if (TextUtils.isEmpty(qualificationUrl)) {
            ToastUtils.show("请先选择从业资格证")
            return
        }
        // Sized for the two entries put below, so the update sends only the driver id and the
        // photo URL.
        val map = HashMap<String, Any?>(2)
        map["driverId"] = DriverApplication.driverId
        map["photoQualification"] = qualificationUrl
        progressBar.setTitle("正在提交信息").show()
        HttpLoader.getDriverApiService().memberUpdate(map)
            .compose(RxUtil.rxSchedulerHelper(this))
            .subscribe(object : BaseObserver<String?>() {
                override fun onSuccess(data: String?) {
                    ToastUtils.show("身份信息修改成功")
                    progressBar.dismiss()
                    // Returns to the profile screen with the same clear-top flag the ID-card
                    // screen uses.
                    startActivity(Intent(this@EditQualificationActivity, MeActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    progressBar.dismiss()
                }

            })
    }

    private fun initAccessTokenWithAkSk() {
        // onResult reads the token without storing it, and onError only prints the stack trace, so
        // the user is not told when the request fails.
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
