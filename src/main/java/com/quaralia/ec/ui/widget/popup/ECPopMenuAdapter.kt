/*
 * Shows each PopMenuBean's title as a padded plain TextView row and forwards row taps to one
 * optional listener; the icon field is not displayed.
 */
package com.quaralia.ec.ui.widget.popup

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The rows of a popup menu; a click reports (adapter, row view, position).
 */
class ECPopMenuAdapter(private val items: MutableList<PopMenuBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemClick: ((ECPopMenuAdapter, View, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (ECPopMenuAdapter, View, Int) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(40, 28, 40, 28) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = items[position].title
        // The position is read from bindingAdapterPosition at click time rather than the bound
        // position, so a row that moved after binding reports where it is now; during removal it
        // can be NO_POSITION (-1).
        holder.itemView.setOnClickListener { onItemClick?.invoke(this, it, holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = items.size
}
