/*
 * Base activity that switches the status bar to dark text on creation and inherits RxLifecycle
 * binding.
 */
package com.velvoza.driver.base

import android.os.Bundle

import com.gyf.immersionbar.ImmersionBar
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

open class BaseActivity : RxAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ImmersionBar.with(this)
                .statusBarDarkFont(true, 1.0F)
                .init()
    }

}
