/*
 * Drives the route balance screen under Robolectric. It signs in, opens the first route's balance,
 * and checks the current month's income and expenditure rows. It then recreates the page, switches
 * to the previous month with the year-month picker, and checks the empty texts three months back.
 */
package com.velvoza.driver

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.stub.widget.YearMonthPicker
import com.velvoza.driver.feature.busline.BalanceActivity
import com.velvoza.driver.feature.busline.RoutesActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDate

class BalanceTest : AppTest() {

    /**
     * Joins the first three visible texts of each row, which are day, month label and amount.
     */
    private fun rowTexts(list: RecyclerView) = rows(list).map { texts(it).take(3).joinToString(" ") }

    private fun total(balance: BalanceActivity): String {
        // Idling a second of looper time lets posted or delayed updates reach the total before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return balance.findViewById<TextView>(R.id.tv_balance).text.toString()
    }

    /**
     * Sets year and month on the picker directly instead of scrolling it, then confirms with
     * btn_ok.
     */
    private fun pickMonth(balance: BalanceActivity, month: LocalDate) {
        balance.findViewById<View>(R.id.btn_balance_calendar).performClick()
        val picker = balance.findViewById<YearMonthPicker>(R.id.dpv_date)
        picker.selectedYear = month.year
        picker.selectedMonth = month.monthValue
        balance.findViewById<View>(R.id.btn_ok).performClick()
    }

    @Test
    fun routesOpenTheMonthsIncomeAndExpenditureAndTheDrawerPicksAnotherMonth() {
        signIn()
        val routes = start(RoutesActivity::class.java).get()
        val routeList = routes.findViewById<RecyclerView>(R.id.rv_routes)
        waitFor("routes") { rows(routeList).size == 3 }
        assertEquals(listOf("科技园—梅林环线 张师傅 粤B12345", "科技园—会展中心 张师傅 粤B67890", "科技园—会展中心 李师傅 粤B24680"), rowTexts(routeList))
        rows(routeList)[0].performClick()
        val opened = start(BalanceActivity::class.java, nextStarted(routes))
        var balance = opened.get()
        assertEquals("科技园—梅林环线", balance.findViewById<TextView>(R.id.tv_balance_title).text.toString())

        val now = LocalDate.now()
        // Zero-padded month, a dot and the year, matching the rows' second text.
        val my = "%02d.%d".format(now.monthValue, now.year)
        var income = balance.findViewById<RecyclerView>(R.id.rv_income)
        waitFor("income") { rows(income).size == 3 }
        // 6 yuan a passenger, less coupons and week discounts: 180-5-2, 168, 210-10-4
        assertEquals(listOf("02日 $my 173.0", "03日 $my 168.0", "05日 $my 196.0"), rowTexts(income))
        // 537.0 is the sum of the three income rows: 173 + 168 + 196.
        assertEquals("537.0", total(balance))

        balance.findViewById<ViewPager>(R.id.vp_balance).currentItem = 1
        var expenditure = balance.findViewById<RecyclerView>(R.id.rv_expenditure)
        waitFor("expenditure") { rows(expenditure).size == 3 }
        // the two records of day 2 are one group; day 6 stands alone at the end
        assertEquals(listOf("02 $my 325.5", "04 $my 40.0", "06 $my 180.0"), rowTexts(expenditure))
        // drop(3) skips the group's day, month and total, leaving label, amount and note for each
        // record of day 2. Here 300.0 + 25.5 gives the 325.5 above.
        assertEquals(listOf("加油", "¥300.0", "92号汽油", "过路费", "¥25.5", "机荷高速"),
            texts(rows(expenditure)[0]).drop(3))

        // The lists must reload after recreation, and views are looked up again on the new
        // instance.
        opened.recreate()
        balance = opened.get()
        income = balance.findViewById(R.id.rv_income)
        expenditure = balance.findViewById(R.id.rv_expenditure)
        waitFor("recreated") { rows(income).size == 3 && rows(expenditure).size == 3 }
        val last = now.minusMonths(1)
        val lm = "%02d.%d".format(last.monthValue, last.year)
        pickMonth(balance, last)
        assertEquals("${last.year}年${last.monthValue}月", balance.findViewById<TextView>(R.id.btn_balance_calendar).text.toString())
        // Last month's income is 156 + 183, which gives the 339.0 total checked below.
        waitFor("last month") { rowTexts(income) == listOf("10日 $lm 156.0", "11日 $lm 183.0") && rowTexts(expenditure) == listOf("12 $lm 280.0") }
        assertEquals("the first rows' details stay with their records", listOf(View.GONE, View.GONE),
            listOf(rows(income)[0].findViewById<View>(R.id.el_income), rows(expenditure)[0].findViewById<View>(R.id.el_expenditure)).map { it.visibility })
        assertEquals("339.0", total(balance))

        // Three months back has no records, so both lists show their empty texts and the total
        // reads 0, with no decimal.
        pickMonth(balance, now.minusMonths(3))
        waitFor("empty months") { texts(income).contains("还没有收入哦") && texts(expenditure).contains("还没有支出哦") }
        assertEquals("0", total(balance))
    }
}
