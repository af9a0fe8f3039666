/*
 * Walks the SMS login and register screens against the test server. Empty fields and an unticked
 * agreement box are rejected with toasts. A correct code stores the session and opens home with
 * the driver's lines, while a wrong code leaves the login button in its error state. Registration
 * stores the mobile, creates the driver on the server and opens the add-driver screen. Adding an
 * existing driver there leads to the manage screen, and that driver's contractor id is saved and
 * restored around the change.
 */
package com.velvoza.driver

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.dd.processbutton.iml.ActionProcessButton
import com.velvoza.driver.feature.home.HomeActivity
import com.velvoza.driver.feature.login.LoginActivity
import com.velvoza.driver.feature.login.RegisterActivity
import com.velvoza.driver.feature.manage.ChangeDriversActivity
import com.velvoza.driver.feature.manage.ManageHomeActivity
import com.velvoza.driver.util.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTest() {

    @Test
    fun smsLoginStoresSessionAndOpensHomeWithTheLines() {
        val login = start(LoginActivity::class.java).get()
        login.findViewById<TextView>(R.id.btn_code).performClick()
        // Requesting a code with no mobile entered is refused with a toast.
        assertEquals("手机号不能为空", toast())

        login.findViewById<EditText>(R.id.et_mobile).setText("13800000001")
        login.findViewById<TextView>(R.id.btn_code).performClick()
        waitFor("code sent") { toast() == "验证码已发送" }
        // Once a code is sent, the button shows a countdown in seconds.
        assertTrue(login.findViewById<TextView>(R.id.btn_code).text.endsWith("秒"))
        // The code is read from the test server for this mobile, so the login uses whatever code
        // the server issued.
        login.findViewById<EditText>(R.id.et_pwd).setText(server.smsCode("13800000001"))

        login.findViewById<View>(R.id.btn_login).performClick()
        // Login is refused until the agreement box is ticked, even with a valid code.
        assertEquals("请同意星途出行用户协议和隐私权政策", toast())
        login.findViewById<AppCompatCheckBox>(R.id.accb_login).isChecked = true
        login.findViewById<View>(R.id.btn_login).performClick()
        // The home intent is started some time after the login click, so the test polls for it and
        // keeps it to start the screen below.
        val home = run {
            var next: android.content.Intent? = null
            waitFor("home") { nextStarted(login)?.also { next = it } != null }
            next!!
        }
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // By the time home is started, the login has stored driverId and access_token in SpUtil
        // and loaded the profile into DriverApplication.me.
        assertEquals("1001", SpUtil.getString("driverId"))
        assertFalse(SpUtil.getString("access_token").isNullOrEmpty())
        assertEquals("张师傅", DriverApplication.me!!.name)

        // Starting home with the captured intent checks that the stored session is enough for it
        // to load both lines.
        val screen = start(HomeActivity::class.java, home).get()
        waitFor("lines") { screen(screen).contains("科技园—梅林环线") }
        assertTrue(screen(screen).contains("科技园—会展中心"))
    }

    @Test
    fun wrongCodeShowsServerMessageAndErrorState() {
        val login = start(LoginActivity::class.java).get()
        login.findViewById<EditText>(R.id.et_mobile).setText("13800000001")
        login.findViewById<AppCompatCheckBox>(R.id.accb_login).isChecked = true
        login.findViewById<View>(R.id.btn_login).performClick()
        assertEquals("验证码不能为空", toast())
        // The server does not accept this code, so the login fails. Progress -1 is the button's
        // error state, and the toast carries the server's message.
        login.findViewById<EditText>(R.id.et_pwd).setText("000000x")
        login.findViewById<View>(R.id.btn_login).performClick()
        waitFor("error") { login.findViewById<ActionProcessButton>(R.id.btn_login).progress == -1 }
        assertEquals("验证码错误", toast())
        login.findViewById<View>(R.id.btn_register).performClick()
        assertEquals(RegisterActivity::class.java.name, nextStarted(login)!!.component!!.className)
    }

    @Test
    fun registerStoresSessionOpensAddDriverAndManage() {
        val register = start(RegisterActivity::class.java).get()
        register.findViewById<EditText>(R.id.et_mobile).setText("13900000009")
        register.findViewById<TextView>(R.id.btn_code).performClick()
        // No toast is checked here. The test waits until the server holds a code for the new
        // mobile.
        waitFor("code") { server.smsCode("13900000009") != null }
        register.findViewById<EditText>(R.id.et_pwd).setText(server.smsCode("13900000009"))
        register.findViewById<View>(R.id.btn_register).performClick()
        var next: android.content.Intent? = null
        waitFor("add driver") { nextStarted(register)?.also { next = it } != null }
        assertEquals(ChangeDriversActivity::class.java.name, next!!.component!!.className)
        assertTrue(next!!.getBooleanExtra("add_driver", false))
        assertEquals("13900000009", SpUtil.getString("mobile"))
        assertNotNull(server.driverByMobile("13900000009"))
        val addDriver = start(ChangeDriversActivity::class.java, next).get()
        assertEquals("添加司机", addDriver.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue("profile loaded, register closed", DriverApplication.me!!.mobile == "13900000009" && register.isFinishing)
        // In add mode the driver list's pull-to-refresh is turned off.
        assertFalse("no pull to refresh in add mode", addDriver.findViewById<SwipeRefreshLayout>(R.id.srl_all_drivers).isEnabled)

        val lee = server.driverByMobile("13800000002")
        val contractor = lee["contractorId"].asString
        try {
            // Searching an existing driver's mobile adds that driver to the new account's
            // contractor and returns to manage. This changes the shared driver's contractorId,
            // which the finally block writes back.
            search(addDriver, "13800000002")
            var back: android.content.Intent? = null
            waitFor("manage") { nextStarted(addDriver)?.also { back = it } != null }
            val manage = start(ManageHomeActivity::class.java, back).get()
            val routes = manage.findViewById<RecyclerView>(R.id.rv_manage_routes)
            // The new account has no routes, so the routes list shows only its empty row, while
            // page 1 lists the added driver.
            waitFor("no routes yet") { rows(routes).map { texts(it).joinToString(" ") } == listOf("暂无线路") }
            manage.findViewById<ViewPager>(R.id.vp_manage).currentItem = 1
            val drivers = manage.findViewById<RecyclerView>(R.id.rv_manage_driver)
            waitFor("added driver") { rows(drivers).map { texts(it).joinToString(" ") }.contains("李师傅 13800000002") }
        } finally {
            lee.addProperty("contractorId", contractor)
        }
    }
}
