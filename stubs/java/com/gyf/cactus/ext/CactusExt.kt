// Stand-in for the Cactus keep-alive library's Context extensions.
package com.gyf.cactus.ext

import android.content.Context
import android.content.Intent
import com.gyf.cactus.CactusConfig
import com.gyf.cactus.CactusService

fun Context.cactus(block: CactusConfig.() -> Unit) {
    CactusService.config = CactusConfig().apply(block)
    startService(Intent(this, CactusService::class.java))
}

val Context.cactusIsRunning: Boolean
    get() = CactusService.running

fun Context.cactusUnregister() {
    stopService(Intent(this, CactusService::class.java))
}
