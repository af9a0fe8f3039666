/*
 * Shows the activity_edit_station layout under a white status bar with dark icons, and attaches no
 * listeners or data loading.
 */
package com.velvoza.driver.feature.manage

import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity

class EditStationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_station)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.white)
            .fitsSystemWindows(true)
            .init()
    }
}
