/*
 * Pairs an ExpenditureKey with its expenditures, both starting as fresh instances rather than
 * null.
 */
package com.velvoza.driver.bean

class ExpendituresData {
    var key: ExpenditureKey? = ExpenditureKey()
    var value: ArrayList<Expenditures.Expenditure>? = ArrayList()
}
