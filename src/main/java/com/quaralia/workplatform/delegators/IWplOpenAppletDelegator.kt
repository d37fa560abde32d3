package com.quaralia.workplatform.delegators

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

/**
 * Describe：WPL模块业务-跳转代理接口
 *
 * 把 中间截断跳转跳转+开放参数的功能 转为跳转ECRouter路由的方式
 *
 */
interface IWplOpenAppletDelegator {

    /** 根据页面url返回小程序Fragment **/
    fun getAppletFragment(pageUrl: String, tabGuid: String): Fragment

    //获取H5页面
    fun getH5Fragment(pageUrl: String, applicationguid: String): Fragment

    /**
     * 打开应用链接
     */
    fun openUrl(lifecycleOwner: LifecycleOwner, url: String)

    /**
     * 打开小程序或H5应用
     * @param url  h5://appid
     */
    fun openApplet(lifecycleOwner: LifecycleOwner, url: String)

    /**
     * 打开小程序或H5页面
     * @param url  h5://appid/index.html#/target?extraParams=1
     */
    fun openApplet(lifecycleOwner: LifecycleOwner, url: String, isCurrentTask: Boolean)


    /**
     * 开放参数打开小程序或H5指定页
     * @param url  h5://appid
     * @param path #/target
     * @param uriExtraData extraParams=1
     */
    fun openApplet(lifecycleOwner: LifecycleOwner, url: String, path: String, uriExtraData: String, isCurrentTask: Boolean)


    /**
     * 打开小程序或H5页面
     * @param url  h5://appid
     * @param extraMap  目标页面url额外参数
     */
    fun openApplet(lifecycleOwner: LifecycleOwner, url: String, extraMap: Map<String, *>?)


    /**
     * 根据appId打开对应类型的应用
     * @param   appId           应用id
     * @param   isCurrentTask   是否在当前任务中打开
     */
    fun openAppletWithAppId(lifecycleOwner: LifecycleOwner, appId: String,  isCurrentTask: Boolean)

    /**
     * 根据appId打开小程序
     * @param appId 应用id
     * @param uriExtraData 参数
     * @param isCurrentTask 是否在当前任务中打开
     */
    fun openAppletWithAppId(lifecycleOwner: LifecycleOwner, appId: String, uriExtraData: String,  isCurrentTask: Boolean)

    /**
     * 打开小程序应用详情页
     * @param uriExtraData 参数
     * @param isCurrentTask 是否在当前任务中打开
     */
    fun openAppCenterDetail(lifecycleOwner: LifecycleOwner,uriExtraData:String,isCurrentTask: Boolean)

    /**
     * 打开小程序应用列表页
     * @param uriExtraData 参数
     * @param isCurrentTask 是否在当前任务中打开
     */
    fun openAppCenterList(lifecycleOwner: LifecycleOwner,uriExtraData:String,isCurrentTask: Boolean)


    /**
     * 打开H5应用
     * @param   pageUrl   页面地址
     * @param   map       开放参数(传递值)
     * @param   applicationGuid  应用GUID
     */
    fun openH5Application(lifecycleOwner: LifecycleOwner, pageUrl: String, map: Map<String, *>?, applicationGuid: String)

    /**
     * 打开H5页面
     * @param pageUrl  h5地址
     * @param map  开放参数(传递值)
     */
    fun openH5Page(lifecycleOwner: LifecycleOwner, pageUrl: String, map: Map<String, String>?)

}
