/*
 * Wraps a mutable list of ExpendituresData entries, which starts empty rather than null.
 */
package com.velvoza.driver.bean

class ExpendituresList {
    var data: ArrayList<ExpendituresData>? = ArrayList()
}
