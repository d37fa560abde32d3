/*
 * Holds one callback interface that gives listeners the adapter, the clicked view and its
 * position.
 */
package com.quaralia.ui.widget.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RvItemClick {
    public interface OnRvItemClickListener {
        void onItemClick(RecyclerView.Adapter adapter, View view, int position);
    }
}
