/*
 * Shows a home tab's empty state. A status of 3 shows the no-data text, and any other value,
 * including missing arguments (read as 0), shows the no-card text. The reload listener can be set
 * before or after the view exists: setReloadListener applies it immediately when the button is
 * there, and otherwise onCreateView applies it.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quaralia.app.R;

/**
 * A home tab's empty state (argument status: 2 the portal has no card, 3 the tab has no content),
 * with a reload button when a reload listener is set.
 */
public class MainStatusFragment extends Fragment {
    private View.OnClickListener reloadListener;
    private TextView btnReload;

    public void setReloadListener(View.OnClickListener listener) {
        reloadListener = listener;
        if (btnReload != null) showReload();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frm_main_status, container, false);
        // Missing arguments count as status 0.
        int status = getArguments() == null ? 0 : getArguments().getInt("status");
        ((TextView) root.findViewById(R.id.tv_status)).setText(status == 3 ? R.string.main_status_no_data : R.string.main_status_no_card);
        btnReload = root.findViewById(R.id.btn_reload);
        showReload();
        return root;
    }

    private void showReload() {
        btnReload.setOnClickListener(reloadListener);
        // The button is hidden while there is no listener, and setting null hides it again.
        btnReload.setVisibility(reloadListener == null ? View.GONE : View.VISIBLE);
    }
}
