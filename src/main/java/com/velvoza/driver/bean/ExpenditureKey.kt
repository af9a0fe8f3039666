/*
 * Mutable key holding day and month-year strings and an amount that defaults to -1.0.
 */
package com.velvoza.driver.bean

class ExpenditureKey {
    var day: String? = ""
    var monthYear: String? = ""
    var money: Double? = -1.0
}
