/*
 * Holds an expenditure list with its total, both nullable. The nested Expenditure carries one
 * record's fields, all set through its constructor and all nullable.
 */
package com.velvoza.driver.bean

class Expenditures(val expenditure: List<Expenditure>?, val totalMoney: Double?) {

    class Expenditure(val describe: String?,
                      val driverId: String?, val driverName: String?,
                      val expenditureType: String?,
                      val frequencyNumber: String?, val id: String?,
                      val money: Double?, val routeName: String?,
                      val serviceDate: String?, val status: Int?)
}
