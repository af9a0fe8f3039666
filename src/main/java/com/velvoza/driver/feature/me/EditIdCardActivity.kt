/*
 * Lets a driver photograph the front of an ID card, read the name and number from it with Baidu
 * OCR, upload the photo and submit all three to the member-update endpoint. Control runs in a
 * chain: the photo button opens CameraActivity, which writes to the fixed ID-card save file;
 * onActivityResult previews that file and calls recIDCard; a recognized number fills name and
 * identityNo and starts upload; a non-empty upload response sets idCardUrl. Submit calls
 * memberUpdate, which needs all three fields set. One loading popup is shared by recognition,
 * upload and submit, and each step retitles it before showing it.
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
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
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

import kotlinx.android.synthetic.main.activity_edit_idcard.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class EditIdCardActivity : BaseActivity() {

    /**
     * Passed to startActivityForResult; onActivityResult here does not compare it and picks the
     * result by content type instead.
     */
    private val REQUEST_CODE_IDCARD = 327

    /**
     * Set only from an OCR result, never from the edit texts or the stored profile, so
     * memberUpdate rejects the submit until a card has been recognized on this screen.
     */
    private var name = ""
    private var identityNo = ""
    /**
     * Stays empty until the upload returns a non-empty URL; memberUpdate refuses to submit without
     * it.
     */
    private var idCardUrl = ""

    /**
     * Assigned in onCreate before any click can fire, so every later use finds it initialized.
     */
    private lateinit var progressBar: LoadingPopupView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_idcard)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)    //状态栏字体是深色
            .fitsSystemWindows(true)    //解决状态栏和布局重叠问题
            .statusBarColor(R.color.white)     //状态栏颜色
            .init()
        btn_back.setOnClickListener {
            finish()
        }
        btn_submit.setOnClickListener {
            memberUpdate()
        }
        btn_shenfenzheng.setOnClickListener {
            // The camera writes to the same path that onActivityResult previews and upload sends,
            // so both read the latest capture.
            val intent = Intent(this, CameraActivity::class.java)
            intent.putExtra(
                CameraActivity.KEY_OUTPUT_FILE_PATH,
                FileUtil.getIdCardSaveFile(application).absolutePath
            )
            intent.putExtra(
                CameraActivity.KEY_CONTENT_TYPE,
                CameraActivity.CONTENT_TYPE_ID_CARD_FRONT
            )
            startActivityForResult(intent, REQUEST_CODE_IDCARD)
        }
        // Touch-outside and back are both disabled, so only the recognition, upload and submit
        // callbacks close the popup.
        progressBar =
            XPopup.Builder(this).dismissOnTouchOutside(false).dismissOnBackPressed(false).asLoading(
            "正在识别中.."
        )
        // Both `!!` throw if the profile is not loaded or its photo field is null.
        val photoFrontIdentity = DriverApplication.me!!.photoFrontIdentity!!
        // An existing photo only fills read-only fields from the profile; name and identityNo stay
        // empty, so submit still asks for a new capture.
        if (photoFrontIdentity.isNotEmpty()) {
            Glide.with(this).load(photoFrontIdentity).into(btn_shenfenzheng)
            // Only recolors the button; its click listener stays attached.
            btn_submit.setBackgroundColor(ContextCompat.getColor(this, R.color.c_d9d9d9))
            ll_shenfenzheng_info.visibility = View.VISIBLE
            et_shenfenzheng_number.isEnabled = false
            et_shenfenzheng_number.setText(DriverApplication.me!!.identityNo)
            et_shenfenzheng_name.isEnabled = false
            et_shenfenzheng_name.setText(DriverApplication.me!!.name)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture or a missing Intent does nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE)
            if (!TextUtils.isEmpty(contentType)) {
                if (contentType == CameraActivity.CONTENT_TYPE_ID_CARD_FRONT) {
                    val path = FileUtil.getIdCardSaveFile(applicationContext).absolutePath
                    Glide.with(this).load(Uri.fromFile(File(path))).into(btn_shenfenzheng)
                    // Shown before recognition starts; both listener callbacks dismiss it.
                    progressBar.show()
                    recIDCard(IDCardParams.ID_CARD_SIDE_FRONT, path)
                }
            }
        }
    }

    private fun recIDCard(idCardSide: String, filePath: String) {
        val param = IDCardParams()
        param.imageFile = File(filePath)
        param.idCardSide = idCardSide
        param.setDetectDirection(true)
        param.imageQuality = 20
        OCR.getInstance(this)
            .recognizeIDCard(param, object : OnResultListener<IDCardResult?> {
                override fun onResult(result: IDCardResult?) {
                    progressBar.dismiss()
                    if (result != null) {
                        val idNum = result.idNumber.words
                        // A result whose number is empty is handled the same way as a null result:
                        // the info panel is hidden and a retry toast is shown.
                        if (idNum.isNotEmpty()) {
                            ll_shenfenzheng_info.visibility = View.VISIBLE
                            et_shenfenzheng_name.setText(result.name.words)
                            et_shenfenzheng_number.setText(result.idNumber.words)
                            this@EditIdCardActivity.name = result.name.words
                            identityNo = result.idNumber.words
                            // Upload starts only after a successful recognition, so idCardUrl is
                            // only ever set for a photo whose number was read.
                            upload()
                        } else {
                            ll_shenfenzheng_info.visibility = View.GONE
                            ToastUtils.show("身份证识别失败，请重新尝试")
                        }
                    } else {
                        ll_shenfenzheng_info.visibility = View.GONE
                        ToastUtils.show("身份证识别失败，请重新尝试")
                    }
                }

                override fun onError(error: OCRError) {
                    progressBar.dismiss()
                    ToastUtils.show(error.toString())
                }
            })
    }

    private fun upload() {
        val file = FileUtil.getIdCardSaveFile(this)
        // The popup is shown before the null check, so the return below leaves it on screen.
        progressBar.setTitle("正在上传${"身份证"}").show()
        if (file == null) {
            return
        }
        // Sends the saved file as image/jpeg in form part "file", with a "desc" part and "driver"
        // as the first argument.
        val requestFile: RequestBody = RequestBody.create("image/jpeg".toMediaTypeOrNull(), file)
        val part = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val descriptionFile = MultipartBody.Part.createFormData("desc", "身份证")
        HttpLoader.getDriverApiService().upload("driver", descriptionFile, part)
            .compose(RxUtil.rxSchedulerHelper(this))
            .subscribe(object : BaseObserver<String?>() {
                override fun onSuccess(data: String?) {
                    progressBar.dismiss()
                    // `data!!` throws on a null body; an empty string leaves idCardUrl and the
                    // success label unchanged.
                    if (data!!.isNotEmpty()) {
                        idCardUrl = data
                        tv_shenfenzheng_upload_success.visibility = View.VISIBLE
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    progressBar.dismiss()
                }

            })
    }

    private fun memberUpdate() {
        // Checks run in the order name, number, URL; the first empty one shows a toast and stops
        // the submit.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show("身份证姓名有误")
            return
        }
        if (TextUtils.isEmpty(identityNo)) {
            ToastUtils.show("身份证号码有误")
            return
        }
        if (TextUtils.isEmpty(idCardUrl)) {
            ToastUtils.show("请先上传身份证照片")
            return
        }
        // Sized for the four entries put below.
        val map = HashMap<String, Any?>(4)
        map["driverId"] = DriverApplication.driverId
        map["name"] = name
        map["identityNo"] = identityNo
        map["photoFrontIdentity"] = idCardUrl
        progressBar.setTitle("正在提交信息").show()
        HttpLoader.getDriverApiService().memberUpdate(map)
            .compose(RxUtil.rxSchedulerHelper(this))
            .subscribe(object : BaseObserver<String?>() {
                override fun onSuccess(data: String?) {
                    ToastUtils.show("身份信息修改成功")
                    progressBar.dismiss()
                    // CLEAR_TOP closes this screen and the profile below it, so the profile
                    // opens afresh and back does not return here.
                    startActivity(Intent(this@EditIdCardActivity, MeActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    progressBar.dismiss()
                }

            })
    }

}
