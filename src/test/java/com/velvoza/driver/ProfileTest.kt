/*
 * Checks the profile and document screens. The identity card, driving licence and qualification
 * screens each take a photo, recognise or upload it, and submit, after which the profile shows all
 * three documents as done. The photos are real PNG cards drawn with Java 2D, and takePhoto passes
 * one through the camera screen and hands its result back to the screen under test. The test edits
 * one shared driver record on the server, and restoreDriver copies a snapshot taken at
 * construction back over it after each test.
 */
package com.velvoza.driver

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.baidu.ocr.ui.camera.CameraActivity
import com.velvoza.driver.feature.me.EditDriveLicActivity
import com.velvoza.driver.feature.me.EditIdCardActivity
import com.velvoza.driver.feature.me.EditQualificationActivity
import com.velvoza.driver.feature.me.MeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class ProfileTest : AppTest() {
    /**
     * driver is the live server object, so the screens' submissions change it and the assertions
     * read it directly. blank is a deep copy used to restore it.
     */
    private val driver = server.driverByMobile("13800000003")
    private val blank = driver.deepCopy()

    @After
    fun restoreDriver() {
        // Each key of the snapshot is written back onto the same object, so references held
        // elsewhere see the restored values.
        for (key in blank.keySet()) driver.add(key, blank[key])
    }

    /** A photo of a card with these lines, drawn with a CJK font from Debian. */
    private fun card(vararg lines: String): File {
        // Headless mode lets the image and font code run without a display.
        System.setProperty("java.awt.headless", "true")
        // The height grows by 110 pixels per line. Two lines give 120 + 220 = 340 pixels, with
        // baselines at 90 and 200, leaving 140 pixels below the last line.
        val image = BufferedImage(1000, 120 + lines.size * 110, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, image.width, image.height)
        g.color = Color.BLACK
        g.font = Font.createFont(Font.TRUETYPE_FONT, File("/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc")).deriveFont(48f)
        lines.forEachIndexed { i, line -> g.drawString(line, 40, 90 + i * 110) }
        // The card is written to a temp file because the camera screen is given a file path.
        return File.createTempFile("card", ".png").also { ImageIO.write(image, "png", it) }
    }

    /** Taps the photo button and hands the camera screen's result back, as the system would. */
    private fun takePhoto(screen: Activity, button: Int, photo: File) {
        // The camera screen is pointed at the photo through this system property before the button
        // starts it.
        System.setProperty("driver.camera.picture", photo.path)
        screen.findViewById<View>(button).performClick()
        // The photo button starts the camera for a result. Building the camera from that same
        // intent and passing its result code and intent to receiveResult returns the result to the
        // screen as the system would.
        val request = shadowOf(screen).nextStartedActivityForResult
        val camera = Robolectric.buildActivity(CameraActivity::class.java, request.intent).setup().get()
        shadowOf(screen).receiveResult(request.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
    }

    private fun submitted(screen: Activity) {
        screen.findViewById<View>(R.id.btn_submit).performClick()
        // The submit has finished when the screen starts MeActivity, and the success toast is
        // checked after that.
        waitFor("submitted") { nextStarted(screen)?.component?.className == MeActivity::class.java.name }
        assertEquals("身份信息修改成功", toast())
    }

    private fun labels(me: Activity) = listOf(R.id.idcard, R.id.drive_lic, R.id.qualification).joinToString(" ") { me.findViewById<TextView>(it).text }

    @Test
    fun documentsAreRecognisedUploadedAndSubmitted() {
        signIn("13800000003")
        val me = start(MeActivity::class.java)
        // This driver starts with no documents, so all three labels begin in their not-done state.
        waitFor("profile") { labels(me.get()) == "未认证 未认证 未上传" }
        assertEquals("王师傅", me.get().findViewById<TextView>(R.id.name).text.toString())

        me.get().findViewById<View>(R.id.idcard).performClick()
        val idCard = start(EditIdCardActivity::class.java, nextStarted(me.get())).get()
        idCard.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("身份证姓名有误", toast())
        // With the server failing, the photo is taken but not uploaded, so a submit still asks for
        // the photo. Retaking it with the server working fills the name and number fields from the
        // recognised card.
        serverFailing("13800000003") { takePhoto(idCard, R.id.btn_shenfenzheng, card("姓名 张三丰", "公民身份号码 440301199001011234")) }
        idCard.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("nothing sent without the photo", "请先上传身份证照片", toast())
        takePhoto(idCard, R.id.btn_shenfenzheng, card("姓名 张三丰", "公民身份号码 440301199001011234"))
        waitFor("uploaded") { idCard.findViewById<View>(R.id.tv_shenfenzheng_upload_success).visibility == View.VISIBLE }
        assertEquals("张三丰", idCard.findViewById<EditText>(R.id.et_shenfenzheng_name).text.toString())
        assertEquals("440301199001011234", idCard.findViewById<EditText>(R.id.et_shenfenzheng_number).text.toString())
        submitted(idCard)
        // The submitted number reaches the server record, and the stored front photo points at the
        // local test server.
        assertEquals("440301199001011234", driver["identityNo"].asString)
        assertTrue(driver["photoFrontIdentity"].asString.startsWith("http://127.0.0.1:"))

        val licence = start(EditDriveLicActivity::class.java).get()
        // The licence screen follows the same order: a rejected empty submit, a failed upload,
        // then a recognised first-issue date that is submitted.
        licence.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("驾驶证初次领证日期有误", toast())
        serverFailing("13800000003") { takePhoto(licence, R.id.btn_jiashizheng, card("中华人民共和国机动车驾驶证", "初次领证日期 2015-08-30")) }
        licence.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("nothing sent without the photo", "请先上传驾驶证照片", toast())
        takePhoto(licence, R.id.btn_jiashizheng, card("中华人民共和国机动车驾驶证", "初次领证日期 2015-08-30"))
        waitFor("uploaded") { licence.findViewById<View>(R.id.tv_jiashizheng_upload_success).visibility == View.VISIBLE }
        assertEquals("2015-08-30", licence.findViewById<EditText>(R.id.et_jiashizheng_first_date).text.toString())
        submitted(licence)
        assertEquals("2015-08-30", driver["drivingLicenseDate"].asString)

        val qualification = start(EditQualificationActivity::class.java).get()
        qualification.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("请先选择从业资格证", toast())
        // The qualification card needs no recognised fields, so the upload alone allows the
        // submit.
        takePhoto(qualification, R.id.btn_qualification, card("从业资格证"))
        waitFor("uploaded") { qualification.findViewById<View>(R.id.tv_qualification_upload_success).visibility == View.VISIBLE }
        submitted(qualification)

        // Pausing and resuming the profile screen makes it reload the driver, which now shows all
        // three documents done.
        me.pause().resume()
        waitFor("reloaded profile") { labels(me.get()) == "已认证 已认证 已上传" }
    }

    @Test
    fun unreadableCardFailsAndAStoredCardIsReadOnly() {
        signIn("13800000003")
        val idCard = start(EditIdCardActivity::class.java).get()
        // A card with no lines cannot be recognised, so the failure toast shows and the info
        // section stays hidden.
        takePhoto(idCard, R.id.btn_shenfenzheng, card())
        waitFor("failure") { toast() == "身份证识别失败，请重新尝试" }
        assertEquals(View.GONE, idCard.findViewById<View>(R.id.ll_shenfenzheng_info).visibility)

        // A driver who already has an ID number on file sees it filled in and cannot edit it.
        signIn("13800000002")
        val stored = start(EditIdCardActivity::class.java).get()
        val number = stored.findViewById<EditText>(R.id.et_shenfenzheng_number)
        assertEquals("440301198001010011", number.text.toString())
        assertFalse(number.isEnabled)
    }
}
