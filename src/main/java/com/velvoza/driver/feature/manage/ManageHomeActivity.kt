/*
 * Hosts a two-page pager of route and driver lists under a tab strip, and remembers which page's
 * fragment is showing so that a new intent can refresh it. The fragments list feeds
 * ManagePageAdapter, which swaps in restored fragments after a recreation. NavigatorAdapter builds
 * one title per entry of a separate titles list, so both lists must keep the same order.
 * currentFragment starts at the first page, follows page selection and instantiation, and is read
 * by onNewIntent.
 */
package com.velvoza.driver.feature.manage

import android.content.Intent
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
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import com.velvoza.driver.base.BaseFragment

import kotlinx.android.synthetic.main.activity_manage_home.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class ManageHomeActivity : BaseActivity() {

    /**
     * Page order is list order: index 0 is the routes page and 1 is the drivers page, matching the
     * titles in initTab. instantiateItem may replace these entries with restored fragments.
     */
    private val fragments = mutableListOf<BaseFragment>(
            ManageRoutesFragment.newInstance(),
            ManageDriversFragment.newInstance())
    /**
     * Written in onCreate, onPageSelected and instantiateItem, and read only by onNewIntent to
     * pick which list to reload.
     */
    lateinit var currentFragment: BaseFragment


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_home)

        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).fitsSystemWindows(true).init()
        setListeners()
        initTab()
        // Defaults to the first page; instantiateItem may later replace this with a restored
        // fragment.
        currentFragment = fragments[0]
    }

    private fun setListeners() {
        btn_manage_add_driver.setOnClickListener {
            startActivity(Intent(this, ChangeDriversActivity::class.java).apply {
                putExtra("add_driver", true)
            })
        }
        btn_back.setOnClickListener { finish() }
    }

    private fun initTab() {
        // view pager set.
        vp_manage.adapter = ManagePageAdapter(supportFragmentManager)
        // create indicator.
        val titles = listOf("全部班线", "全部司机")
        val navigator = CommonNavigator(this).apply {
            isAdjustMode = true
            adapter = NavigatorAdapter(titles)
        }
        tab_manage.navigator = navigator
        // Binding makes the indicator follow swipes, while taps go the other way through
        // setCurrentItem in getTitleView.
        ViewPagerHelper.bind(tab_manage, vp_manage)

        vp_manage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            // Position indexes fragments directly, so selecting page 1, by swipe or by tab tap,
            // makes the drivers fragment current.
            override fun onPageSelected(position: Int) {
                currentFragment = fragments[position]
            }
        })
    }

    /**
     * With this behavior only the visible page's fragment is resumed, and the other stays at most
     * started.
     */
    inner class ManagePageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * After a recreation the pager hands out the restored fragments instead of calling
         * getItem, so the list and currentFragment take those.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return super.instantiateItem(container, position).also {
                fragments[position] = it as BaseFragment
                // For example, if the activity was recreated on page 1, the restored drivers
                // fragment becomes current, so onNewIntent reloads the attached list rather than
                // the instance created with the activity.
                if (position == vp_manage.currentItem) currentFragment = it
            }
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    inner class NavigatorAdapter(titles: List<String>) : CommonNavigatorAdapter() {
        private var data : List<String>

        init {
            this.data = titles
        }

        /**
         * MODE_EXACTLY draws a fixed 15dp line instead of one as wide as the title; it is 5dp tall
         * with 3dp rounded ends and eases in and out as it slides.
         */
        override fun getIndicator(context: Context?): IPagerIndicator? {
            return LinePagerIndicator(this@ManageHomeActivity).apply {
                mode = LinePagerIndicator.MODE_EXACTLY
                lineHeight = UIUtil.dip2px(this@ManageHomeActivity, 5.0).toFloat()
                lineWidth = UIUtil.dip2px(this@ManageHomeActivity, 15.0).toFloat()
                roundRadius = UIUtil.dip2px(this@ManageHomeActivity, 3.0).toFloat()
                startInterpolator = AccelerateInterpolator()
                endInterpolator = DecelerateInterpolator()
                setColors(Color.parseColor("#29B8FF"))
            }
        }

        /**
         * Tapping a title smooth-scrolls the pager, which then fires onPageSelected and updates
         * currentFragment.
         */
        override fun getTitleView(context: Context?, index: Int): IPagerTitleView? {

            return ManageTitleView(this@ManageHomeActivity).apply {
                text = data[index]
                setOnClickListener {
                    vp_manage.setCurrentItem(index, true)
                }
            }
        }

        override fun getCount(): Int {
            return data.size
        }
    }

    /**
     * Selected titles grow to 20sp in blue and the others drop to 16sp in grey; both states are
     * bold, so only size and colour change.
     */
    inner class ManageTitleView(context: Context?) : SimplePagerTitleView(context) {
        override fun onSelected(index: Int, totalCount: Int) {
            textSize = 20f
            setTextColor(ContextCompat.getColor(this@ManageHomeActivity, R.color.c_29B8FF))
            typeface = Typeface.DEFAULT_BOLD
        }

        override fun onDeselected(index: Int, totalCount: Int) {
            textSize = 16f
            setTextColor(ContextCompat.getColor(this@ManageHomeActivity, R.color.c_888888))
            typeface = Typeface.DEFAULT_BOLD
        }
    }

    /**
     * Reloads only the visible list; the two type checks exclude each other, so at most one
     * refresh runs per new intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (currentFragment is ManageRoutesFragment) {
            (currentFragment as ManageRoutesFragment).onRefresh()
        }
        if (currentFragment is ManageDriversFragment) {
            (currentFragment as ManageDriversFragment).onRefresh()
        }
    }
}
