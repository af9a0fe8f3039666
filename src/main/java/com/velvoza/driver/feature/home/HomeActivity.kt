/*
 * Shows the signed-in driver's bus lines with pull-to-refresh, greets the driver by name and opens
 * the route map for a chosen line. onCreate builds the list and click handlers, then starts two
 * independent requests: me() loads the profile and logs the driver out on failure, and onRefresh()
 * calls list() to fill the adapter and store the morning and night shift plates in shared
 * preferences. A row tap or a departure-button tap stores the line in busLine and the flow in
 * action, then startMapActivity reads busLine. The location path runs requestPermisson to isGpsOn
 * to startMapActivity, and onActivityResult resumes it after the permission settings screen.
 */
package com.velvoza.driver.feature.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.amap.api.maps.MapsInitializer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dd.processbutton.iml.ActionProcessButton
import com.gyf.immersionbar.ImmersionBar
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.velvoza.driver.DriverApplication
import com.velvoza.driver.R
import com.velvoza.driver.base.BaseActivity
import com.velvoza.driver.bean.BusLine
import com.velvoza.driver.bean.Me
import com.velvoza.driver.feature.busline.RouteMapActivity
import com.velvoza.driver.feature.login.LoginActivity
import com.velvoza.driver.http.HttpLoader
import com.velvoza.driver.http.common.BaseObserver
import com.velvoza.driver.http.common.RxUtil
import com.velvoza.driver.util.SpUtil
import com.velvoza.driver.util.ToastUtils
import com.tencent.bugly.crashreport.CrashReport

private const val RECEIVER_STATUS_ACTION = "location_in_background_status"
/**
 * Implements the refresh listener itself so setOnClick can hand this to the SwipeRefreshLayout and
 * the empty view can call onRefresh directly.
 */
class HomeActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {
  private val isFirst = true
  private lateinit var adapter: BusLineAdapter
  /**
   * Set by each click listener before startMapActivity runs, which dereferences it with !!.
   */
  private var busLine: BusLine? = null
  private var btnProgress: ActionProcessButton? = null
  /**
   * Inflated in onCreate before the first onRefresh, so both list() callbacks can attach it.
   */
  private lateinit var notDataView: View
  private var locationStatusReceiver: BroadcastReceiver? = null
  val ACTION_MAP = 1
  val ACTION_CLICK = 2
  /**
   * Records which click started the map flow; onActivityResult checks it, and both values lead to
   * isGpsOn.
   */
  var action = ACTION_MAP
  private var morningShift = ""
  private var nightShift = ""

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_home)
    // ImmersionBar applies the configured colour and window fitting only at init(), so the setter
    // calls must come first.
    var bar = ImmersionBar.with(this);
    bar.fitsSystemWindows(true);
    bar.statusBarColor(R.color.c_f9f9f9);
    bar.init();

    adapter = BusLineAdapter()
    adapter.openLoadAnimation(3)
    findViewById<RecyclerView>(R.id.rv_home).layoutManager = LinearLayoutManager(this)
    findViewById<RecyclerView>(R.id.rv_home).adapter = adapter

    setOnClick()
    // me() and onRefresh() each start a network request, and their results may arrive in either
    // order.
    me()
    // Inflated against the RecyclerView's parent so its layout params resolve, but not attached;
    // the adapter takes it later through setEmptyView.
    notDataView = layoutInflater.inflate(R.layout.empty_view, findViewById<RecyclerView>(R.id.rv_home).parent as ViewGroup, false)
    notDataView.findViewById<TextView>(R.id.tv_empty_view).text = "暂无班线计划"
    notDataView.findViewById<ImageView>(R.id.iv_empty_view).setImageResource(R.drawable.ic_wubanxian)
    // Tapping the placeholder reloads the list the same way a pull does.
    notDataView.setOnClickListener(View.OnClickListener {
      onRefresh()
    })
    onRefresh()

    CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true)

    // The AMap SDK requires these privacy show and agree calls before its map or location APIs are
    // used.
    MapsInitializer.updatePrivacyShow(this, true, true)
    MapsInitializer.updatePrivacyAgree(this, true)
  }

  private fun setOnClick() {
    findViewById<SwipeRefreshLayout>(R.id.swf_home).setOnRefreshListener(this)
    findViewById<ImageView>(R.id.btn_home_my).setOnClickListener(View.OnClickListener {
      //侧边栏
      XPopup.Builder(this)
        .popupPosition(PopupPosition.Right).hasStatusBarShadow(false)
        .asCustom(MyDrawerLayout(this)).toggle()
    })
    // A row tap and a departure-button tap both open the map directly and differ only in the
    // action they record.
    adapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
      busLine = adapter.data[position] as BusLine
      action = ACTION_MAP
      startMapActivity()
    })
    adapter.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
      busLine = adapter.data[position] as BusLine
      // Other child views of the row are ignored, even though busLine has already been replaced.
      if (view.id == R.id.btn_bus_line_departure) {
        btnProgress = view as ActionProcessButton
        action = ACTION_CLICK
        startMapActivity()
      }
    })
    findViewById<LottieAnimationView>(R.id.btn_weixiu).setOnClickListener {
      // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
      // needed.
      val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "12345678900"))
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      startActivity(intent)
    }
  }

  /**
   * Sets the spinner itself so the first load in onCreate and empty-view taps look like a swipe;
   * both list() callbacks clear it.
   */
  override fun onRefresh() {
    findViewById<SwipeRefreshLayout>(R.id.swf_home).isRefreshing = true
    list()
  }

  /**
   * Requests the lines of DriverApplication.driverId and hands them to the adapter.
   */
  private fun list() {
    val param = HashMap<String, Any>(1)
    param["driverId"] = DriverApplication.driverId
    HttpLoader
      .getDriverApiService().list(param)
      .compose(RxUtil.rxSchedulerHelper(this))
      .subscribe(object : BaseObserver<List<BusLine>>() {
        public override fun onSuccess(busLines: List<BusLine>?) {
          findViewById<SwipeRefreshLayout>(R.id.swf_home).isRefreshing = false
          // A null list throws here. The empty view is attached only once a result or an error has
          // arrived, so the first load shows no placeholder before it completes.
          adapter.setEmptyView(notDataView)
          if (busLines!!.isNotEmpty()) {
            //时间类型排序
            adapter.setNewData(busLines.sortedBy {
              it.timeType
            })
            var morningShift = ""
            var nightShift = ""
            // When several lines share a type, the later one in server order wins, so two type-0
            // lines with plates A then B store B. A type with no line stores an empty string, and
            // a type-0 or type-1 line with a null busNumber throws at the !!.
            for (busLine in busLines) {
              //判断早晚班线
              if (busLine.timeType != null && busLine.timeType == 0) {
                morningShift = busLine.busNumber!!
              }
              if (busLine.timeType != null && busLine.timeType == 1) {
                nightShift = busLine.busNumber!!
              }
            }
            //sp存储早晚班车牌号
            val sharedPreference = getSharedPreferences("route", Context.MODE_PRIVATE)
            val editor = sharedPreference.edit()
            editor.putString("morningShift", morningShift)
            editor.putString("nightShift", nightShift)
            editor.apply()
          } else {
            // An empty result clears the rows, so the empty view attached above is shown.
            adapter.setNewData(busLines)
          }
        }

        public override fun onError(e: Throwable) {
          super.onError(e)
          findViewById<SwipeRefreshLayout>(R.id.swf_home).isRefreshing = false
          // No setNewData here, so rows from an earlier load stay on screen after a failed
          // refresh.
          adapter.setEmptyView(notDataView)
        }
      })
  }

  private fun me() {
    val param = HashMap<String, Any>(2)
    param["driverId"] = DriverApplication.driverId
    param["mobile"] = DriverApplication.mobile
    HttpLoader
      .getDriverApiService()
      .me(param)
      .compose(RxUtil.rxSchedulerHelper(this))
      .subscribe(object : BaseObserver<Me>() {
        public override fun onSuccess(me: Me?) {
          // A null body throws before the global or the greeting is set.
          DriverApplication.me = me!!
          findViewById<TextView>(R.id.tv_home_greetings).text = "您好！${me.name}"
        }

        public override fun onError(e: Throwable) {
          super.onError(e)
          //退出登录
          SpUtil.putString("access_token", "")
          SpUtil.putString("refresh_token", "")
          SpUtil.putString("driverId", "")
          SpUtil.putString("mobile", "")
          DriverApplication.driverId = ""
          DriverApplication.mobile = ""
          startActivity(Intent(this@HomeActivity, LoginActivity::class.java))
        }
      })
  }

  /**
   * Only a full grant of the location group proceeds to the GPS check; a partial grant just shows
   * a toast asking for always-allow.
   */
  private fun requestPermisson() {
    XXPermissions.with(this)
      .permission(Permission.Group.LOCATION)
      .request(object : OnPermissionCallback {
        override fun onGranted(permissions: List<String>, all: Boolean) {
          if (all) {
            isGpsOn()
          } else {
            ToastUtils.show("路线详情页面需要后台位置信息，请选择始终允许")
          }
        }

        override fun onDenied(permissions: List<String>, never: Boolean) {
          super.onDenied(permissions, never)
          // The first lambda belongs to the confirm button and opens the app's permission
          // settings, which returns through onActivityResult; the second handles cancel, and false
          // keeps the cancel button visible.
          XPopup.Builder(this@HomeActivity)
            .asConfirm(
              "路线详情",
              "路线详情页面需要后台位置信息，请选择始终允许",
              "取消", "去设置",
              {
                XXPermissions.startPermissionActivity(
                  this@HomeActivity,
                  Permission.Group.LOCATION
                )
              },
              {
                ToastUtils.show("请手动打开位置权限进行下一步")
              }, false
            )
            .show()
        }
      })
  }

  /**
   * After the settings screen the grant is checked again, and the flow goes to isGpsOn whichever
   * action was recorded.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // request code used by XXPermissions.startPermissionActivity
    if (requestCode == 1025) {
      if (XXPermissions.isGrantedPermission(this, Permission.Group.LOCATION)) {
        if (action == ACTION_MAP) {
          isGpsOn()
        } else if (action == ACTION_CLICK) {
          //照常操作按钮点击事件
          isGpsOn()
        }
      } else {
        ToastUtils.show("您拒绝了位置权限")
      }
    }
  }

  private fun startMapActivity() {
    // Only serviceNumberId is passed to RouteMapActivity; this throws if no line has been selected
    // yet.
    val serviceNumberId = busLine!!.serviceNumberId
    val intent = Intent(this@HomeActivity, RouteMapActivity::class.java)
    intent.putExtra("serviceNumberId", serviceNumberId)
    startActivity(intent)
  }

  private fun isGpsOn() {
    //手动打开GPS定位
    val locationGps = getSystemService(LOCATION_SERVICE) as LocationManager
    // The map opens only when the GPS provider is on. Otherwise the user is sent to system
    // location settings, and nothing reopens the map on return, so the line must be tapped again.
    if (locationGps.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      startMapActivity()
    } else {
      //弹出dialog，提示去开启GPS
      val builder = AlertDialog.Builder(this@HomeActivity)
      builder.setTitle("上传位置")
      builder.setMessage("此功能需要打开GPS位置")
      builder.setCancelable(true)
      builder.setPositiveButton("去打开") { dialogInterface, i ->
        startActivity(Intent("android.settings.LOCATION_SOURCE_SETTINGS"))
        dialogInterface.dismiss()
      }
      builder.setNegativeButton("拒绝") { dialogInterface, i ->
        ToastUtils.show("您拒绝了gps 权限")
        dialogInterface.dismiss()
      }
      builder.show()
    }
  }
}
