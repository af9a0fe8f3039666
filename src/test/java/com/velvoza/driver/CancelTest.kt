/*
 * Walks account cancellation for a test account end to end. The reason boxes act as a single
 * choice, and the last one reveals a text field. The confirm page sends a code but accepts only
 * 12345, and shows no success after a server error. After success it clears the stored session and
 * starts the login page on a cleared task.
 */
package com.velvoza.driver

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.velvoza.driver.feature.cancel.CancelConfirmActivity
import com.velvoza.driver.feature.cancel.CancelNoticeActivity
import com.velvoza.driver.feature.cancel.CancelReasonActivity
import com.velvoza.driver.feature.login.LoginActivity
import com.velvoza.driver.util.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CancelTest : AppTest() {

    /**
     * Depth-first search for the first TextView whose text equals the given string.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun cancellationWithTheTestAccountsCodeLogsOut() {
        signIn("18812345678")
        val notice = start(CancelNoticeActivity::class.java).get()
        notice.findViewById<View>(R.id.btn_cancel_notice_next).performClick()
        val reason = start(CancelReasonActivity::class.java, nextStarted(notice)).get()
        val boxes = listOf(R.id.ck_cancel_reason1, R.id.ck_cancel_reason2, R.id.ck_cancel_reason6).map { reason.findViewById<CheckBox>(it) }
        boxes[1].performClick()
        assertEquals(listOf(false, true, false), boxes.map { it.isChecked })
        boxes[2].performClick()
        assertEquals(listOf(false, false, true), boxes.map { it.isChecked })
        // The sixth reason reveals the free-text field; apply fills it before its visibility is
        // read.
        assertEquals(View.VISIBLE, reason.findViewById<EditText>(R.id.et_cancel_reason_content).apply { setText("换了工作") }.visibility)
        reason.findViewById<View>(R.id.btn_cancel_reason_next).performClick()

        val confirm = start(CancelConfirmActivity::class.java, nextStarted(reason)).get()
        assertEquals("18812345678", confirm.findViewById<TextView>(R.id.tv_cancel_confirm_phone).text.toString())
        assertEquals(View.VISIBLE, confirm.findViewById<View>(R.id.tv_cancel_confirm_tint).visibility)
        confirm.findViewById<View>(R.id.btn_cancel_confirm_code).performClick()
        waitFor("code sent") { toast() == "验证码已发送" }
        // The server holds a code for this number, which the next step enters and sees refused.
        assertTrue(server.smsCode("18812345678") != null)

        val code = confirm.findViewById<EditText>(R.id.et_cancel_confirm_code)
        code.setText(server.smsCode("18812345678"))
        confirm.findViewById<View>(R.id.btn_cancel_confirm).performClick()
        assertEquals("测试账号验证码请填写12345即可", toast())
        code.setText("12345")
        // The driver's server record is blanked during the click, and the 服务器内部错误 toast is awaited
        // before it is restored.
        serverFailing("18812345678") { confirm.findViewById<View>(R.id.btn_cancel_confirm).performClick() }
        assertFalse("a failed request is no submitted cancellation", screen(confirm).contains("您已成功提交注销申请"))
        confirm.findViewById<View>(R.id.btn_cancel_confirm).performClick()
        var ok: View? = null
        // Waits until a view showing 好的 appears and keeps it for the click below.
        waitFor("confirmation") { find(confirm.window.decorView, "好的")?.also { ok = it } != null }
        assertTrue(screen(confirm).contains("您已成功提交注销申请"))
        ok!!.performClick()

        val login = nextStarted(confirm)!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK starts login on an emptied task, so back cannot return to the
        // signed-out pages.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(confirm.isFinishing)
        // Token and driver id both read back as empty strings after logout.
        assertEquals("", SpUtil.getString("access_token"))
        assertFalse(SpUtil.getString("driverId")!!.isNotEmpty())
    }
}
