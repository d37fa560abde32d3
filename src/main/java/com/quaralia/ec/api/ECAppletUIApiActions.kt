package com.quaralia.ec.api

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.quaralia.core.util.common.RuntimeUtil
import com.quaralia.ec.core.bridge.helpers.invokeSuccess
import com.quaralia.ec.ui.widget.dialog.factory.ECDialog
import com.quaralia.ec.ui.widget.view.ECRegexEditText

private fun answerWhich(callback: ((JsonObject) -> Unit)?, which: Int, extra: JsonObject.() -> Unit = {}) =
    callback?.invokeSuccess(JsonObject().apply { addProperty("which", which); extra() })

/**
 * Sends the debug text to another app.
 */
class DebugSendAction(private val text: String, private val context: Context, private val callback: ((JsonObject) -> Unit)?) : (ECDialog) -> Unit {
    override fun invoke(dialog: ECDialog) {
        dialog.dismiss()
        context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        answerWhich(callback, 0)
    }
}

/**
 * Copies the debug text to the clipboard.
 */
class DebugCopyAction(private val context: Context, private val text: String, private val callback: ((JsonObject) -> Unit)?) : (ECDialog) -> Unit {
    override fun invoke(dialog: ECDialog) {
        dialog.dismiss()
        RuntimeUtil.clipboard(context, text)
        answerWhich(callback, 1)
    }
}

/**
 * The only button of a confirm: which 0.
 */
class ConfirmSingleAction(private val callback: ((JsonObject) -> Unit)?) : (ECDialog) -> Unit {
    override fun invoke(dialog: ECDialog) {
        dialog.dismiss()
        answerWhich(callback, 0)
    }
}

/**
 * The left (first) button of a confirm: which 0.
 */
class ConfirmCancelAction(private val callback: ((JsonObject) -> Unit)?) : (ECDialog) -> Unit {
    override fun invoke(dialog: ECDialog) {
        dialog.dismiss()
        answerWhich(callback, 0)
    }
}

/**
 * The right (second) button of a confirm: which 1.
 */
class ConfirmOkAction(private val callback: ((JsonObject) -> Unit)?) : (ECDialog) -> Unit {
    override fun invoke(dialog: ECDialog) {
        dialog.dismiss()
        answerWhich(callback, 1)
    }
}

/**
 * Cuts the input to [max] characters.
 */
class MaxLengthWatcher(private val max: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        if (s != null && s.length > max) s.delete(max, s.length)
    }
}

/**
 * The first button of a prompt: which 0 and the text.
 */
class PromptFirstAction(private val callback: ((JsonObject) -> Unit)?, private val et: ECRegexEditText) : (ECDialog) -> Unit {
    override fun invoke(dialog: ECDialog) {
        dialog.dismiss()
        answerWhich(callback, 0) { addProperty("content", et.text?.toString() ?: "") }
    }
}

/**
 * The second button of a prompt: which 1 and the text.
 */
class PromptSecondAction(private val callback: ((JsonObject) -> Unit)?, private val et: ECRegexEditText) : (ECDialog) -> Unit {
    override fun invoke(dialog: ECDialog) {
        dialog.dismiss()
        answerWhich(callback, 1) { addProperty("content", et.text?.toString() ?: "") }
    }
}

/**
 * With a "select all" row (row 0, [isShowSelectAll] "1"), toggling it checks or clears every row,
 * and the row follows whether all others are checked.
 */
class SelectAllSwitchListener(private val isShowSelectAll: String) : (MutableList<Int>, Int, Int) -> Unit {
    override fun invoke(checked: MutableList<Int>, position: Int, count: Int) {
        if (isShowSelectAll != "1") return
        if (position == 0) {
            val all = checked.contains(0)
            checked.clear()
            if (all) checked.addAll(0 until count)
        } else {
            checked.remove(0)
            if ((1 until count).all { checked.contains(it) }) checked.add(0)
        }
    }
}

/**
 * Cancel of a multi-select: nothing to answer.
 */
object SelectNoOpListener : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {}
}

/**
 * OK of a multi-select: answers the checked items' indexes ("which"), without the "select all" row.
 */
class SelectConfirmListener(private val isShowSelectAll: String, private val callback: ((JsonObject) -> Unit)?) : (Dialog, List<Int>) -> Unit {
    override fun invoke(dialog: Dialog, checked: List<Int>) {
        val shift = if (isShowSelectAll == "1") 1 else 0
        callback?.invokeSuccess(JsonObject().apply {
            add("which", JsonArray().apply { checked.filter { it >= shift }.forEach { add(it - shift) } })
        })
    }
}
