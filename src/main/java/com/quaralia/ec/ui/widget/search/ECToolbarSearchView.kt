/*
 * Inflates the search layout into itself and wires two controls: the close icon empties the text
 * field, and the keyboard's search action passes the current text to the listener set by onSearch.
 * After destroy() drops that listener, search actions are still consumed (true is returned) but
 * reported nowhere.
 */
package com.quaralia.ec.ui.widget.search

import android.content.Context
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import com.quaralia.ec.databinding.EcToolbarSearchLayoutBinding

/**
 * The toolbar's search bar: the search action reports the keyword; the close icon clears it.
 */
class ECToolbarSearchView(context: Context) : FrameLayout(context) {

    val binding = EcToolbarSearchLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    private var onSearch: ((String) -> Unit)? = null

    init {
        binding.ivClose.setOnClickListener { binding.etSearch.setText("") }
        binding.etSearch.setOnEditorActionListener { v, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) onSearch?.invoke(v.text.toString()) }
        }
    }

    fun onSearch(listener: (String) -> Unit) {
        onSearch = listener
    }

    fun destroy() {
        onSearch = null
    }
}
