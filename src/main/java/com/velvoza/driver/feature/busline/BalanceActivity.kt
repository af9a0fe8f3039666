/*
 * Shows one service number's income and expenditure for a month on two swipeable pages, with an
 * animated total and a month button. onCreate reads the intent extras, wires the clicks and tab
 * strip, then sets date and the button label to the current month. A pick in DateDrawer calls
 * dateChange, which updates both and refreshes the two fragments. Tab titles, pager pages and
 * fragments share one index order, income at 0 and expenditure at 1.
 */
package com.velvoza.driver.feature.busline

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import com.velvoza.driver.base.BaseFragment
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_balance.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class BalanceActivity : BaseActivity(){


    /**
     * Both fragments are created once here and reused by the pager, so the instances refreshed in
     * dateChange are the same ones the adapter hands out; after a recreation the adapter puts the
     * restored ones in their place.
     */
    private val fragments = mutableListOf<BaseFragment>(IncomeFragment.newInstance(), ExpenditureFragment.newInstance())
    /**
     * Set in onCreate from the required "serviceNumberId" extra; a missing extra throws there.
     */
    lateinit var serviceNumberId : String
    /**
     * Year and 1-based month joined by a dash without padding, so month 3 of year Y gives "Y-3".
     */
    lateinit var date : String
    /**
     * Starts as the income page at the end of onCreate, then follows the selected page.
     */
    lateinit var currentFragment : BaseFragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_balance)
        ImmersionBar.with(this).transparentBar().init()
        serviceNumberId = intent?.getStringExtra("serviceNumberId")!!
        tv_balance_title.text = intent?.getStringExtra("name")!!
        tv_balance.setDuration(800)
        setClicks()
        initTab()
        val calendar = Calendar.getInstance()
        // Calendar.MONTH counts from 0, so January reads 0 and is stored as month 1.
        date = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH]+1}"
        btn_balance_calendar.text = "${calendar[Calendar.YEAR]}年${calendar[Calendar.MONTH]+1}月"
        currentFragment = fragments[0]
    }

    /**
     * The month button toggles a bottom DateDrawer with dragging off; its OK button calls back
     * into dateChange.
     */
    private fun setClicks() {
        btn_balance_calendar.setOnClickListener {
            XPopup.Builder(this)
                .popupPosition(PopupPosition.Bottom)
                .hasStatusBarShadow(false) //可选
                .enableDrag(false)
                .asCustom(DateDrawer(this))
                .toggle()
        }
        btn_balance_back.setOnClickListener { finish() }
    }

    private fun initTab() {
        vp_balance.adapter = BalancePageAdapter(supportFragmentManager)
        // Titles must match fragments in count and order, since a title's index is used as the
        // pager item.
        val titles = listOf<String>("收入","支出")
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = NavigatorAdapter(titles)
        tab_balance.navigator = commonNavigator

        // Binding forwards the pager's scroll and selection to the tab strip, so the indicator and
        // title states follow swipes.
        ViewPagerHelper.bind(tab_balance, vp_balance)
        vp_balance.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Reads the list, so after a recreation this is the restored instance that
                // instantiateItem wrote back.
                currentFragment = fragments.get(position)
                if(position == 0){
                    tv_balance_hint.text = "月总营收(元)"
                }
            }

        })
    }

    /**
     * Passes the month total, null included, unchanged to the view's setNumberString.
     */
    fun refreshTotal(monthTotal : String?) = tv_balance.setNumberString(monthTotal)

    /**
     * Expects a 1-based month, as DateDrawer passes it; date changes before the refresh calls, so
     * anything reading it during them sees the new month.
     */
    fun dateChange(year : Int, month : Int){
        btn_balance_calendar.text = "${year}年${month}月"
        date = "$year-$month"
        if(fragments[0] is IncomeFragment){
            ((fragments[0]) as IncomeFragment).onRefresh()
        }
        if(fragments[1] is ExpenditureFragment){
            ((fragments[1]) as ExpenditureFragment).onRefresh()
        }
    }

    inner class NavigatorAdapter(titles : List<String>) : CommonNavigatorAdapter() {
        private var data = titles
        override fun getIndicator(context: Context?): IPagerIndicator {
            // MODE_EXACTLY draws a line of the fixed 15 dp lineWidth; dip2px turns each dp value
            // into pixels.
            val linePagerIndicator = LinePagerIndicator(this@BalanceActivity)
            linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY;
            linePagerIndicator.lineHeight = UIUtil.dip2px(this@BalanceActivity, 5.0).toFloat();
            linePagerIndicator.lineWidth = UIUtil.dip2px(this@BalanceActivity, 15.0).toFloat()
            linePagerIndicator.roundRadius = UIUtil.dip2px(this@BalanceActivity, 3.0).toFloat();
            linePagerIndicator.startInterpolator = AccelerateInterpolator();
            linePagerIndicator.endInterpolator = DecelerateInterpolator();
            linePagerIndicator.setColors(Color.parseColor("#29B8FF"));
            return linePagerIndicator
        }

        override fun getCount(): Int = data.size

        override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
            var simpleSwitchTextView = BalanceTitleView(this@BalanceActivity)
            simpleSwitchTextView.text = data[index]
            // A title tap scrolls the pager to that index with animation, which fires
            // onPageSelected.
            simpleSwitchTextView.setOnClickListener {
                vp_balance.setCurrentItem(index, true)
            }
            return simpleSwitchTextView
        }
    }

    inner class BalanceTitleView(context: Context) : SimplePagerTitleView(context){
        /**
         * Selected titles use 20 sp and c_29B8FF, deselected ones 16 sp and c_888888; both stay
         * bold.
         */
        override fun onSelected(index: Int, totalCount: Int) {
            textSize = 20f
            setTextColor(ContextCompat.getColor(this@BalanceActivity, R.color.c_29B8FF))
            setTypeface(Typeface.DEFAULT_BOLD)
        }

        override fun onDeselected(index: Int, totalCount: Int) {
            textSize = 16f
            setTextColor(ContextCompat.getColor(this@BalanceActivity, R.color.c_888888))
            setTypeface(Typeface.DEFAULT_BOLD)
        }
    }
    inner class BalancePageAdapter(fm : FragmentManager) : FragmentPagerAdapter(fm){
        override fun getCount(): Int = fragments.size

        override fun getItem(position: Int): Fragment = fragments.get(position)

        /**
         * super returns the fragment the FragmentManager already holds for this position when
         * there is one, else getItem's, so writing it back keeps the list on the attached
         * instance.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            super.instantiateItem(container, position).also { fragments[position] = it as BaseFragment }

    }
}
