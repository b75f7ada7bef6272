/*
 * Hosts the two-page main screen: a ViewPager with a PlayFragment at position 0 and a
 * BrowserFragment at position 1, plus custom tabs kept in step with it. onCreate builds the pages,
 * tabs and listeners, registers with EventBus and observes Repository.liveData forever; onDestroy
 * undoes the EventBus registration and removes the observer, so those calls must stay paired. The
 * EventBus handlers run on the main thread: ActionEvent 1002 applies pendingPage, MessageEvent
 * 10005 opens DownloadInfoActivity, and VideoEvent requests about favorites are answered by
 * posting VideoEvent replies. The back key walks browser history before it shows an exit dialog
 * that ends the process.
 */
package com.obsavel.allrounddownload.mvvm.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import base.app.download.Repository
import base.app.main.event.MessageEvent
import base.app.main.helper.NativeAdManager
import base.app.main.helper.PopupState
import base.app.main.mvvm.ui.activity.DownloadEntityRunnable
import base.app.main.mvvm.ui.activity.PermissionResultConsumer
import base.app.main.mvvm.ui.dialog.ExitClickListener
import base.app.main.mvvm.ui.dialog.LayoutDialog
import base.app.main.stats.Analytics
import base.app.main.util.ad.AdManager
import base.app.main.util.event.ActionEvent
import base.app.player.event.VideoEvent
import base.app.player.permission.OverlayPermissions

import com.ixrebex.xvideoplayer.R
import com.tbruyelle.rxpermissions2.RxPermissions
import com.obsavel.allrounddownload.mvvm.ui.adapter.MyFragmentPagerAdapter
import com.obsavel.allrounddownload.mvvm.ui.fragment.BrowserFragment
import com.obsavel.allrounddownload.mvvm.ui.fragment.PlayFragment
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal
import com.obsavel.m3u8downloader.entity.VideoDownloadEntity

import f.f.b.a.e.a.td2

import kotlinx.android.synthetic.main.activity_main.*

import kotlin.system.exitProcess

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.TabClickListener

// 主界面
class MainActivity : BaseActivity() {

    // 页面栈
    val fragments = ArrayList<Fragment>()

    // ViewPager适配器
    var pagerAdapter: MyFragmentPagerAdapter? = null

    // 潜在的页面选中
    var pendingPage = -1

    // 下载视频监听, removed in onDestroy
    var downloadObserver: Observer<VideoDownloadEntity>? = null

    // 返回键点击退出
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 按了返回键，且当前第二页是BrowserFragment，且wvBrowser不为null
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the browser page (the second one) back first walks the WebView history. The exit
            // dialog shows only when there is no history left to go back to.
            if (vpMain.currentItem == 1 && fragments[1] is BrowserFragment && fragments[1].view?.findViewById<WebView>(R.id.wvBrowser) != null) {
                // 后退一页
                if (fragments[1].view!!.findViewById<WebView>(R.id.wvBrowser).canGoBack()) {
                    // Only one history step is taken per back press, and the exit dialog below is
                    // skipped for this press.
                    fragments[1].view!!.findViewById<WebView>(R.id.wvBrowser).goBack()
                    // 终止后序执行
                    return false
                }
            }
            // 弹出退出对话框
            // 退出Dialog监听器
            val click = View.OnClickListener {
                // This lambda is handed to ExitClickListener. When it runs, it logs, performs the
                // default back action, reports the stop to the statistics SDK and then ends the
                // process.
                Analytics.getInstance(this).logEvent("退出广告点击退出", "退出广告点击退出")
                super.onBackPressed()
                EnjoyStaInternal.getInstance().onActivityStopped()
                // exitProcess never returns, so any step placed after it in this block would not
                // run.
                exitProcess(0)
            }
            // This is logged on every back press that is not absorbed by WebView history, even if
            // the dialog is then dismissed.
            Analytics.getInstance(this).logEvent("App触发退出广告弹窗", "App触发退出广告弹窗")
            // 创建退出Dialog
            val exitDialog = LayoutDialog(this, R.layout.dialog_exit)
            // 获取广告接口
            // 加载广告到Dialog中
            val adObj = AdManager.getInstance()
            // The ad view is the rlExitAd container inside the dialog's own layout, so the dialog
            // must exist before showExitAd is called.
            val ad = exitDialog.findViewById<RelativeLayout>(R.id.rlExitAd)
            adObj.showExitAd(this, ad)
            // 退出按钮点击退出广告逻辑
            val tvExit = exitDialog.findViewById<Button>(R.id.tvExit)
            // The Exit button does not call click directly; it goes through ExitClickListener
            // together with the dialog.
            tvExit.setOnClickListener(ExitClickListener(this, exitDialog, click))
            exitDialog.setCancelable(false)
            // On Android, setCanceledOnTouchOutside(true) also sets cancelable back to true. After
            // these two calls, both the back key and an outside tap can dismiss the dialog.
            exitDialog.setCanceledOnTouchOutside(true)
            exitDialog.window?.setGravity(Gravity.BOTTOM)
            // 创建展示创建弹出框
            exitDialog.show()
            // super.onKeyDown is skipped here, so showing the dialog is the only response to this
            // back press.
            return false
        }
        // Every key other than back keeps the default handling.
        return super.onKeyDown(keyCode, event)
    }

    // 拦截触摸事件
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // 判断弹出框是否正在显示
        if (PopupState.popupWindow?.isShowing == true) {
            // 弹窗展示状态
            PopupState.popupWindow?.dismiss()
            // While the shared popup is showing, the touch event is used only to dismiss it and is
            // not delivered to any view. Later events, once the popup is hidden, dispatch
            // normally.
            return false
        }
        // An IllegalArgumentException thrown during normal dispatch is caught, and the event is
        // reported as unhandled instead of crashing the activity.
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The matching unregister call is in onDestroy. Without it, the handlers below would keep
        // receiving events after the activity is gone.
        EventBus.getDefault().register(this)
        // 添加页面
        fragments.add(PlayFragment())
        // The order fixes the positions: index 0 is the play page and index 1 is the browser page
        // that onKeyDown checks for.
        fragments.add(BrowserFragment())
        // PlayFragment和BrowserFragment的适配器
        pagerAdapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)
        // 将适配器设置给页面
        vpMain.adapter = pagerAdapter
        // 创建视频播放页的Layout标签
        val mainPlayTab = tbLMain.newTab()
        // Both tabs inflate the same layout and differ only in the selector drawable set on
        // ivTabMain.
        mainPlayTab.setCustomView(R.layout.layout_tab_main)
        mainPlayTab.view.findViewById<ImageView>(R.id.ivTabMain).setImageResource(R.drawable.selector_tab_play)
        // 创建视频下载页的标签
        val mainDownloadTab = tbLMain.newTab()
        mainDownloadTab.setCustomView(R.layout.layout_tab_main)
        mainDownloadTab.view.findViewById<ImageView>(R.id.ivTabMain).setImageResource(R.drawable.selector_tab_download)
        // 给创建的TabLayout绑定点击事件(手动处理点击事件)
        (mainPlayTab.view as LinearLayout).setOnClickListener(TabClickListener(0, this))
        (mainDownloadTab.view as LinearLayout).setOnClickListener(TabClickListener(1, this))
        // 将播放和下载tab加入到TabLayout中
        tbLMain.addTab(mainPlayTab)
        // Tabs are added in the same order as the fragments, so tab index equals page index, which
        // onPageSelected relies on when it calls getTabAt.
        tbLMain.addTab(mainDownloadTab)
        // Swipes in the pager reach the tabs only through this listener. The page selected at
        // index p0 selects the tab at the same index.
        vpMain.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(p0: Int) {
                MainActivity.selectPage(this@MainActivity, p0)
                // getTabAt returns null for an index with no tab, and in that case nothing is
                // selected.
                tbLMain.getTabAt(p0)?.select()
            }
        })
        // 申请读写SD卡权限
        RxPermissions(this)
            .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(PermissionResultConsumer(this))
        // 加载原生广告
        NativeAdManager.loadAd(this)
        // 注册下载视频监听
        downloadObserver = Observer {
            // observeForever is not bound to the activity lifecycle, so onDestroy removes this
            // observer. Each update with status 4 starts its own new thread.
            if (it.status == 4) {
                Thread(DownloadEntityRunnable(this, it)).start()
            }
        }
        // The non-null assertion holds because the observer was assigned just above.
        Repository.liveData.observeForever(downloadObserver!!)
    }

    // 处理ActionEvent事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ActionEvent) {
        // Code 1002 jumps to pendingPage without animation and then resets it to -1. Any other
        // code is ignored.
        when (event.code) {
            1002 -> {
                vpMain.setCurrentItem(pendingPage, false)
                pendingPage = -1
            }
        }
    }

    // 监听文件下载
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEvent) {
        when (event.code) {
            10005 -> {
                // 跳转到下载页面
                val intent = Intent(this, DownloadInfoActivity::class.java)
                // DownloadInfoActivity receives 0 under the tabPos extra.
                intent.putExtra("tabPos", 0)
                startActivity(intent)
            }
        }
    }

    // 视频播放收藏点击事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: VideoEvent) {
        when (event.code) {
            // 查询收藏状态
            10001 -> {
                // A null bundle turns the event into a no-op, so no 10002 reply is posted.
                val bundle = event.bundle
                // 获取发送参数
                if (bundle != null) {
                    val videoPath = bundle.getString("videoPath")
                    // 查看当前视频路径是否存在于收藏表中
                    val collected = td2.a("select id from favorite_info where file_path = ?", arrayOf(videoPath))
                    // 发送是否收藏到控制器中
                    val bundleTmp = Bundle()
                    // The reply repeats videoPath so receivers can tell which video the
                    // isVideoCollect flag belongs to.
                    bundleTmp.putBoolean("isVideoCollect", collected)
                    bundleTmp.putString("videoPath", videoPath)
                    EventBus.getDefault().post(VideoEvent(10002, bundleTmp))
                }
            }
            // 设置视频收藏状态
            10003 -> {
                val bundle = event.bundle
                // 获取发送参数
                if (bundle != null) {
                    val videoPath = bundle.getString("videoPath")
                    // getBoolean returns false when setCollect is missing, so such an event takes
                    // the removal path below.
                    val setCollect = bundle.getBoolean("setCollect")
                    // 进行数据库更新
                    if (setCollect) {
                        val saveStatus = td2.h(videoPath)
                        // The returned status is mapped as follows: 0 shows the save-failure
                        // message, 1 shows success, and any other value shows the already-saved
                        // message.
                        when (saveStatus) {
                            0 ->
                                Toast.makeText(this, R.string.str_favorite_save_fail, Toast.LENGTH_SHORT).show()
                            // On success, two events go out in order: 10028 with no bundle, then
                            // 10002 with isVideoCollect true, the same shape as the query reply
                            // for 10001.
                            1 -> {
                                // 成功更新数据库
                                EventBus.getDefault().post(VideoEvent(10028, null))
                                // 提示收藏成功
                                Toast.makeText(this, R.string.str_favorite_save_success, Toast.LENGTH_SHORT).show()
                                // 更新当前收藏按钮状态
                                val bundleTmp = Bundle()
                                bundleTmp.putBoolean("isVideoCollect", true)
                                bundleTmp.putString("videoPath", videoPath)
                                // 发送到控制器中
                                EventBus.getDefault().post(VideoEvent(10002, bundleTmp))
                            }
                            else -> Toast.makeText(this, R.string.str_favorite_save_already_save, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        val saveStatus = td2.b(videoPath)
                        // Removal uses the same mapping: 0 means failure, 1 means success, and
                        // anything else shows the already-removed message. Success posts 10028 and
                        // then 10002 with isVideoCollect false.
                        when (saveStatus) {
                            0 ->
                                Toast.makeText(this, R.string.str_favorite_delete_fail, Toast.LENGTH_SHORT).show()
                            1 -> {
                                // 成功更新数据库
                                EventBus.getDefault().post(VideoEvent(10028, null))
                                // 提示取消收藏成功
                                Toast.makeText(this, R.string.str_favorite_delete_success, Toast.LENGTH_SHORT).show()
                                // 更新当前收藏按钮状态
                                val bundleTmp = Bundle()
                                bundleTmp.putBoolean("isVideoCollect", false)
                                bundleTmp.putString("videoPath", videoPath)
                                // 发送到控制器中
                                EventBus.getDefault().post(VideoEvent(10002, bundleTmp))
                            }
                            else -> Toast.makeText(this, R.string.str_favorite_delete_already_save, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            // 视频点击倍速
            // 视频点击小窗口播放
            10004 -> Analytics.getInstance(this).logEvent("播放页点击倍速播放按钮", "播放页点击倍速播放按钮")
            // This 10005 belongs to VideoEvent and is separate from the MessageEvent 10005 handled
            // above, because EventBus dispatches by event class.
            10005 -> Analytics.getInstance(this).logEvent("播放页点击小窗口播放按钮", "播放页点击小窗口播放按钮")
        }
    }

    override fun onDestroy() {
        // Unregistering comes first so that no handler above can run while the activity is being
        // torn down.
        EventBus.getDefault().unregister(this)
        // observeForever holds the observer, and through it this activity, until removeObserver is
        // called. The let skips removal when downloadObserver was never assigned.
        downloadObserver?.let { Repository.liveData.removeObserver(it) }
        OverlayPermissions.release(this)
        super.onDestroy()
    }


    companion object {
        @JvmStatic
        fun selectPage(activity: MainActivity, position: Int) {
        }
    }
}
