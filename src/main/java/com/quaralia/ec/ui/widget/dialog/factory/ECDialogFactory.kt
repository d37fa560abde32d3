/*
 * Builds every dialog from plain Views or inflated bindings, together with a shared
 * TextListAdapter. That adapter shows CheckedTextView rows and reports a click as (adapter, view,
 * position). The select lists and the popup close before running the item callback, and
 * ECMoreToolDialog closes before running a tool. The multi-select dialog closes after its button
 * callback runs. createMoreTool and createH5MoreTool both return ECMoreToolDialog; only the H5
 * version passes a link, and only createMoreTool adds the custom tools ahead of the bottom ones.
 */
package com.quaralia.ec.ui.widget.dialog.factory

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaralia.ec.databinding.EcMultiSelectPopBinding
import com.quaralia.ec.databinding.EcSelectSingleDialogBinding
import com.quaralia.ec.ui.widget.domain.ECToolDialogBean
import com.quaralia.ec.view.RemindState

/**
 * The container's list dialogs, "more" menus and popups.
 */
object ECDialogFactory {

    /**
     * A multi-select list: [onSwitch] may change the checked rows when one is toggled (checked, position, count);
     * [onCancel] and [onOk] (with the checked rows) run before the dialog closes.
     */
    fun createMultiSelect(
        context: Context, title: String, items: List<String>, checked: MutableList<Int>, extra: Any?,
        onSwitch: (MutableList<Int>, Int, Int) -> Unit, cancelText: String, onCancel: (Dialog) -> Unit,
        okText: String, onOk: (Dialog, List<Int>) -> Unit
    ): Dialog {
        val dialog = Dialog(context)
        val binding = EcMultiSelectPopBinding.inflate(LayoutInflater.from(context))
        binding.rvMenuList.layoutManager = LinearLayoutManager(context)
        // The adapter holds the same checked list object, so a toggle shows up after
        // notifyDataSetChanged with no copying.
        binding.rvMenuList.adapter = TextListAdapter(items, { _, _, position ->
            if (!checked.remove(position)) checked.add(position)
            // onSwitch runs after the toggle and may edit checked further; the full refresh that
            // follows shows those edits as well.
            onSwitch(checked, position, items.size)
            binding.rvMenuList.adapter?.notifyDataSetChanged()
        }, checked)
        // Index 0 puts the title above the views that come from the binding.
        binding.root.addView(TextView(context).apply { text = title; setPadding(40, 24, 40, 8) }, 0)
        binding.root.addView(LinearLayout(context).apply {
            addView(Button(context).apply { text = cancelText; setOnClickListener { onCancel(dialog); dialog.dismiss() } })
            // A sorted copy, so onOk gets positions in list order whatever order they were tapped
            // in; taps on 3 then 1 give [1, 3].
            addView(Button(context).apply { text = okText; setOnClickListener { onOk(dialog, checked.sorted()); dialog.dismiss() } })
        })
        dialog.setContentView(binding.root)
        return dialog
    }

    fun createSelectList(
        context: Context, title: String, layoutManager: RecyclerView.LayoutManager, items: List<String>?,
        onItem: (RecyclerView.Adapter<*>, View, Int) -> Unit, onCancel: () -> Unit
    ): Dialog {
        val dialog = Dialog(context)
        val binding = EcSelectSingleDialogBinding.inflate(LayoutInflater.from(context))
        binding.tvTitle.text = title
        binding.rvMenuList.layoutManager = layoutManager
        // Null items give an empty list. The dialog is dismissed before onItem runs.
        binding.rvMenuList.adapter = TextListAdapter(items.orEmpty(), { adapter, v, position -> dialog.dismiss(); onItem(adapter, v, position) })
        // Runs only when the dialog is cancelled (back key or a tap outside), not when an item
        // click dismisses it.
        dialog.setOnCancelListener { onCancel() }
        dialog.setContentView(binding.root)
        return dialog
    }

    /**
     * The same as createSelectList with an empty title and a vertical list, pinned to the bottom
     * of the screen.
     */
    fun createBottomList(context: Context, items: List<String>, onItem: (RecyclerView.Adapter<*>, View, Int) -> Unit, onCancel: () -> Unit): Dialog =
        createSelectList(context, "", LinearLayoutManager(context), items, onItem, onCancel).apply {
            window?.setGravity(Gravity.BOTTOM)
        }

    /**
     * The header has no link line, and custom tools are listed before the bottom tools in a single
     * list.
     */
    fun createMoreTool(
        context: Context, title: String?, icon: String?, customTools: List<ECToolDialogBean>,
        bottomTools: List<ECToolDialogBean>, suffixActionCallback: (View) -> Unit
    ) = ECMoreToolDialog(context, title, null, customTools + bottomTools, suffixActionCallback)

    /**
     * Passing url puts the link on the header's second line.
     */
    fun createH5MoreTool(
        context: Context, title: String?, icon: String?, url: String?,
        bottomTools: List<ECToolDialogBean>, suffixActionCallback: (View) -> Unit
    ) = ECMoreToolDialog(context, title, url, bottomTools, suffixActionCallback)

    /**
     * A dropdown of [items] under the toolbar; a click reports (window, view, index).
     */
    fun createPopup(context: Context, items: List<String>, onItem: (Any?, Any?, Int) -> Unit): ECPopup = ECPopup(context, items, onItem)

    class ECPopup(context: Context, items: List<String>, onItem: (Any?, Any?, Int) -> Unit) {
        private val window = PopupWindow(context)
        private val list = RecyclerView(context)

        init {
            list.layoutManager = LinearLayoutManager(context)
            // The popup closes before onItem runs; onItem gets the PopupWindow as its first
            // argument.
            list.adapter = TextListAdapter(items, { _, v, index -> window.dismiss(); onItem(window, v, index) })
            window.contentView = list
            // Focusable, so the popup takes focus and key input while it is shown.
            window.isFocusable = true
        }

        fun setOnDismissListener(listener: () -> Unit) = window.setOnDismissListener { listener() }

        // Shown centred horizontally, 160 px below the top of the anchor's window.
        fun show() = window.showAtLocation(list.rootView ?: list, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 160)
    }

    /**
     * A bottom sheet of tools with a header (title and, for H5 pages, the link; tapping it runs the
     * suffix action) and the active reminders.
     */
    class ECMoreToolDialog(context: Context, title: String?, url: String?, tools: List<ECToolDialogBean>, suffixAction: (View) -> Unit) : Dialog(context) {
        /**
         * Stays hidden until flipReminds gets a non-empty list.
         */
        private val remindView = TextView(context).apply { visibility = View.GONE; setPadding(40, 8, 40, 8) }

        init {
            setContentView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(context).apply {
                    // A null title or url is dropped; with both present they sit on two lines,
                    // title first.
                    text = listOfNotNull(title, url).joinToString("\n")
                    setPadding(40, 32, 40, 16)
                    // The header closes the dialog, then runs the suffix action with the header
                    // view.
                    setOnClickListener { dismiss(); suffixAction(it) }
                })
                addView(remindView)
                tools.forEach { tool ->
                    addView(TextView(context).apply {
                        text = tool.title
                        // The tool's icon is drawn to the left of the text; 0 means no drawable on
                        // the other sides.
                        setCompoundDrawablesWithIntrinsicBounds(tool.icon, 0, 0, 0)
                        compoundDrawablePadding = 24
                        setPadding(40, 24, 40, 24)
                        // Each tool row closes the dialog first, then runs its action.
                        setOnClickListener { dismiss(); tool.action() }
                    })
                }
            }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            window?.setGravity(Gravity.BOTTOM)
        }

        fun flipReminds(reminds: List<RemindState>): ECMoreToolDialog = apply {
            // Joins each reminder's name with spaces; an empty list hides the row.
            remindView.text = reminds.joinToString(" ") { it.name }
            remindView.visibility = if (reminds.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * A null checked list gives a plain list. A non-null list adds a checkbox to each row and is
     * read by position on every bind.
     */
    private class TextListAdapter(
        private val items: List<String>, private val onItem: (RecyclerView.Adapter<*>, View, Int) -> Unit, private val checked: List<Int>? = null
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(CheckedTextView(parent.context).apply {
                setPadding(40, 28, 40, 28)
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as CheckedTextView).apply {
                text = items[position]
                isChecked = checked?.contains(position) == true
                // takeIf yields null for a checked row, so the elvis picks the "on" box; an
                // unchecked row keeps the "off" box.
                if (checked != null) setCheckMarkDrawable(android.R.drawable.checkbox_off_background.takeIf { !isChecked } ?: android.R.drawable.checkbox_on_background)
            }
            // The position is read at click time, so it is still right if rows moved after
            // binding; it is NO_POSITION (-1) once the row is no longer bound.
            holder.itemView.setOnClickListener { onItem(this, it, holder.bindingAdapterPosition) }
        }

        override fun getItemCount(): Int = items.size
    }
}
