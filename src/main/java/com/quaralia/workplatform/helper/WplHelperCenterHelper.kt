/*
 * Runs the newer help-center features. They are enabled only when the helpcenter_disable string
 * resource equals "0". In that case start begins screenshot listening and fetches the system
 * maintenance notices. The response is kept in `maintenanceList` for other code to read.
 */
package com.quaralia.workplatform.helper

import android.text.TextUtils

import androidx.lifecycle.LifecycleOwner

import com.quaralia.app.R
import com.quaralia.core.rxjava.interceptor.Transformer
import com.quaralia.core.util.EpointUtil
import com.quaralia.epointscreenshot.util.ScreenShotListenManager
import com.quaralia.workplatform.data.restapi.api.MaintenanceApiCall
import com.quaralia.workplatform.data.restapi.domain.WplMaintenanceBean
import com.quaralia.workplatform.util.WplLifecycleUtil
import com.google.gson.Gson

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

object WplHelperCenterHelper {
    fun enableNew(): Boolean {
        return TextUtils.equals(EpointUtil.getApplication().getString(R.string.helpcenter_disable), "0")
    }

    fun start(lifecycleOwner: LifecycleOwner) {
        if (enableNew()) {
            //注册截屏监听
            ScreenShotListenManager.instance.startListen()
            //获取维护通知列表
            getMaintenanceNoticeList(lifecycleOwner)
        }
    }

    /**
     * 获取系统维护公告列表
     */
    fun getMaintenanceNoticeList(lifecycleOwner: LifecycleOwner) {
        // With no help-center REST URL configured, the request is skipped and `maintenanceList`
        // keeps its previous value.
        if (WplRestApiUrlHelper.getHelpCenterRestUrl().isBlank()) {
            return
        }
        // The request is sent only when the lifecycle owner resolves to an activity with a
        // fragment manager. Any other owner skips it silently.
        WplLifecycleUtil.getActivity(lifecycleOwner)?.supportFragmentManager?.run {
            MaintenanceApiCall.getAllNotice(0, 10, 0)
                ?.compose(Transformer.switchSchedulers())
                ?.subscribe(object : Observer<Array<WplMaintenanceBean>> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(t: Array<WplMaintenanceBean>) {
                        // Each response replaces the whole array. Errors are ignored, so the last
                        // successful list stays in place.
                        maintenanceList = t
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}
                })
        }
    }

    val gson = Gson()

    /**
     * 正在维护的系统列表
     */
    var maintenanceList: Array<WplMaintenanceBean>? = null
}
