/*
 * Lets the user switch a home tab between portals from a panel laid over the page. The panel's
 * list is built from the presenter's cached portal groups, with each group name as a header row
 * followed by its portals. Picking a portal, or restoring the saved one, hides the panel. It then
 * stores the portal's guid and title under keys made of the tab guid and login id, sets the page
 * title and asks the presenter for that portal's cards. setPresenter must be called before
 * updatePortalData or showLastPortal, since both read the presenter without a null check.
 */
package com.quaralia.app.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.R;
import com.quaralia.app.bean.PortalBean;
import com.quaralia.app.bean.PortalChildrenBean;
import com.quaralia.app.impl.IMainModule;
import com.quaralia.app.v820.util.CacheUtil;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.platform.service.EpointServiceLoader;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The portal switcher of a home tab: a panel over the page listing the tab's portals; choosing one
 * shows its cards and keeps it as the tab's portal.
 */
public class ChangePortalFragment extends Fragment {
    /**
     * Called on every setShowView with the new state, even when it matches the old one.
     */
    public interface OnShowViewChangeListener {
        void onChange(boolean show);
    }

    private IMainModule.IPresenter presenter;
    private OnShowViewChangeListener showViewChangeListener;
    /**
     * Kept apart from the view so a setShowView made before onCreateView is still applied once the
     * view exists.
     */
    private boolean showView;
    private String tabGuid;
    private RecyclerView rvPortal;
    private RecyclerView.Adapter<?> adapter;
    /**
     * Mixed rows: a String is a group header and a PortalChildrenBean is a selectable portal; the
     * adapter chooses its layout by the item's type.
     */
    private final List<Object> items = new ArrayList<>();

    public void setPresenter(IMainModule.IPresenter presenter) { this.presenter = presenter; }
    public void setShowViewChangeListener(OnShowViewChangeListener listener) { this.showViewChangeListener = listener; }
    public void setTabGuid(String tabGuid) { this.tabGuid = tabGuid; }
    public boolean getShowView() { return showView; }

    /**
     * The field is always updated, and the view only once it exists.
     */
    public void setShowView(boolean show) {
        showView = show;
        if (getView() != null) getView().setVisibility(show ? View.VISIBLE : View.GONE);
        if (showViewChangeListener != null) showViewChangeListener.onChange(show);
    }

    /**
     * The list's adapter; null lets the next portal update build a new one.
     */
    public void setMainDrawerItemAdapter(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        if (rvPortal != null) rvPortal.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frm_change_portal, container, false);
        // A tap on the backdrop closes the panel.
        root.setOnClickListener(v -> setShowView(false));
        rvPortal = root.findViewById(R.id.rv_portal);
        rvPortal.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter may still be null here; it reaches the list later through
        // setMainDrawerItemAdapter, which also sets it on rvPortal once the view exists.
        rvPortal.setAdapter(adapter);
        root.setVisibility(showView ? View.VISIBLE : View.GONE);
        return root;
    }

    /**
     * The login id is part of every cache key, so each user keeps a separate saved portal per tab.
     */
    private String loginId() {
        return EpointServiceLoader.get(ICommonInfoProvider.class).getUserInfo().optString("loginid");
    }

    /**
     * Flattens the groups' children in order and drops the headers, so index 0 is the first portal
     * of the first group that has children; the list is empty when the presenter has no cache.
     */
    private List<PortalChildrenBean> portals() {
        List<PortalChildrenBean> list = new ArrayList<>();
        List<PortalBean> groups = presenter.getCachedPortalBeans();
        if (groups != null) {
            for (PortalBean group : groups) {
                if (group.children != null) list.addAll(group.children);
            }
        }
        return list;
    }

    /**
     * Lists the presenter's portals again; with no portal shown yet, shows the one kept for the tab.
     */
    public void updatePortalData() {
        // Cleared first so repeated updates do not duplicate rows.
        items.clear();
        List<PortalBean> groups = presenter.getCachedPortalBeans();
        if (groups != null) {
            for (PortalBean group : groups) {
                // For example, groups [{"A", [p1, p2]}, {"", [p3]}] give items ["A", p1, p2, p3];
                // an empty group name adds no header.
                if (!TextUtils.isEmpty(group.portalname)) items.add(group.portalname);
                if (group.children != null) items.addAll(group.children);
            }
        }
        // The first update creates the adapter through the setter, so the list gets it too and the
        // next line never sees null.
        if (adapter == null) setMainDrawerItemAdapter(new PortalAdapter());
        adapter.notifyDataSetChanged();
        // Runs only while the presenter has no current portal, so later updates keep whatever is
        // already shown.
        if (TextUtils.isEmpty(presenter.getCurrentProtalGuid())) {
            showLastPortal("showing_protalguid_" + tabGuid + loginId(), false);
        }
    }

    /**
     * Shows the portal whose guid is kept under cacheKey, or the first portal when asked for the
     * default or when that one is gone.
     */
    public void showLastPortal(String cacheKey, boolean showDefault) {
        List<PortalChildrenBean> portals = portals();
        if (portals.isEmpty()) return;
        // Defaults to the first portal and switches to the one whose guid matches the cache. With
        // showDefault set nothing matches, and if several match the last one wins.
        PortalChildrenBean target = portals.get(0);
        String guid = CacheUtil.readCache(cacheKey);
        for (PortalChildrenBean portal : portals) {
            if (!showDefault && TextUtils.equals(portal.portalguid, guid)) target = portal;
        }
        // No loading view is shown when a portal is restored without a tap.
        select(target, false);
    }

    private void select(PortalChildrenBean portal, boolean showLoading) {
        setShowView(false);
        // These are the same keys that updatePortalData reads back through showLastPortal.
        CacheUtil.writeCache("showing_protalguid_" + tabGuid + loginId(), portal.portalguid);
        CacheUtil.writeCache("showing_protaltitle_" + tabGuid + loginId(), portal.portalname);
        presenter.setTitle(portal.portalname);
        // showLoading is true only when a row is tapped.
        presenter.getCards(portal.portalguid, false, showLoading, null);
        // Rows re-read the presenter's current guid when bound, so a redraw moves the bold and
        // highlighted styling.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private class PortalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView tv = new TextView(parent.getContext());
            // Each row is 44dp tall with 16dp of padding on both sides.
            tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(44)));
            tv.setGravity(android.view.Gravity.CENTER_VERTICAL);
            tv.setPadding(DensityUtil.dp2px(16), 0, DensityUtil.dp2px(16), 0);
            return new RecyclerView.ViewHolder(tv) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView tv = (TextView) holder.itemView;
            Object item = items.get(position);
            if (item instanceof PortalChildrenBean) {
                PortalChildrenBean portal = (PortalChildrenBean) item;
                boolean current = TextUtils.equals(portal.portalguid, presenter.getCurrentProtalGuid());
                tv.setText(portal.portalname);
                tv.setTextSize(15);
                tv.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                tv.setTextColor(current ? ContextCompat.getColor(tv.getContext(), R.color.main_tab_selected) : Color.BLACK);
                tv.setOnClickListener(v -> select(portal, true));
            } else {
                tv.setText((String) item);
                tv.setTextSize(12);
                tv.setTypeface(Typeface.DEFAULT);
                tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.main_tab_normal));
                tv.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
