/*
 * Read-only expenditure record with no constructor parameters, so plain construction gives empty
 * strings, -1.0 money and status -1.
 */
package com.velvoza.driver.bean

class ExpenditureSub {
    val describe: String = ""
    val driverId: String = ""
    val driverName: String = ""
    val expenditureType: String = ""
    val frequencyNumber: String = ""
    val id: String = ""
    val money: Double? = -1.0
    val routeName: String = ""
    val serviceDate: String = ""
    val status: Int = -1
}
