/*
 * Turns bridge calls into native UI (toasts, dialogs, pickers, a popup menu, watermarks,
 * pull-to-refresh) and reports the outcome through invokeSuccess or invokeFail on the optional
 * callback. Most methods first derive a Context from the LifecycleOwner, accepting a Fragment, an
 * Activity or an ECWeexCardView, and treat other owners as unbound. List-style dialogs answer with
 * a "which" index, where -1 means cancelled, and the pickers answer with a formatted string. Two
 * pieces of state are shared across calls: waitingDialogRef lets showWaiting reuse one loading
 * dialog and closeWaiting dismiss it, and callbackPool holds callbacks parked by selectMulti. For
 * selectMulti the page must observe eventLiveData, show the dialog itself, and then answer through
 * callEvent with the port it received.
 */
package com.quaralia.ec.api

import android.app.Activity
import android.os.Build
import android.util.TypedValue
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.core.util.EpointUtil.getApplication
import com.quaralia.core.util.common.DateUtil
import com.quaralia.core.util.device.DensityUtil
import com.quaralia.ec.R
import com.quaralia.ec.core.bridge.helpers.invokeFail
import com.quaralia.ec.core.bridge.helpers.invokeSuccess
import com.quaralia.ec.ecapi.annotation.IECApi
import com.quaralia.ec.ui.widget.dialog.factory.ECDialog
import com.quaralia.ec.ui.widget.dialog.factory.ECDialogFactory
import com.quaralia.ec.ui.widget.dialog.factory.ECLoadingDialog
import com.quaralia.ec.ui.widget.popup.ECArcPopup
import com.quaralia.ec.ui.widget.popup.ECPopMenuAdapter
import com.quaralia.ec.ui.widget.popup.PopMenuBean
import com.quaralia.ec.ui.widget.time.TimePickerBuilder
import com.quaralia.ec.ui.widget.toast.ECToastUtil
import com.quaralia.ec.ui.widget.view.ECRegexEditText
import com.quaralia.ec.ui.widget.view.WaterMark
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ec.weex.ECWeexCardView
import com.quaralia.platform.log.LogCreator
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import timber.log.Timber
import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Open so that a subclass can override select, which is the only member declared open; all the
 * other methods keep the same owner, params and callback signature.
 */
open class ECAppletUIApi : IECApi {

    /**
     * Event codes that go in the first slot of the Pair posted to eventLiveData, so an observer
     * can tell which request the payload belongs to.
     */
    companion object {
        /**
         * 多选框，由页面代理弹出
         */
        const val EVENT_SELECT_MULTI = 1
    }

    // 事件下发的数据
    val eventLiveData = SingleLiveData<Pair<Int, JsonObject?>>()

    // 回调方法池
    private val callbackPool = hashMapOf<String, (JsonObject) -> Unit>()

    // 记录 waiting dialog
    var waitingDialogRef: WeakReference<ECLoadingDialog?> = WeakReference(null)

    /**
     * Sets a WaterMark drawable, built from params.title, as the foreground of the page's view, so
     * the mark draws over the content.
     */
    fun addWaterMark(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // A missing title becomes empty, which sends the call to the failure branch below.
        val title = params?.get("title")?.asString ?: ""
        // View.setForeground is only available from API 23, so older devices always fall through
        // to the failure report.
        if (title.isNotEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            when (lifecycleOwner) {
                is ECWebFragment -> {
                    // On a web fragment the mark is put on wvContainer rather than on the
                    // fragment's root view.
                    lifecycleOwner.wvContainer.foreground = WaterMark(title)
                    callback?.invokeSuccess()
                    // Returning here keeps a successful call from also reaching the failure report
                    // at the end.
                    return
                }
                is ECWeexCardView -> {
                    lifecycleOwner.foreground = WaterMark(title)
                    callback?.invokeSuccess()
                    return
                }
            }
        }
        // The same not-bound message covers three cases: an empty title, an API level below M, and
        // an owner that is neither an ECWebFragment nor an ECWeexCardView.
        callback?.invokeFail(getApplication().getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
    }

    /**
     * 移除水印，水印通过addWaterMark添加
     */
    fun removeWaterMark(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Setting the foreground to null clears any foreground drawable on that view, not only one
        // that addWaterMark set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            when (lifecycleOwner) {
                is ECWebFragment -> {
                    lifecycleOwner.wvContainer.foreground = null
                    callback?.invokeSuccess()
                    return
                }
                is ECWeexCardView -> {
                    lifecycleOwner.foreground = null
                    callback?.invokeSuccess()
                    return
                }
            }
        }
        // Reached before M, or for owners other than the two view types, with the same message as
        // addWaterMark.
        callback?.invokeFail(getApplication().getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
    }

    /**
     * 创建吐司
     */
    fun toast(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // With null params no toast is shown, but the success at the end still fires.
        params?.run {
            if (this@run.has("message")) {
                // A message key holding JSON null is shown as an empty string. Without the key
                // no toast is shown.
                val message = this@run["message"]?.run { if (isJsonNull) "" else asString }
                // Position is passed through as given and is null when absent; ECToastUtil decides
                // what null means.
                val position = this@run["position"]?.asInt
                // When h5UI is true nothing is shown natively, yet the caller still gets success.
                val h5UI = this@run["h5UI"]?.asBoolean ?: false
                if (!h5UI) {
                    ECToastUtil.toastShort(message, position)
                }
            }
        }
        // Success is reported in every case, including a missing message key or null params.
        callback?.invokeSuccess()
    }

    /**
     * 弹出调试信息弹窗，可发送或复制
     * @debugInfo 调试信息
     */
    fun showDebugDialog(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Fragment.context is null while the fragment is detached, which also leads to the failure
        // path. The trailing ?: Unit gives the early return a value even when callback is null.
        val context = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        } ?: return callback?.invokeFail(getApplication().getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            ?: Unit
        // Params and debugInfo are required here. The same text is the dialog body, is passed to
        // DebugSendAction on the left button and to DebugCopyAction on the right one.
        params!!["debugInfo"].asString.run {
            ECDialog(context)
                .content(this)
                .left(getApplication().getString(R.string.ec_send), DebugSendAction(this, context, callback))
                .right(getApplication().getString(R.string.ec_copy), DebugCopyAction(context, this, callback))
                .show()
        }
    }

    /**
     * 弹出模态弹窗，支持一个按钮、两个按钮
     */
    fun confirm(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Resolves the Context the same way as showDebugDialog and fails with the not-bound
        // message when none is found.
        val context = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        } ?: return callback?.invokeFail(getApplication().getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            ?: Unit
        // 标题
        val title = params?.get("title")?.asString ?: ""
        // 内容
        val msg = params?.get("message")?.asString ?: ""
        // 按钮标题
        val buttonLabels = params?.getAsJsonArray("buttonLabels")
        // This is null when buttonLabels is absent, so it matches neither branch below.
        val buttonSize = buttonLabels?.size()

        // A dialog is built only for exactly one or two labels. A missing array, or zero or three
        // or more labels, shows nothing and never calls the callback.
        if (buttonSize == 1) {
            // The dialog stays cancelable unless cancelable is exactly the string "0"; a missing
            // key keeps it cancelable.
            val dialog = ECDialog(context)
                .title(title)
                .content(msg)
                .cancelable("0" != params?.get("cancelable")?.asString)
            // With one label the single button goes on the right, tied to ConfirmSingleAction. The
            // ec_confirm text is used only when the element lookup yields null.
            dialog.right(
                buttonLabels?.get(0)?.asString ?: getApplication().getString(R.string.ec_confirm),
                ConfirmSingleAction(callback)
            )
                .show()
        } else if (buttonSize == 2) {
            val dialog = ECDialog(context)
                .title(title)
                .content(msg)
                .cancelable("0" != params?.get("cancelable")?.asString)
            // With two labels the first becomes the left button (ConfirmCancelAction) and the
            // second the right button (ConfirmOkAction).
            dialog.left(buttonLabels?.get(0)?.asString ?: getApplication().getString(R.string.ec_cancel), ConfirmCancelAction(callback))
                .right(buttonLabels?.get(1)?.asString ?: getApplication().getString(R.string.ec_confirm), ConfirmOkAction(callback))
                .show()
        }
    }

    /**
     * 弹出带输入框的弹窗
     */
    fun prompt(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // The Context is computed here but only checked after all params have been read.
        val context = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        }
        val title = params?.get("title")?.asString ?: ""
        val hint = params?.get("hint")?.asString ?: ""
        val text = params?.get("text")?.asString ?: ""
        // Same rule as confirm: only "0" makes the dialog non-cancelable.
        val cancelable = "0" != params?.get("cancelable")?.asString
        // lines limits how many rows the input shows and defaults to a single line.
        val lines = params?.get("lines")?.asInt ?: 1
        // The default -1 means no length limit, because the watcher below is added only for values
        // above zero.
        val maxLength = params?.get("maxLength")?.asInt ?: -1
        val buttonLabels = params?.getAsJsonArray("buttonLabels")

        // 无法获取 context
        if (context == null) {
            callback?.invokeFail(getApplication().getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            return
        }
        // 输入框设置
        val et = ECRegexEditText(context).apply {
            // An empty or missing hint is replaced by the localized "please enter" text.
            if (hint.isEmpty()) {
                this@apply.hint = getApplication().getString(R.string.ec_please_enter)
            } else {
                this@apply.hint = hint
            }
            if (text.isNotEmpty()) {
                this@apply.setText(text)
            }
            // The input field gets a fixed look: the dialog input background, 16sp text and 10dp
            // by 5dp padding converted to pixels.
            background = ContextCompat.getDrawable(context, R.drawable.ec_dialog_input_bg)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setPadding(
                DensityUtil.dp2px(10f),
                DensityUtil.dp2px(5f),
                DensityUtil.dp2px(10f),
                DensityUtil.dp2px(5f)
            )
            // setMaxLines caps the visible rows at lines; it does not limit how much text can be
            // entered.
            setMaxLines(lines)
            if (maxLength > 0) {
                // For example, maxLength 20 adds a MaxLengthWatcher(20). A value of 0 or -1 adds
                // no watcher.
                addTextChangedListener(MaxLengthWatcher(maxLength))
            }
        }

        // 构建弹窗
        val dialog = ECDialog(context)
            .title(title)
            .view(et)
            .watchInputForRight(et)
        // The cancelable flag is applied after the builder calls, directly on the dialog.
        dialog.setCancelable(cancelable)

        // 添加监听方法
        val firstAction = PromptFirstAction(callback, et)
        // Both actions are created from the same callback and input field, even when the matching
        // button is never added.
        val secondAction = PromptSecondAction(callback, et)
        // 按钮标题，最多支持2个按钮
        // 两个按钮时：第一个为左侧按钮，第二个为右侧按钮
        if (buttonLabels != null && buttonLabels.size() > 0) {
            // The first label always becomes the left button, even when it is the only one.
            if (buttonLabels[0] != null) {
                dialog.left(buttonLabels[0].asString, firstAction)
            }
            // Labels after the second are ignored. With no labels, no left or right button is
            // added here.
            if (buttonLabels.size() > 1) {
                if (buttonLabels[1] != null) {
                    dialog.right(buttonLabels[1].asString, secondAction)
                }
            }
        }
        // The dialog is shown in every case once a Context exists; results reach the callback only
        // through the button actions.
        dialog.show()
    }

    /**
     * 弹出等待框，有菊花转
     */
    fun showWaiting(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Resolves the Context the same way as the other dialogs, but there is no null check
        // before it is used.
        val context = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        }
        val message = params?.get("message")?.asString ?: ""
        // padlock defaults to true and is passed straight to setCancelable.
        val padlock = params?.get("padlock")?.asBoolean ?: true
        // A new dialog is built only when the weak reference is empty, either because none was
        // created yet or because it has been collected. Otherwise the existing dialog is shown
        // again and the new message and padlock are not applied.
        if (waitingDialogRef.get() == null) {
            // FLAG_ALT_FOCUSABLE_IM is added to the window, which changes how it interacts with
            // the soft keyboard.
            waitingDialogRef = WeakReference(ECLoadingDialog(context).setMessage(message)).apply {
                this.get()?.setCancelable(padlock)
                this.get()?.window?.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            }
            waitingDialogRef.get()?.show()
        } else {
            waitingDialogRef.get()?.show()
        }
        // Success is reported right after show and does not wait for the dialog to appear.
        callback?.invokeSuccess()
    }

    /**
     * 关闭等待框
     */
    fun closeWaiting(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Dismissing does not clear waitingDialogRef, so a later showWaiting re-shows this same
        // dialog while it is still referenced.
        waitingDialogRef.get()?.dismiss()
        callback?.invokeSuccess()
    }

    /**
     * 多选：the page's delegator shows the multi-select of [select] (it has the page at hand) and the chosen
     * "which" comes back through [callEvent] under the port kept here.
     */
    fun selectMulti(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Missing params, a missing items array or an empty one all fail before anything is
        // stored.
        if ((params?.getAsJsonArray("items")?.size() ?: 0) == 0) {
            callback?.invokeFail(getApplication().getString(R.string.ec_error_params_not_correct))
            return
        }
        // A random UUID is the key that ties the later callEvent answer back to this callback.
        val port = UUID.randomUUID().toString()
        // With no callback nothing is stored, but the event is still posted.
        callback?.let { callbackPool[port] = it }
        // deepCopy keeps the added port and isMultiSelect keys out of the caller's params.
        // isMultiSelect "1" makes a later select call take its multi-select branch.
        eventLiveData.postValue(EVENT_SELECT_MULTI to params!!.deepCopy().apply {
            addProperty("port", port)
            addProperty("isMultiSelect", "1")
        })
    }

    /**
     * 弹出模式选择对话框
     */
    open fun select(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Same Context resolution as the other dialogs, with the not-bound failure.
        val context = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        } ?: return callback?.invokeFail(getApplication().getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            ?: Unit

        // 抬头
        val title = params?.get("title")?.asString ?: ""
        // 是否可以多选
        val isMultiSelect = params?.get("isMultiSelect")?.asString ?: "0"
        // 是否可以全选
        val isShowSelectAll = params?.get("isShowSelectAll")?.asString ?: "0"
        // 条目
        val items = params?.get("items")?.asJsonArray
        // 已经选择的项目
        val choiceState = params?.get("choiceState")?.asJsonArray
        // Indices that start checked in the multi-select dialog, filled from choiceState.
        val checkedItems = mutableListOf<Int>()
        // Both missing and empty items fail before any dialog is built.
        if (items == null || items.size() == 0) {
            callback?.invokeFail(getApplication().getString(R.string.ec_error_params_not_correct))
            return
        }
        // 选择项以列表还是网格的形式展示
        val type = params?.get("type")?.asString
        // 列数
        val columns = params?.get("columns")?.asInt ?: 2
        // 是否可取消
        val isCancelable = "0" != params?.get("cancelable")?.asString
        // Multi-select always uses a list, so type and columns only matter for single select.
        val layoutManager = if (isMultiSelect == "1") {
            // 多选
            LinearLayoutManager(context)
        } else {
            // A grid needs type "1" and at least two columns. For example, type "1" with columns 1
            // still gets a list.
            if (type == "1" && columns >= 2) {
                GridLayoutManager(context, columns)
            } else {
                // 默认就是列表
                LinearLayoutManager(context)
            }
        }
        // With select-all on, its label sits at index 0 and the items shift down by one. For
        // example, items [a, b] become [All, a, b].
        val itemStr = JsonArray().apply {
            if (isShowSelectAll == "1") {
                add(getApplication().getString(R.string.ec_all_select))
            }
            addAll(items)
            // choiceState positions are used as they are, without the select-all shift. For
            // example, ["0", "1"] gives checkedItems [1].
            choiceState?.run {
                if (this.size() > 0) {
                    //解析原始状态数据，0为未选中，1为已选中
                    this.forEachIndexed { index, jsonElement ->
                        try {
                            // Only the exact string "1" marks an item as checked; any other value
                            // leaves it unchecked.
                            if (jsonElement.asString == "1") {
                                checkedItems.add(index)
                            }
                        } catch (e: Exception) {
                            // Elements that have no string value are logged and skipped; the other
                            // indices are kept.
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        // Multi-select passes the converted itemStr, which may include the select-all label. The
        // switch and confirm listeners get isShowSelectAll, the cancel button gets
        // SelectNoOpListener, and only SelectConfirmListener receives the callback.
        if (isMultiSelect == "1") {
            ECDialogFactory
                .createMultiSelect(
                    context,
                    title,
                    parseStringJson(itemStr),
                    checkedItems,
                    null,
                    SelectAllSwitchListener(isShowSelectAll),
                    getApplication().getString(R.string.ec_cancel),
                    SelectNoOpListener,
                    getApplication().getString(R.string.ec_confirm),
                    SelectConfirmListener(isShowSelectAll, callback)
                )
                .apply {
                    setCancelable(isCancelable)
                    show()
                }
        } else {
            // Single select uses the raw items without the select-all entry and the chosen
            // layoutManager. It reports the clicked position, or -1 on cancel.
            ECDialogFactory.createSelectList(
                context,
                title,
                layoutManager,
                items?.map { it.asString },
                { _, _, position ->
                    callback?.invokeSuccess(JsonObject().apply { addProperty("which", position) })
                },
                {
                    // 取消
                    callback?.invokeSuccess(JsonObject().apply { addProperty("which", -1) })
                }
            )
                .apply {
                    // The cancelable flag is applied before show so it is in place when the dialog
                    // opens.
                    setCancelable(isCancelable)
                    show()
                }
        }
    }

    /**
     * 底部出现Action Sheet弹窗
     */
    fun actionSheet(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Same Context resolution as the other dialogs, with the not-bound failure.
        val context = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        } ?: return callback?.invokeFail(getApplication().getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            ?: Unit
        // The items array is required and must not be empty.
        val items = params?.getAsJsonArray("items")
        if (items == null || items.size() == 0) {
            callback?.invokeFail(getApplication().getString(R.string.ec_error_params_not_correct))
            return
        }
        // The bottom list reports the tapped position as "which", or -1 through the second
        // listener.
        ECDialogFactory
            .createBottomList(
                context,
                items.map { it.asString },
                { _, _, position -> callback?.invokeSuccess(JsonObject().apply { addProperty("which", position) }) },
                { callback?.invokeSuccess(JsonObject().apply { addProperty("which", -1) }) }
            )
            .show()
    }

    /**
     * 弹出 popView
     */
    fun popWindow(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Only a web fragment works here, because the popup is anchored to that fragment's toolbar
        // right container.
        if (lifecycleOwner !is ECWebFragment) {
            callback?.invokeFail(getApplication().getString(R.string.ec_error_actor_not_bound_with_fragment_or_activity))
            return
        }
        val titleItems = params?.getAsJsonArray("titleItems")
        val iconItems = params?.getAsJsonArray("iconItems")
        if (titleItems == null || iconItems == null) {
            callback?.invokeFail(getApplication().getString(R.string.ec_error_params_not_correct))
            return
        }
        // The titles and icons are parsed with the fragment's viewModel, not with this class's
        // parseStringJson.
        val titles = lifecycleOwner.viewModel.parseStringJson(titleItems)
        val iconList = lifecycleOwner.viewModel.parseStringJson(iconItems)
        val menuList = mutableListOf<PopMenuBean>()
        // The menu is filled only when both lists have the same size; otherwise an empty menu is
        // still shown. For example, 3 titles and 2 icons give no entries.
        if (titles?.size == iconList?.size) {
            if (titles != null && titles.isNotEmpty()) {
                // Each menu entry pairs the title and the icon at the same index.
                titles.forEachIndexed { index, title ->
                    val popMenuBean = PopMenuBean(title, iconList!![index])
                    menuList.add(popMenuBean)
                }
            }
        }
        // The variable is declared before build so the click listener can capture it and dismiss
        // the popup it belongs to.
        var popWindow: ECArcPopup? = null
        popWindow = ECArcPopup.Builder(lifecycleOwner.requireContext(), lifecycleOwner.toolbarHelper.toolbarBinding.rightContainer)
            .withMenuList(0, 0, ECPopMenuAdapter(menuList).apply {
                // A tap reports the position as "which" and then dismisses the popup.
                setOnItemClickListener { _, _, position ->
                    callback?.invokeSuccess(JsonObject().apply { addProperty("which", position) })
                    popWindow?.dismiss()
                }
            })
            .build()
        // The popup shows at once, with no success callback; the caller hears back only when an
        // item is tapped.
        popWindow?.show()
    }

    /**
     * 开启下拉刷新，刷新时触发 OnSwipeRefresh 事件
     */
    fun pullToRefreshEnable(lifecycleOwner: LifecycleOwner, port: String?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Other owner types are ignored and the callback is never called.
        if (lifecycleOwner is ECWebFragment) {
            // The callback is registered with the fragment's event API under the given port and
            // the key "OnSwipeRefresh". The refresh listener below fires that event by key through
            // the delegator, not through this class's callEvent.
            lifecycleOwner.apiEventDelegator?.eventApi?.registerEvent(
                lifecycleOwner,
                port,
                JsonObject().apply {
                    addProperty("port", port)
                    addProperty("key", "OnSwipeRefresh")
                },
                callback
            )
            // Refresh is switched on first; every pull then calls callEvent on the delegator.
            lifecycleOwner.rootBinding.srlRefresh.setEnableRefresh(true)
            lifecycleOwner.rootBinding.srlRefresh.setOnRefreshListener {
                lifecycleOwner.apiEventDelegator?.callEvent("OnSwipeRefresh")
            }
        }
    }

    /**
     * 结束下拉刷新
     */
    fun pullToRefreshStop(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Only a web fragment ends the refresh and gets success. Other owners get no callback at
        // all.
        if (lifecycleOwner is ECWebFragment) {
            lifecycleOwner.rootBinding.srlRefresh.finishRefresh(true)
            callback?.invokeSuccess()
        }
    }

    /**
     * 日期选择
     *
     * @param lifecycleOwner
     * @param params
     * @param callback
     */
    fun pickDate(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Unlike the dialogs, a missing Context here reports the params-not-correct message.
        val context = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        } ?: return callback?.invokeFail(getApplication().getString(R.string.ec_error_params_not_correct))
            ?: Unit
        val title = params?.get("title")?.asString ?: ""
        val datetime = params?.get("datetime")?.asString
        // The chosen date is returned under "date" in yyyy-MM-dd form through
        // DateUtil.convertDate.
        val pvTime = TimePickerBuilder(
            context,
            { date, v ->
                callback?.invokeSuccess(JsonObject().apply { addProperty("date", DateUtil.convertDate(date, "yyyy-MM-dd")) })
            }
        )
            .setTitleText(title)
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setItemVisibleCount(5)
            .setLineSpacingMultiplier(3f)
            .isAlphaGradient(true)
        // An absent or empty datetime leaves the picker on its default date.
        if (!datetime.isNullOrEmpty()) {
            try {
                val selectCalendar = Calendar.getInstance().apply {
                    // The parse uses the device locale. A string that does not start with
                    // yyyy-MM-dd throws, the error is logged by the catch, and the picker keeps
                    // its default.
                    time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(datetime)
                }
                pvTime.setDate(selectCalendar)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        // The picker is built and shown even when parsing failed.
        pvTime.build().show()
    }

    /**
     * 日期时间选择
     *
     * @param lifecycleOwner
     * @param params
     * @param callback
     */
    fun pickDateTime(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Same Context rule and failure message as pickDate.
        val context = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        } ?: return callback?.invokeFail(getApplication().getString(R.string.ec_error_params_not_correct))
            ?: Unit
        val title = params?.get("title")?.asString ?: ""
        val datetime = params?.get("datetime")?.asString
        // The selection is returned under "datetime", formatted by getDateTime.
        val pvTime = TimePickerBuilder(
            context,
            { date, v ->
                callback?.invokeSuccess(JsonObject().apply { addProperty("datetime", getDateTime(date)) })
            }
        )
            .setTitleText(title)
            .setType(booleanArrayOf(true, true, true, true, true, false))
            .setItemVisibleCount(5)
            .setLineSpacingMultiplier(3f)
            .isAlphaGradient(true)
        if (!datetime.isNullOrEmpty()) {
            try {
                val selectCalendar = Calendar.getInstance().apply {
                    // The input must start with yyyy-MM-dd HH:mm; a date-only string throws and is
                    // only logged.
                    time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(datetime)
                }
                pvTime.setDate(selectCalendar)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        pvTime.build().show()
    }

    /**
     * 时间选择
     *
     * @param lifecycleOwner
     * @param params
     * @param callback
     */
    fun pickTime(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Resolves the Context the same way as the other pickers, but there is no null check here.
        val context = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        }
        val title = params?.get("title")?.asString ?: ""
        val datetime = params?.get("datetime")?.asString
        // The selection is returned under "time" as HH:mm, formatted by getTime.
        val pvTime = TimePickerBuilder(
            context,
            { date, v ->
                callback?.invokeSuccess(JsonObject().apply { addProperty("time", getTime(date)) })
            }
        )
            .setTitleText(title)
            .setType(booleanArrayOf(false, false, false, true, true, false))
            .setItemVisibleCount(5)
            .setLineSpacingMultiplier(3f)
            .isAlphaGradient(true)
        if (!datetime.isNullOrEmpty()) {
            try {
                var selectCalendar: Calendar
                // Two formats are tried in turn. A full date-time string fails the HH:mm parse at
                // the '-' after its first number and falls through to the yyyy-MM-dd HH:mm parse.
                // A time-only string parses on the epoch day.
                try {
                    selectCalendar = Calendar.getInstance().apply {
                        time = SimpleDateFormat("HH:mm", Locale.getDefault()).parse(datetime)
                    }
                } catch (e: ParseException) {
                    // If this second parse also fails, the outer catch logs the error and the
                    // picker keeps its default time.
                    selectCalendar = Calendar.getInstance().apply {
                        time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(datetime)
                    }
                }
                pvTime.setDate(selectCalendar)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        pvTime.build().show()
    }

    /**
     * 月份选择
     *
     * @param lifecycleOwner
     * @param params
     * @param callback
     */
    fun pickMonth(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Same Context rule and failure message as pickDate.
        val context = when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.context
            is Activity -> lifecycleOwner
            is ECWeexCardView -> lifecycleOwner.context
            else -> null
        } ?: return callback?.invokeFail(getApplication().getString(R.string.ec_error_params_not_correct))
            ?: Unit
        val title = params?.get("title")?.asString ?: ""
        val datetime = params?.get("datetime")?.asString
        // The selection is returned under "month" as yyyy-MM through DateUtil.convertDate.
        val pvTime = TimePickerBuilder(
            context,
            { date, v ->
                callback?.invokeSuccess(JsonObject().apply { addProperty("month", DateUtil.convertDate(date, "yyyy-MM")) })
            }
        )
            .setTitleText(title)
            .setType(booleanArrayOf(true, true, false, false, false, false))
            .setItemVisibleCount(2)
            .setLineSpacingMultiplier(3f)
            .isAlphaGradient(true)
        if (!datetime.isNullOrEmpty()) {
            try {
                val selectCalendar = Calendar.getInstance().apply {
                    // Only the year and month of the input are used; text after them is ignored by
                    // parse.
                    time = SimpleDateFormat("yyyy-MM", Locale.getDefault()).parse(datetime)
                }
                pvTime.setDate(selectCalendar)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        pvTime.build().show()
    }

    /**
     *JsonArray解析转字符串类型集合
     */
    fun parseStringJson(jsonArray: JsonArray?): List<String> {
        // A null array gives an empty list.
        val list = mutableListOf<String>()
        if (jsonArray != null) {
            for (item in jsonArray) {
                try {
                    // Elements with no string value, such as JSON null or an object, throw here
                    // and are logged and skipped. For example, ["a", {}, "b"] gives [a, b].
                    list.add(item.asString)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return list
    }

    /**
     * Date -> 时分
     */
    private fun getTime(date: Date): String {//可根据需要自行截取数据显示
        // Logs the raw millis of the chosen time before formatting it.
        Timber.tag("EC").d(LogCreator.create("choice date millis: ${date.time}"))
        // Locale.CHINA fixes the output format regardless of the device locale, unlike the parsers
        // above, which use the default locale.
        return SimpleDateFormat("HH:mm", Locale.CHINA).format(date)
    }

    /**
     * Date -> 年月日时分
     */
    private fun getDateTime(date: Date): String {//可根据需要自行截取数据显示
        Timber.tag("EC").d(LogCreator.create("choice date millis: ${date.time}"))
        // Gives the same pattern pickDateTime parses, so a returned value can be passed back in as
        // datetime.
        return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date)
    }

    /**
     * 主动调用事件
     */
    fun callEvent(port: String, backParams: JsonObject) {
        // Looks up a callback parked by selectMulti. An unknown port is silently ignored, and the
        // entry stays in the pool after the call.
        callbackPool[port]?.invokeSuccess(backParams)
    }
}
