/*
 * Holds one nullable name in a data class with value-based equality.
 */
package com.velvoza.driver.bean

data class Test(
    val name: String?
)
