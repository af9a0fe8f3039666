/*
 * Builds the side drawer shown over the home screen. Once the popup is created, it fills in the
 * driver's name and mobile from the profile held in DriverApplication.me. It hides the balance
 * entry for one contractor case and wires each menu button to open another screen. Logging out
 * wipes the stored tokens and driver identity, closes the host activity and opens the login
 * screen.
 */
package com.velvoza.driver.feature.home

import android.content.Context
import android.content.Intent
import android.view.View
import com.lxj.xpopup.core.DrawerPopupView
import com.velvoza.driver.DriverApplication
import com.velvoza.driver.R
import com.velvoza.driver.feature.busline.RoutesActivity
import com.velvoza.driver.feature.cancel.CancelNoticeActivity
import com.velvoza.driver.feature.login.LoginActivity
import com.velvoza.driver.feature.manage.ManageHomeActivity
import com.velvoza.driver.feature.me.MeActivity
import com.velvoza.driver.util.SpUtil
import kotlinx.android.synthetic.main.drawer_my.view.*

class MyDrawerLayout(private val c: Context) : DrawerPopupView(c) {

    // The popup base class inflates this layout as the drawer's content, and the view references
    // in onCreate are looked up from it.
    override fun getImplLayoutId(): Int {
        return R.layout.drawer_my
    }

    override fun onCreate() {
        super.onCreate()
        tv_mobile_drawer.text = DriverApplication.me?.mobile
        tv_name_drawer.text = DriverApplication.me?.name
        // 是散户
        if (DriverApplication.me?.contractorId == "0") {
            // A contractorId of "0" hides the balance entry. Its click listener below is still set
            // but cannot be reached.
            btn_balance_drawer.visibility = View.GONE
        }

        btn_balance_drawer.setOnClickListener {
            c.startActivity(Intent(context, RoutesActivity::class.java))
        }
        btn_feedback_drawer.setOnClickListener {
            c.startActivity(Intent(context, FeedbackActivity::class.java))
        }
        btn_aboutus_drawer.setOnClickListener {
            c.startActivity(Intent(context, AboutusActivity::class.java))
        }
        btn_manage_drawer.setOnClickListener {
            c.startActivity(Intent(context, ManageHomeActivity::class.java))
        }
        btn_logout.setOnClickListener {
            // Logout overwrites these four stored keys with empty strings rather than removing
            // them, then clears the matching in-memory fields.
            SpUtil.putString("access_token", "")
            SpUtil.putString("refresh_token", "")
            SpUtil.putString("driverId", "")
            SpUtil.putString("mobile", "")
            DriverApplication.driverId = ""
            DriverApplication.mobile = ""
            (c as HomeActivity).finish()
            // The cast above requires the drawer to be built with a HomeActivity context, or it
            // throws. finish only schedules the close, so the same context can still launch the
            // login screen.
            c.startActivity(Intent(context, LoginActivity::class.java))
        }
        btn_cancel.setOnClickListener {
            c.startActivity(Intent(context, CancelNoticeActivity::class.java))
        }
        iv_avatar.setOnClickListener {
            c.startActivity(Intent(context, MeActivity::class.java))
        }
    }

}
