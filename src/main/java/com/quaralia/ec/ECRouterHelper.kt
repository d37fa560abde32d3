/*
 * Collects navigation parameters through chained setters, then route() turns them into one action
 * for the current screen. Debug-scheme URLs are diverted to a confirmation dialog that starts a
 * socket connection. When forceLoad is off, non-applet URLs go to a listener. Otherwise an
 * ECWebActivity intent is built from whichever fields were set. When a resource flag enables it,
 * app and applet targets are resolved through ECProcessManager instead, which either brings an
 * existing task forward or starts a separate document task. A transition override comes last, and
 * only when an Activity was found.
 */
package com.quaralia.ec

import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import androidx.annotation.AnimRes
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.quaralia.base.mvvm.domain.ecDefaultStartEnterAnim
import com.quaralia.base.mvvm.domain.ecDefaultStartExitAnim
import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.process.ECProcessManager
import com.quaralia.ec.socket.ECSocketManager
import com.quaralia.ec.ui.widget.dialog.factory.ECDialog
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ec.view.home.ECHomeAppletBean
import com.quaralia.ec.weex.ECWeexCardView
import com.quaralia.platform.log.EpointLogger
import com.google.gson.Gson
import timber.log.Timber

/**
 * @desc 路由帮助 面向用户层
 */
class ECRouterHelper constructor(private val lifecycleOwner: LifecycleOwner) {

    private var name: String? = null
    private var appId: String? = null
    private var h5appguid: String? = null
    //extraParams需要转发的具体数据
    private var extraParams: HashMap<String, Any?>? = null
    private var pageUrl: String? = null
    private var assetShortPath: String? = null
    private var homeTabList: List<ECHomeAppletBean>? = null
    private var isAlive: Boolean = false

    /**
     * DEFAULT turns off the custom transition in route() unless withCustomAnim set one.
     */
    private var openStyle: OpenStyle = OpenStyle.DEFAULT
    @AnimRes
    private var enterAnim: Int = ecDefaultStartEnterAnim
    @AnimRes
    private var exitAnim: Int = ecDefaultStartExitAnim
    /**
     * Set only by withCustomAnim. Under OpenStyle.DEFAULT it stops route() from replacing
     * enterAnim with -1.
     */
    private var customAnim: Boolean = false

    private var forceLoad: Boolean = true
    /**
     * Receives the page URL instead of opening it when forceLoad is false and ECHelper.isApplet
     * rejects the URL.
     */
    private var siftedListener: ((String) -> Unit)? = null

    /**
     * Chooses how route() picks the transition: DEFAULT keeps the withCustomAnim values or falls
     * back to the system animation, while SLIDE_SLIP always uses the right-to-left slide pair.
     */
    enum class OpenStyle {
        DEFAULT,
        SLIDE_SLIP
    }

    fun name(name: String?): ECRouterHelper {
        this.name = name
        return this
    }

    fun appId(appId: String?): ECRouterHelper {
        this.appId = appId
        return this
    }

    fun h5appguid(h5appguid: String?): ECRouterHelper {
        this.h5appguid = h5appguid
        return this
    }

    /**
     * The map is stored by reference, so entries changed before route() is called still reach the
     * intent.
     */
    fun withExtraParams(params: HashMap<String, Any?>?): ECRouterHelper {
        this.extraParams = params
        return this
    }

    fun pageUrl(pageUrl: String?): ECRouterHelper {
        this.pageUrl = pageUrl
        return this
    }

    fun fromAsset(path: String): ECRouterHelper {
        this.assetShortPath = path
        return this
    }

    /**
     * When non-empty, the list is sent as Gson JSON under "homeList" together with an "isECHome"
     * value of "1".
     */
    fun withHomeTabList(tabList: List<ECHomeAppletBean>): ECRouterHelper {
        this.homeTabList = tabList
        return this
    }


    fun keepAlive(alive: Boolean): ECRouterHelper {
        this.isAlive = alive
        return this
    }

    /**
     * 自定义进入/退出转场动画的资源
     * @param [enterAnim] Int @AnimRes 指明 -1 代表没有进入动画
     * @param [exitAnim] Int @AnimRes 指明 -1 代表没有退出动画
     */
    @MainThread
    fun withCustomAnim(@AnimRes enterAnim: Int, @AnimRes exitAnim: Int): ECRouterHelper {
        this.enterAnim = enterAnim
        this.exitAnim = exitAnim
        this.customAnim = true
        return this
    }

    /**
     * 转场样式
     * @param [style] OpenStyle OpenStyle.DEFAULT 跟随系统 OpenStyle.SLIDE_SLIP 强制侧滑
     * @return ECRouterHelper
     */
    fun withOpenStyle(style: OpenStyle): ECRouterHelper {
        this.openStyle = style
        return this
    }


    fun forceLoad(load: Boolean): ECRouterHelper {
        this.forceLoad = load
        return this
    }

    fun onSiftedListener(listener: (String) -> Unit): ECRouterHelper {
        this.siftedListener = listener
        return this
    }

    /**
     * Possible outcomes are the debug dialog, the sifted listener, moving an existing task to the
     * front, starting the alive-page activity, or starting ECWebActivity.
     */
    @MainThread
    fun route() {

        // Copying the mutable properties into locals lets the null checks below smart-cast them.
        val _lifecycleOwner = this.lifecycleOwner
        val pageUrl = this.pageUrl
        val appId = this.appId
        val h5appguid = this.h5appguid
        val extraParams = this.extraParams
        val assetShortPath = this.assetShortPath
        val homeTabList = this.homeTabList


        //pageUrl 可能含有不可见的 BOM 字符，需先去除
        if (pageUrl?.replace("\uFEFF", "")?.startsWith("ecli://") == true
        ) {
            var context: Context? = null
            // Only Fragment, Activity, Service and View owners yield a context. A detached
            // Fragment or any other owner leaves it null, so no dialog appears, but route() still
            // returns.
            when (_lifecycleOwner) {
                is Fragment -> {
                    context = _lifecycleOwner.context
                }
                is Activity -> {
                    context = _lifecycleOwner
                }
                is Service -> {
                    context = _lifecycleOwner
                }
                is View -> {
                    context = _lifecycleOwner.context
                }
                else -> {
                }
            }
            val suffix = pageUrl.substringAfterLast("?ideid=", "")
            Timber.tag("EC_Socket").v(EpointLogger.create("suffix: $suffix"))
            if (context != null && suffix.isNotEmpty()) {
                // Confirming passes the pageUrl property to ECSocketManager.tryConnect; cancelling
                // only dismisses the dialog.
                ECDialog(context)
                    .title(context.getString(R.string.ec_debug_mode))
                    .content(
                        context.getString(R.string.ec_debug_mode_desc_prefix) + suffix +
                                context.getString(R.string.ec_debug_mode_desc_suffix)
                    )
                    .left(
                        context.getString(R.string.ec_confirm),
                        { ECSocketManager.tryConnect(this.pageUrl) })
                    .right(
                        context.getString(R.string.ec_cancel),
                        { it.dismiss() })
                    .show()
            }
            return
        }

        // The URL is handed over and nothing is opened; if no listener was set, the call just
        // returns.
        if (forceLoad.not() && pageUrl.isNullOrEmpty().not() && ECHelper.isApplet(pageUrl).not()) {
            siftedListener?.invoke(pageUrl!!)
            return
        }

        var _activity: Activity? = null
        // Only an Activity, a Fragment's host, or an ECWeexCardView whose context is an Activity
        // gives a value here. A Fragment without a host yields null.
        when (_lifecycleOwner) {
            is Activity -> _activity = _lifecycleOwner
            is Fragment -> _activity = _lifecycleOwner.activity
            is ECWeexCardView -> {
                val context = _lifecycleOwner.context
                if (context is Activity) {
                    _activity = context
                }
            }
            else -> {
            }
        }
        // Falling back to the application context is why FLAG_ACTIVITY_NEW_TASK is added below,
        // since starting an activity from a non-Activity context requires it. In that case no
        // transition override is applied.
        val context = _activity ?: EpointUtil.getApplication()

        //加载普通原生
        val intent = Intent(context, ECWebActivity::class.java)

        //打开URL
        if (pageUrl.isNullOrEmpty().not()) {
            intent.putExtra("pageUrl", pageUrl)
        }
        //取应用Id
        if (appId.isNullOrEmpty().not()) {
            intent.putExtra("appId", appId)
        }

        if (h5appguid.isNullOrEmpty().not()) {
            intent.putExtra("applicationguid", h5appguid)
        }


        //extras
        if (extraParams.isNullOrEmpty().not()) {
            // Only Number, String and Boolean values are copied; null and other types are dropped.
            // Extras are put after pageUrl, appId and applicationguid, so a key with one of those
            // names replaces them. The later "assetPath", "isECHome" and "homeList" in turn
            // replace any extras with those names.
            extraParams?.keys?.forEach { key ->
                when (val value = extraParams?.get(key)) {
                    is Number -> intent.putExtra(key, value)
                    is String -> intent.putExtra(key, value)
                    is Boolean -> intent.putExtra(key, value)
                    else -> {

                    }
                }
            }
        }

        //本地工作台
        if (assetShortPath.isNullOrEmpty().not()) {
            intent.putExtra("assetPath", assetShortPath)
        }

        //首頁用

        if (homeTabList.isNullOrEmpty().not()) {
            intent.putExtra("isECHome", "1")
            intent.putExtra("homeList", Gson().toJson(homeTabList))
        }
        if (_activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        //是否启用新窗口页面存活能力
        if (EpointUtil.getApplication().getString(R.string.ec_alive_enable) == "1") {
            if (appId.isNullOrEmpty().not() || ECHelper.isApplet(pageUrl)) {
                // 根据AppID拿到目标页面
                val triple = ECProcessManager.dispatchAlivePath(appId, pageUrl)
                if (triple.third) {
                    //检查后台是否已有相同的页面
                    val manager = EpointUtil.getApplication()
                        .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    // Each task's base intent class name is compared with the target class. The
                    // first match is moved to the front, and route() returns before any transition
                    // override.
                    val appTasks = manager.appTasks
                    for (task in appTasks) {
                        val componentName = task.taskInfo.baseIntent.component
                        if (componentName?.className == triple.second.name) {
                            //检查到当前 task 为目标
                            task.moveToFront()
                            return
                        }
                    }
                } else {
                    //后台无页面
                    val intent = Intent(context, triple.second).apply {
                        // 以新文档方式打开
                        addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                        // 允许多个任务栈并存
                        addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                        //地址
                        if (pageUrl.isNullOrEmpty().not()) {
                            putExtra("pageUrl", pageUrl)
                        }
                        //取应用Id
                        if (appId.isNullOrEmpty().not()) {
                            putExtra("appId", appId)
                        }
                        //本地工作台
                        if (assetShortPath.isNullOrEmpty().not()) {
                            putExtra("assetPath", assetShortPath)
                        }
                        //首頁用
                        if (homeTabList.isNullOrEmpty().not()) {
                            putExtra("isECHome", "1")
                            putExtra("homeList", Gson().toJson(homeTabList))
                        }
                        if (_activity == null) {
                            //使用 context 需要添加 FLAG_ACTIVITY_NEW_TASK （别使用 FLAG_ACTIVITY_CLEAR_TOP ）
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                    }
                    // The shadowed intent targets the class from the triple in its own document
                    // task. It carries pageUrl, appId, assetPath and the home list, but neither
                    // applicationguid nor the extra parameters.
                    context.startActivity(intent)
                }
            } else {
                // WEB
                context.startActivity(intent)
            }
        } else {
            // WEB
            context.startActivity(intent)
        }

        //按需控制动画
        when (openStyle) {
            // SLIDE_SLIP overwrites the values from withCustomAnim. DEFAULT without them sets -1 so
            // the check below skips the override and the system transition is used.
            OpenStyle.DEFAULT -> {
                if (!customAnim) enterAnim = -1
            }
            OpenStyle.SLIDE_SLIP -> {
                enterAnim = R.anim.base_slide_in_from_right
                exitAnim = R.anim.base_slide_out_to_left
            }
        }
        //采用自定义转场动画 并且采取了非 *Compat 的方法
        if (enterAnim > 0 && exitAnim > 0 && _activity != null) {
            _activity.overridePendingTransition(enterAnim, exitAnim)
        }
    }
}
