package com.quaralia.app.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quaralia.app.R;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.util.OpenModuleUtil;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.ui.baseactivity.control.INbControl;
import com.quaralia.ui.baseactivity.control.IPageControl;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.List;

/**
 * A tab of the main page in the standard page frame (navigation bar over content); the home tab
 * also fills the main page's drawer with its quick-start apps.
 */
public class BaseMainFragment extends Fragment {
    protected IPageControl pageControl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pageControl = new PageControl(requireActivity());
        return pageControl.getRootView();
    }

    /**
     * The tab's content; unlike an activity's, initView is left to the tab.
     */
    public void setLayout(View view) {
        FrameLayout content = (FrameLayout) pageControl.getContentRoot();
        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void initView() {
    }

    public INbControl.ViewHolder getNbViewHolder() {
        return pageControl.getNbBar().getViewHolder();
    }

    /**
     * A tab has no back button: its bar starts with the title on the left.
     */
    public void setNbLeftShowHeader() {
        getNbViewHolder().nbBack.setVisibility(View.GONE);
        getNbViewHolder().nbLeftTv2.setPadding(DensityUtil.dp2px(16), 0, 0, 0);
    }

    /**
     * A down arrow after the bar's view with that id (the left title).
     */
    public void addTitleRightDownIcon(int viewId) {
        INbControl.ViewHolder holder = getNbViewHolder();
        if (holder.nbLeftTv2.getId() == viewId) {
            holder.nbLeftIv2.setImageResource(android.R.drawable.arrow_down_float);
            holder.nbLeftIv2.setVisibility(View.VISIBLE);
        }
    }

    public void setFragmentBoldTitle(TextView textView, String title) {
        textView.setText(title);
        textView.getPaint().setFakeBoldText(true);
    }

    /**
     * Lets the main page's drawer (the quick-start apps) open.
     */
    public void showDrawParent() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setDrawerEnabled(true);
        }
    }

    /**
     * The quick-start apps in the main page's drawer; a tap opens the app.
     */
    public void showQuickStart(List<QuickBean> quickBeans) {
        if (!(getActivity() instanceof MainActivity)) return;
        FrameLayout drawer = ((MainActivity) getActivity()).getLeftDrawerContainer();
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(DensityUtil.dp2px(16), DensityUtil.dp2px(24), DensityUtil.dp2px(16), 0);
        TextView title = new TextView(getContext());
        title.setText(R.string.main_quick_start);
        title.setTextSize(17);
        title.setTextColor(Color.BLACK);
        list.addView(title);
        for (QuickBean bean : quickBeans) {
            TextView row = new TextView(getContext());
            row.setText(bean.getApplicationname());
            row.setTextSize(15);
            row.setPadding(0, DensityUtil.dp2px(12), 0, DensityUtil.dp2px(12));
            row.setOnClickListener(v -> OpenModuleUtil.getInstance().openEntrance(this, requireContext(), bean));
            list.addView(row);
        }
        drawer.removeAllViews();
        drawer.addView(list);
    }

    public void hideLoading() {
        if (pageControl != null) {
            pageControl.hideLoading();
        }
    }

    public void onReceiveMsg(MessageEvent event) {
    }
}
