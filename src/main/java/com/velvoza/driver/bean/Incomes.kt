/*
 * Holds a list of income records and an overall total, each record carrying route, driver, service
 * date, passenger and money figures; every field is nullable, so any of them may be absent.
 */
package com.velvoza.driver.bean

data class Incomes(val income: List<Income>?, val totalMoney: Double?) {
    data class Income(val describe: String?, val driverId: String?, val driverName: String?, val frequencyNumber: String?, val id: String?, val price: Double?,
                      val routeId: String?, val routeName: String?, val routeType: Int?, val serviceDate: String?, val serviceNumberId: String?,
                      val status: Int?, val timeType: Int?,
                      val totalCoupon: Double?, val totalMoney: Double?, val totalPassenger: Int?,
                      val totalDiscount: Double?, val dayTotalDiscount: Double?, val weekTotalDiscount: Double?, val monthTotalDiscount: Double?)
}
