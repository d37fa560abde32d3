/*
 * Hosts the main page: a pager of tab fragments over a row of tab buttons, plus a left drawer. On
 * create it reads the tab list that start-up cached, or fetches it and falls back to the tabs
 * shipped with the app if the fetch fails; either path ends in showTabs. showTabs builds one pager
 * page per tab by routing the tab's pluginuri with its tabguid, adds one button per tab and
 * highlights the first. It then starts the helper centre and push registration. Tab fragments
 * reach the shared model through getMainPresenter, and reach the drawer through setDrawerEnabled
 * and getLeftDrawerContainer.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.app.R;
import com.quaralia.app.impl.IMain;
import com.quaralia.app.model.MainModel;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.core.rxjava.interceptor.Transformer;
import com.quaralia.core.rxjava.observer.TObserver;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workarea.databinding.WplMainActivityBinding;
import com.quaralia.epointpush.PushManager;
import com.quaralia.workplatform.helper.WplCacheHelper;
import com.quaralia.workplatform.helper.WplHelperCenterHelper;
import com.quaralia.workplatform.helper.WplInnerCacheHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The main page: the tabs that start-up cached ({tabguid, tabname, tabicon, tabselicon, pluginuri}),
 * fetched first when none are kept yet,
 * each the fragment of its route, and a drawer the home tab fills with its quick-start apps.
 */
public class MainActivity extends FrmBaseActivity {
    protected WplMainActivityBinding binding;
    protected final List<JsonObject> tabs = new ArrayList<>();
    private final IMain.IModel mainModel = new MainModel();
    /**
     * The presenter is a lambda that returns the same model on every call.
     */
    private final IMain.IPresenter mainPresenter = () -> mainModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = WplMainActivityBinding.inflate(getLayoutInflater());
        setLayout(binding.getRoot());
        pageControl.getNbBar().hide();
        // The drawer stays locked closed until a tab unlocks it.
        setDrawerEnabled(false);
        String cache = WplCacheHelper.INSTANCE.getTabListCache();
        if (!TextUtils.isEmpty(cache)) {
            showTabs(JsonParser.parseString(cache));
        } else {
            // no tabs kept yet (a first login): the platform's, else the ones that ship with the app
            SystemApiCall.getTabList().compose(Transformer.switchSchedulers()).subscribe(new TObserver<JsonObject>() {
                @Override
                protected void onError(int errorCode, String errorMsg, JsonObject errorDetail) {
                    // A failed fetch falls back to the tab list that ships with the app.
                    showTabs(WplInnerCacheHelper.INSTANCE.getTablistCache());
                }

                @Override
                protected void onSuccess(JsonObject tabList) {
                    showTabs(tabList);
                }
            });
        }
    }

    private void showTabs(JsonElement tabList) {
        // Without a "tablist" array the tab list stays empty, and the pager and button row show
        // nothing.
        if (tabList != null && tabList.isJsonObject() && tabList.getAsJsonObject().has("tablist")) {
            for (JsonElement tab : tabList.getAsJsonObject().getAsJsonArray("tablist")) {
                tabs.add(tab.getAsJsonObject());
            }
        }
        // Only the shown page is resumed; the other pages stay in a lower state.
        binding.vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                JsonObject tab = tabs.get(position);
                // Each tab's route also receives that tab's guid.
                Object page = PageRouter.getsInstance().build(str(tab, "pluginuri"))
                        .withString("tabguid", str(tab, "tabguid")).withTarget(MainActivity.this).navigation();
                // An empty Fragment stands in when the route gives no fragment, so the pager
                // always has a page for every position.
                return page instanceof Fragment ? (Fragment) page : new Fragment();
            }

            @Override
            public int getCount() {
                return tabs.size();
            }
        });
        // Swipes and button taps both end up in selectTab through this listener.
        binding.vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Buttons are added in tab order, so button i belongs to tab i; selectTab relies on this.
        for (int i = 0; i < tabs.size(); i++) {
            addTabButton(i);
        }
        // Called directly because the pager does not report its first page as a selection.
        selectTab(0);
        WplHelperCenterHelper.INSTANCE.start(this);
        PushManager.getInsatance().init(this).register(null);
    }

    public IMain.IPresenter getMainPresenter() {
        return mainPresenter;
    }

    /**
     * Whether the left drawer (the quick-start apps) can be opened.
     */
    public void setDrawerEnabled(boolean enabled) {
        binding.dlContainer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public FrameLayout getLeftDrawerContainer() {
        return binding.flLeftDrawerContainer;
    }

    private void addTabButton(int position) {
        LinearLayout button = new LinearLayout(this);
        button.setOrientation(LinearLayout.VERTICAL);
        button.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(this);
        button.addView(icon, new LinearLayout.LayoutParams(DensityUtil.dp2px(24), DensityUtil.dp2px(24)));
        TextView name = new TextView(this);
        name.setText(str(tabs.get(position), "tabname"));
        name.setTextSize(11);
        name.setGravity(Gravity.CENTER);
        button.addView(name);
        // Changes page without animation; if the page actually changes, the listener then calls
        // selectTab.
        button.setOnClickListener(v -> binding.vp.setCurrentItem(position, false));
        binding.llTab.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
    }

    /**
     * Relies on addTabButton's layout: child 0 is the icon and child 1 is the label.
     */
    private void selectTab(int position) {
        for (int i = 0; i < binding.llTab.getChildCount(); i++) {
            LinearLayout button = (LinearLayout) binding.llTab.getChildAt(i);
            boolean selected = i == position;
            button.setSelected(selected);
            ((TextView) button.getChildAt(1)).setTextColor(ContextCompat.getColor(this, selected ? R.color.main_tab_selected : R.color.main_tab_normal));
            // The selected tab uses tabselicon and the others use tabicon; an empty URL leaves the
            // current image in place.
            String iconUrl = str(tabs.get(i), selected ? "tabselicon" : "tabicon");
            if (!TextUtils.isEmpty(iconUrl)) {
                Glide.with(this).load(iconUrl).into((ImageView) button.getChildAt(0));
            }
        }
    }

    private static String str(JsonObject o, String key) {
        // A missing key or a JSON null both give "", so {"tabname": null} shows a blank label.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
