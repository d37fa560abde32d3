package com.quaralia.ec.business.businessapi

import androidx.lifecycle.LifecycleOwner

import com.quaralia.core.util.EpointUtil
import com.quaralia.ec.api.ECAppletUIApi
import com.quaralia.ec.business.R
import com.quaralia.ec.business.util.ECSnackBarUtil
import com.quaralia.ec.core.bridge.helpers.invokeSuccess
import com.google.gson.JsonObject

/**
 * 控件相关方法API，基于工作流业务对控件相关方法进行扩展
 * APP类型的模板页面，可以使用该API继承本系统API
 * 示例如下：
 *
 *
 *
 *
 * class MyUIApi : ECBusinessUIApi() {
 *
 * **@IECWrapperAnnotation**(namespace = "ui", value = ["selectTest"])
 * fun selectTest(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ECJsCallback?) {
 * ToastUtil.toast(lifecycleOwner.requireContext(),"就地选择成功")
 * }
 *
 * }
 *
 *
 *
 *
 */
open class ECBusinessUIApi : ECAppletUIApi() {

    /**
     * 描述：弹窗并且触发事件
     * @param {String} message 提示信息
     * @param {String} position 显示位置 top=显示在顶部 center=显示在中间 defualt=显示在底部
     * @param {Number} duration 提示停留多少毫秒，默认1000
     * @param {String} buttonName 按钮名称
     * @param {Number} iconType 图标
     * example:
     * ```
     * import bridge from '@/epoint/bridge/bridge';
     * bridge.invoke('ui','toastAndEvent',{
     *     message: 'hello word',
     *     duration:1500,
     *     position:'top',
     * 	   buttonName:'点我一下',
     * 	   iconType:0 //0.提示错误的图标；1.提示成功的图标;2.消息的图标
     * },(res) => {
     *
     * })
     * ```
     */
    open fun toastAndEvent(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {

        val message = params?.get("message")?.asString
        val duration = params?.get("duration")?.asInt ?: 1000
        val buttonName = params?.get("buttonName")?.asString
        val position = params?.get("position")?.asString
        val imageId = params?.get("iconType")?.asInt ?: 0

        // 0=底部 1=中间 2=顶部
        var location = 0;

        when (position) {
            "top" -> location = 2;
            "center" -> location = 1
        }

        ECSnackBarUtil.showSnackBar(
            lifecycleOwner, message,buttonName,duration,location,imageId,
            { callback?.invokeSuccess() }
        )
    }

    /**
     * 选择功能
     * example:
     * ```
     * import bridge from '@/epoint/bridge/bridge';
     * bridge.invoke('ui','select',{
     *     type: 'pulltext',
     *     title: '选择',
     *     minSelectedNum:1,
     *     maxSelectedNum:10,
     *     data: [
     *                 { label: '选项' },
     *                 { label: '选项1' },
     *                 { label: '选项2' },
     *                 { label: '选项3' },
     *                 { label: '选项4' },
     *                 { label: '选项5' },
     *                 { label: '选项6' },
     *                 { label: '选项7' },
     *     ],
     * },(res) => {
     *
     * })
     *
     *  2.  bridge.invoke('ui','select',{
     *      type: 'pulltext',
     *      title: '选择',
     *      minSelectedNum:1,
     *      maxSelectedNum:3,
     *      initselectedindex:0,        //初始选中项
     *      data: [
     *          { label: '选项' },
     *          { label: '选项1' },
     *          { label: '选项2' },
     *          { label: '选项3' },
     *          { label: '选项4' },
     *          { label: '选项5' },
     *          { label: '选项6' },
     *          { label: '选项7' },
     *        ],
     *      enableSearch:"1",//显示搜索框
     *      enableSearchCase:"0"//搜索框不区分大小写
     *     },(res) => {
     *     })
     *
     * 支持同时调用remove接口，实现移除弹窗或预览功能
     *
     * ```
     *
     */
    override fun select(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val title = params?.get("title")?.asString.orEmpty()
        val isMultiSelect = params?.get("isMultiSelect")?.asString
        if (isMultiSelect == "1") {
            params?.addProperty("title", title + EpointUtil.getApplication().getString(R.string.ec_multi_select))
        } else {
            params?.addProperty("title", title + EpointUtil.getApplication().getString(R.string.ec_single_select))
        }
        super.select(lifecycleOwner, params, callback)
    }

}
