// Stand-in for the Cactus keep-alive library's callback (no registry serves it).
package com.gyf.cactus.callback

interface CactusCallback {
    fun doWork(times: Int)

    fun onStop()
}
