/*
 * Lists the selectable languages as single-choice check rows built in code, pairing each display
 * name with a locale code by position. The row count is the shorter of the two arrays, so a null
 * names array shows nothing and names beyond the codes are dropped. A tap moves the selection
 * inside the adapter, redraws all rows, and then passes the tapped view and position to the
 * listener set through setItemClickListener.
 */
package com.quaralia.workplatform.features.setting.adapter

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The languages offered, by the names of wpl_language_name; each item's tag is its locale code, and the
 * one of the selected locale is checked.
 */
class WplLanguageSettingAdapter(private val names: Array<String>?, private var selectedLocale: String) :
    RecyclerView.Adapter<WplLanguageSettingAdapter.Holder>() {

    /** Locale codes, in the order of the names in wpl_language_name. */
    private val locales = arrayOf("zh", "en")
    private var itemClickListener: ((RecyclerView.Adapter<*>, View?, Int) -> Unit)? = null

    class Holder(val textView: CheckedTextView) : RecyclerView.ViewHolder(textView)

    fun setItemClickListener(listener: (RecyclerView.Adapter<*>, View?, Int) -> Unit) {
        itemClickListener = listener
    }

    /**
     * For example, three names against two codes give two rows. A null names array gives zero
     * rows, so onBindViewHolder never reaches names!!.
     */
    override fun getItemCount(): Int = minOf(names?.size ?: 0, locales.size)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val context = parent.context
        val textView = CheckedTextView(context).apply {
            // The row height is 52dp converted to pixels, and a third of it becomes the side
            // padding. For example, 156px at density 3 gives 52px of padding.
            val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52f, resources.displayMetrics).toInt()
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            gravity = Gravity.CENTER_VERTICAL
            setPadding(height / 3, 0, height / 3, 0)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            val indicator = TypedValue()
            context.theme.resolveAttribute(android.R.attr.listChoiceIndicatorSingle, indicator, true)
            setCheckMarkDrawable(indicator.resourceId)
        }
        return Holder(textView)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.textView.text = names!![position]
        holder.textView.tag = locales[position]
        holder.textView.isChecked = locales[position] == selectedLocale
        holder.textView.setOnClickListener {
            // The position is read when the click happens rather than captured at binding, so it
            // stays correct after rows move.
            selectedLocale = locales[holder.bindingAdapterPosition]
            notifyDataSetChanged()
            itemClickListener?.invoke(this, it, holder.bindingAdapterPosition)
        }
    }
}
