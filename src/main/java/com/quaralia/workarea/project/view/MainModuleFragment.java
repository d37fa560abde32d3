/*
 * Builds a home tab that shows the current portal's cards (banner, application grid, web page,
 * embedded Weex) in a vertical container, under a title bar that opens a portal switcher.
 * onActivityCreated inflates the binding, reads the "tabguid" argument, creates the presenter and
 * runs initView before presenter.start(), so the presenter can call back into view methods such as
 * showCards, updateCards, setTitle and setBackground. Each card view carries its CardDetailBean as
 * a tag, which onResume and updateApplicationCards read back to refresh grid cards in place.
 * pageRecord keeps each grid card's page across rebuilds, and onDestroyView releases the EventBus
 * registration, template functions and Weex instances.
 */
package com.quaralia.workarea.project.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.app.bean.BannerBean;
import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.PortalBean;
import com.quaralia.app.bean.PortalChildrenBean;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.impl.IMainModule;
import com.quaralia.app.model.MainModel;
import com.quaralia.app.util.OpenModuleUtil;
import com.quaralia.app.v820.util.CacheUtil;
import com.quaralia.app.view.BaseMainFragment;
import com.quaralia.app.view.ChangePortalFragment;
import com.quaralia.app.view.EditCardActivity;
import com.quaralia.app.view.MainStatusFragment;
import com.quaralia.app.widget.card.BannerCardView;
import com.quaralia.app.widget.card.gridcard.AbsGridCardView;
import com.quaralia.app.widget.card.gridcard.GridCardView;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.LocalKVUtil;
import com.quaralia.core.util.common.StringUtil;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.ec.ECHelper;
import com.quaralia.ec.weex.ECWeexCardView;
import com.quaralia.ejs.api.StorageApi;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.epth5.bean.Epth5UriBean;
import com.quaralia.ejs.view.cardview.ExpandableWebCardView;
import com.quaralia.ejs.view.cardview.WebCardView;
import com.quaralia.epointpush.util.Constants;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.platform.service.EpointServiceLoader;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.ui.baseactivity.control.INbControl;
import com.quaralia.ui.widget.FrmFrameLayout;
import com.quaralia.ui.widget.banner.widget.banner.SimpleImageBanner;
import com.quaralia.ui.widget.card.CardView;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.workarea.R;
import com.quaralia.workarea.databinding.WplModuleFragmentBinding;
import com.quaralia.workarea.presenter.XYMainModulePresenter;
import com.quaralia.workplatform.helper.WplInnerCacheHelper;
import com.quaralia.workplatform.service.provider.IWplPageJumpServiceProvider;
import com.quaralia.workplatform.util.WplDelegatorUtil;
import com.quaralia.workplatform.util.WplOpenUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainModuleFragment extends BaseMainFragment implements IMainModule.IView {

    /**
     * Created in onActivityCreated and null before it; the same instance is handed to
     * portalFragment, so the switcher and this view drive one presenter.
     */
    protected IMainModule.IPresenter presenter;

    /**
     * Read from the "tabguid" argument and null when there are no arguments; joined with the login
     * id in the cache keys, so each tab and each user keeps its own cached title, background and
     * last portal.
     */
    protected String tabGuid;

    public IMainModule.IPresenter getPresenter() {
        return presenter;
    }

    public String getTabGuid() {
        return tabGuid;
    }

    protected WplModuleFragmentBinding binding;
    /**
     * Created lazily by showTabNoDataStatus as a sibling of the content root, so it stays null
     * until the first no-data state.
     */
    protected FrameLayout flTabNoDataStatus;//首页tab页无数据布局

    public FrameLayout getFlTabNoDataStatus() {
        return flTabNoDataStatus;
    }


    /**
     * Reassigned to the nav bar's nbLeftTv2 on every setTitle call, so it is null only until the
     * first title is set; showNoCardStatus checks for that.
     */
    protected TextView dtTitle;

    public TextView getDtTitle() {
        return dtTitle;
    }

    /**
     * Child fragment added in initView; title clicks toggle it, and its show listener turns the
     * nav bar arrow by 180 degrees while it is open.
     */
    protected ChangePortalFragment portalFragment;

    public ChangePortalFragment getPortalFragment() {
        return portalFragment;
    }


    /**
     * Resolved once when the fragment is constructed and used only by onClickBanner for its login
     * check.
     */
    private final IWplPageJumpServiceProvider iWplPageJumpServiceProvider = EpointServiceLoader.get(IWplPageJumpServiceProvider.class);

    /**
     * Maps a card rowguid to its last selected grid page. The page listener writes it and
     * listenAndUpdateGridCardPagePosition reads it, so a rebuilt or refreshed grid card reopens on
     * the same page.
     */
    protected Map<String, Integer> pageRecord = new HashMap<>();

    public Map<String, Integer> getPageRecord() {
        return pageRecord;
    }

    /**
     * Resolved through the page router path "/fragment/mainmodule"; the cast relies on that route
     * producing this class or a subclass.
     */
    public static MainModuleFragment newInstance() {
        return (MainModuleFragment) PageRouter.getsInstance()
                .build("/fragment/mainmodule")
                .navigation();
    }

    /**
     * Last background URL applied, compared in setBackground so the same URL arriving again
     * changes nothing.
     */
    private String currentBackgroundUrl = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // EventBus throws if an object registers twice, so the check keeps a repeated
        // onActivityCreated from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The binding is inflated here instead of in onCreateView and passed to the base class
        // through setLayout.
        binding = WplModuleFragmentBinding.inflate(LayoutInflater.from(getContext()));
        setLayout(binding.getRoot());

        if (getArguments() != null) {
            tabGuid = getArguments().getString("tabguid");
        }

        // The order matters: initView hands the presenter to portalFragment and listeners, so it
        // must exist first, and start runs last so its callbacks find the views ready.
        presenter = initPresenter();
        initView();
        presenter.start();
    }

    public IMainModule.IPresenter initPresenter() {
        // Overridable hook; the presenter gets the page control, this fragment as its view and the
        // tab guid.
        return new XYMainModulePresenter(pageControl, this, tabGuid);
    }

    @Override
    public void initView() {
        super.initView();
        setNbLeftShowHeader();
        // The bar is made transparent so the root background set by setBackground shows behind it.
        pageControl.getNbBar().getViewHolder().nbRoot.setBackgroundColor(Color.TRANSPARENT);
        // The cached title is keyed by tabGuid plus the login id; with nothing cached the app name
        // is shown instead.
        String title = CacheUtil.readCache("showing_protaltitle_" + tabGuid + EpointServiceLoader.get(ICommonInfoProvider.class).getUserInfo().optString("loginid"));
        if (TextUtils.isEmpty(title)) {
            setTitle(R.string.app_name);
        } else {
            setTitle(title);
        }
        // Empty or missing cache makes setBackground fall back to the base_bg color.
        String background = CacheUtil.readCache("showing_protalbackground_" + tabGuid + EpointServiceLoader.get(ICommonInfoProvider.class).getUserInfo().optString("loginid"));
        setBackground(background);
        addTitleRightIcon();
        // Pulling reloads the quick-start apps and the cards; the spinner stops when the cards are in
        // (hideLoading).
        binding.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        binding.qbtnEditCard.setOnClickListener(view -> {
            goEditCardActivity();
        });
        // The presenter is set before the fragment is committed, and it starts hidden; tabGuid
        // lets it find the cached last portal later.
        portalFragment = new ChangePortalFragment();
        portalFragment.setPresenter(presenter);
        portalFragment.setShowViewChangeListener(show -> getNbViewHolder().nbLeftIv2.setRotation(show ? 180f : 0f));
        getChildFragmentManager().beginTransaction().add(R.id.rl_protal_change_container, portalFragment).commit();
        portalFragment.setShowView(false);
        portalFragment.setTabGuid(tabGuid);
        showDrawParent();
        // The edit-card bar stays hidden until the presenter asks for it.
        showCardSortView(false);
    }

    /**
     * 刷新快速应用和卡片数据
     */
    public void refresh() {
        presenter.refreshAppQuickStart();//加载快速应用
        presenter.getCards(presenter.getCurrentProtalGuid());//加载卡片数据

    }

    public void addTitleRightIcon() {
        INbControl.ViewHolder nbViewHolder = getNbViewHolder();
        addTitleRightDownIcon(nbViewHolder.nbLeftTv2.getId());
        // A click on the title text or on the arrow closes the switcher when it is open; otherwise
        // the presenter decides how to open it.
        View.OnClickListener onClickListener = v -> {
            if (portalFragment.getShowView()) {
                portalFragment.setShowView(false);
            } else {
                presenter.clickPortalChange(portalFragment);
            }
        };
        nbViewHolder.nbLeftTv2.setOnClickListener(onClickListener);
        nbViewHolder.nbLeftIv2.setOnClickListener(onClickListener);

    }

    /**
     * 设置标题栏文字
     */
    @Override
    public void setTitle(String title) {
        // The title view is taken from the nav bar on each call rather than cached once.
        this.dtTitle = pageControl.getNbBar().getViewHolder().nbLeftTv2;
        setFragmentBoldTitle(dtTitle, title);
    }

    @Override
    public void setBackground(String url) {
        // Only a changed URL does any work, so a repeated call does not reload the image.
        if (!TextUtils.equals(currentBackgroundUrl, url)) {
            currentBackgroundUrl = url;
            // The old drawable is cleared before the new one is set or loaded.
            pageControl.getRootView().setBackground(null);
            if (TextUtils.isEmpty(url)) {
                pageControl.getRootView().setBackgroundResource(R.color.base_bg);
            } else {
                // The image delegator loads the URL into the root view's background, with base_bg
                // as the default.
                WplDelegatorUtil.INSTANCE.getImageDelegator().loadImageBgWithDefault(
                        getActivity(),
                        url,
                        R.color.base_bg,
                        pageControl.getRootView());
            }
        }
    }

    @Override
    public void currentProtalDeleted() {
        // The switcher is closed first; after the dialog is confirmed the presenter fetches a
        // portal again with obtainPortal(true).
        portalFragment.setShowView(false);
        DialogUtil.showConfirmDialog(getActivity(), getString(R.string.prompt), getString(R.string.module_portal_deleted), false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.obtainPortal(true);
            }
        });
    }

    /**
     * 设置标题栏文字
     */
    @Override
    public void setTitle(int id) {
        setTitle(getResources().getString(id));
    }

    @Override
    @Deprecated
    public void obtainPortalCard() {
        obtainPortalCard(false);
    }

    @Override
    public void obtainPortalCard(boolean showDefal) {
        // The switcher gets the cache key of the last shown portal for this tab and user;
        // showDefal is passed on unchanged.
        portalFragment.showLastPortal("showing_protalguid_" + tabGuid + EpointServiceLoader.get(ICommonInfoProvider.class).getUserInfo().optString("loginid"), showDefal);
    }


    /**
     * 进入卡片排序页面
     */
    public void goEditCardActivity() {
        // Request code 3 is the one onActivityResult answers with refreshCardIfChange.
        EditCardActivity.goForResult(this, presenter.getCurrentProtalGuid(), tabGuid, 3);
    }

    @Override
    public void showCardSortView(boolean show) {
        // The bar is shown only when it is requested and the user is logged in; any other case
        // hides it.
        binding.llEditCard.setVisibility((show && EpointServiceLoader.get(ICommonInfoProvider.class).isLogin()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Reconciles the card container with a new card list, where positions maps each new index to
     * an old child index. With refresh false every child is detached first and reusable views are
     * re-added in order; with refresh true the children stay and reusable ones refresh in place.
     * Example: old [A,B,C], new [C,A,D], positions {0:2, 1:0, 2:-1}. Rebuild adds C at 0 and A at
     * 1, builds D at 2, and B is never re-added. SparseIntArray returns 0 for an absent key, so a
     * new card needs an out-of-range value.
     */
    @Override
    public void updateCards(SparseIntArray positions, List<CardDetailBean> detailBeans, boolean refresh) {
        int childCount = binding.llCardContainer.getChildCount();
        View[] views = new View[childCount];
        // Walking backwards keeps removeViewAt(i) from shifting the children that have not been
        // visited yet.
        for (int i = childCount - 1; i >= 0; i--) {
            View view = binding.llCardContainer.getChildAt(i);
            if (!refresh) {
                binding.llCardContainer.removeViewAt(i);
            }

            views[i] = view;
        }

        for (int i = 0; i < detailBeans.size(); i++) {
            // 卡片在 canvas 的 view index
            int viewIndex = positions.get(i);
            CardDetailBean cardDetailBean = detailBeans.get(i);

            // An index outside the old children means there is no view to reuse, so control falls
            // through to building a new card.
            if (viewIndex >= 0 && viewIndex < childCount) {
                View view = views[viewIndex];
                if (view instanceof CardView) {// 移动
                    if (!refresh) {
                        // In rebuild mode exactly i children are attached when step i starts,
                        // because each step adds one view, so this inserts at the card's new
                        // position.
                        binding.llCardContainer.addView(view, i);
                        // Clearing the slot marks the view as reused, so the final loop will not
                        // destroy it.
                        views[viewIndex] = null;
                        CardView cardView = (CardView) view;
                        setCardMargin(cardView, cardDetailBean, i == 0);
                        continue;
                    }

                    // In refresh mode a plain CardView is kept only when it is a WebCardView whose
                    // refreshData returns true; any other card falls through and is replaced.
                    if (view instanceof WebCardView) {
                        WebCardView cardView = (WebCardView) view;
                        if (cardView.refreshData()) {
                            views[viewIndex] = null;
                            setCardMargin(cardView, cardDetailBean, i == 0);
                            continue;
                        }
                    }

                } else if (view instanceof ECWeexCardView) {
                    if (!refresh) {
                        binding.llCardContainer.addView(view, i);
                        views[viewIndex] = null;
                        view.setLayoutParams(getWeexParam(cardDetailBean, i == 0));
                        continue;
                    }
                    // 刷新
                    ECWeexCardView weexCardView = (ECWeexCardView) view;
                    // A Weex card is never rebuilt on refresh. It gets the "OnPullRefresh" event,
                    // and its layout params are recomputed because it may have become or stopped
                    // being the first card.
                    weexCardView.callEvent("OnPullRefresh", null);
                    views[viewIndex] = null;
                    weexCardView.setLayoutParams(getWeexParam(cardDetailBean, i == 0));
                    continue;
                }
            }

            // Refresh-mode replacement: the child at i is taken as this card's old view, its Weex
            // instance is released, and showCardView below inserts the new card at the same index.
            if (refresh && i < binding.llCardContainer.getChildCount()) {
                View view = binding.llCardContainer.getChildAt(i);
                // 当前view在canvas中的index 和卡片本身的index一致
                if (view != null) {
                    if (view instanceof ECWeexCardView) {
                        ((ECWeexCardView) view).destroyWeexInstance();
                    }
                    binding.llCardContainer.removeViewAt(i);
                }
            }

            showCardView(cardDetailBean, i == 0, i);
        }

        // Old views that were not reused were already detached in rebuild mode; a Weex one releases
        // its instance here. Then the array's references are cleared.
        for (View view : views) {
            if (!refresh && view instanceof ECWeexCardView) {
                ((ECWeexCardView) view).destroyWeexInstance();
            }
        }
        Arrays.fill(views, null);
    }


    @Override
    public void showCards(List<CardDetailBean> detailBeans) {
        // Full rebuild with no reuse; cards are created in list order, and only index 0 gets the
        // first-card top margin.
        binding.llCardContainer.removeAllViews();

        for (int i = 0; i < detailBeans.size(); i++) {
            CardDetailBean cardDetailBean = detailBeans.get(i);
            showCardView(cardDetailBean, i == 0, i);
        }
    }

    @Override
    public void showNoCardStatus(boolean show) {
        // The no-card state empties the container, stops the pull spinner and loading, hides the
        // edit bar and adds a status fragment (status 2) into fl_status.
        if (show) {
            binding.llCardContainer.removeAllViews();
            if (dtTitle != null) {
                dtTitle.setClickable(true);
            }
            binding.swipeRefreshLayout.setRefreshing(false);
            hideLoading();
            showCardSortView(false);
            Fragment fragment = (Fragment) PageRouter.getsInstance()
                    .build("/fragment/mainstatus")
                    .withInt("status", 2)
                    .navigation();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.fl_status, fragment);
            binding.flStatus.setVisibility(View.VISIBLE);
            transaction.commit();
        } else {
            binding.flStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the card type in order: a Weex mini program is handled by addECWeexCard and returns
     * early; otherwise a banner (only with a non-empty list), a grid, a web card, or a bare
     * CardView. It then styles the header, inserts the card at index, sets margins, listeners and
     * template functions, and tags the view with its bean.
     */
    public void showCardView(CardDetailBean detailBean, boolean isFirstItem, int index) {

        //内嵌weex小程序
        if (detailBean.isMiniH5Card()) {
            if (ECHelper.INSTANCE.isWeex(detailBean.getMinih5())) {
                addECWeexCard(detailBean, isFirstItem, index);
                return;
            }
        }

        List<BannerBean> bannerBeans = detailBean.getBannerlist();
        List<ApplicationBean> applicationBeans = detailBean.getApplicationlist();

        CardView cardView;
        if (detailBean.isBannerCard() && bannerBeans != null && bannerBeans.size() > 0) {//幻灯片布局
            for (BannerBean bannerBean : bannerBeans) {
                // A banner whose needlogin is "2" takes the card's isclickneedlogin value as a
                // string, which onClickBanner then checks.
                if (TextUtils.equals(bannerBean.getNeedlogin(), "2")) {
                    bannerBean.setNeedlogin(detailBean.getIsclickneedlogin() + "");
                }
            }
            cardView = getBannerCard(bannerBeans);
            int bannerDuring = detailBean.getBannerduring();
            SimpleImageBanner<BannerBean> banner = ((BannerCardView) cardView).getImageBanner();
            // Every banner card shares one listener and its lastPosition, so page changes on any
            // banner drive the same top bar colors.
            banner.addOnPageChangeListener(listener);
            // A duration of zero or less keeps the banner's own delay and period.
            if (bannerDuring > 0) {
                banner.setDelay(bannerDuring);
                banner.setPeriod(bannerDuring);
            }
            banner.startScroll();
            cardView.getHeaderViewHolder().setVisibility(View.GONE);

        } else if (detailBean.isApplicationCard()) {//网格布局
            cardView = getGridCard(applicationBeans);

        } else if (detailBean.isNormalWebCard() || detailBean.isFoldableWebCard() || detailBean.isCustomWebCard() || detailBean.isMiniH5Card()) {//webview布局
            cardView = getWebCard(detailBean);
        } else {
            cardView = new CardView(getContext());
        }

        cardView.setHeadLeft1Icon(detailBean.getLefticon());
        cardView.setHeadBtnLeft2Text(detailBean.getLefttitle());
        cardView.setHeadRight1Icon(detailBean.getRighticon());
        cardView.setHeadBtnRight2Text(detailBean.getRighttitle());
        QMUIRoundButton btnLeft2 = cardView.getHeaderViewHolder().qbtnLeft2;
        // Color.parseColor throws on an unknown color string; the catch leaves the default color
        // in place.
        try {
            if (!TextUtils.isEmpty(detailBean.getLefttitlecolor())) {
                btnLeft2.setTextColor(Color.parseColor(detailBean.getLefttitlecolor()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Text size is in sp, with 12 passed to parse2int as the fallback.
        btnLeft2.setTextSize(TypedValue.COMPLEX_UNIT_SP, StringUtil.parse2int(detailBean.getLefttitlesize(), 12));
        QMUIRoundButton btnRight2 = cardView.getHeaderViewHolder().qbtnRight2;
        try {
            if (!TextUtils.isEmpty(detailBean.getRighttitlecolor())) {
                btnRight2.setTextColor(Color.parseColor(detailBean.getRighttitlecolor()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnRight2.setTextSize(TypedValue.COMPLEX_UNIT_SP, StringUtil.parse2int(detailBean.getRighttitlesize(), 12));
        cardView.setCardContentHeight(detailBean.getDefaultHeightPxValue());

        // 设置卡片宽度
        ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        binding.llCardContainer.addView(cardView, index, lps);
        // 设置 Margin
        setCardMargin(cardView, detailBean, isFirstItem);
        cardView.setCardRadius(detailBean.getRadius());
        cardView.setCardBackgroundColor(detailBean.getBackgroundColor());
        cardView.setOnClickRightBtnListener(v -> {
            onClickCardRightBtn(detailBean);
        });
        cardView.setOnClickRightIvListener(v -> {
            onClickCardRightBtn(detailBean);
        });

        registerPlatformParamsTemplateFun(detailBean);

        // Grid cards get a fixed header: 16 size title, the usual left icon hidden and the
        // qiv_left_111 image shown instead, and then their saved page is restored.
        if (cardView instanceof GridCardView) {
            GridCardView gridCardView = (GridCardView) cardView;
            gridCardView.showGrid();
            cardView.getHeaderViewHolder().qbtnLeft2.setTextSize(16f);
            cardView.getHeaderViewHolder().qivLeft1.setVisibility(View.INVISIBLE);
            ImageView ivLeftOne = cardView.getHeaderViewHolder().rlRoot.findViewById(R.id.qiv_left_111);
            ivLeftOne.setVisibility(View.VISIBLE);
            ivLeftOne.setImageResource(R.mipmap.img_cyyy);
            listenAndUpdateGridCardPagePosition(gridCardView, detailBean);

        }
        // onResume and updateApplicationCards read this tag to find application cards and match
        // them by rowguid.
        cardView.setTag(R.id.card_view_details, detailBean);
    }

    /**
     * 网格卡片，恢复页面位置并监听页面的更新
     */
    public void listenAndUpdateGridCardPagePosition(GridCardView gridCardView, CardDetailBean detailBean) {
        String rowguid = detailBean.getRowguid();
        Integer savedPage = pageRecord.get(rowguid);
        if (savedPage == null) {
            savedPage = 0;
        }
        int pageCount = gridCardView.getPageCount();
        // The saved page is clamped to the last page. Example: saved page 3 with 2 pages gives
        // page 1; with nothing saved it starts at 0.
        gridCardView.setCurrentPage(savedPage < pageCount ? savedPage : (pageCount - 1));
        gridCardView.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Each page change is recorded under the card's rowguid so the page survives a
                // rebuild.
                pageRecord.put(rowguid, position);
            }
        });
    }


    /**
     * 设置卡片边距
     */
    public void setCardMargin(CardView cardView, CardDetailBean detailBean, boolean isFirstItem) {
        // Vertical spacing comes from the current portal. Example: cardSpace 20 and firstCardTop
        // 12 give the first card top 12 and bottom 10, and later cards 10 and 10, so neighbours
        // sit 20 apart. With no portal both are 0; side margins always come from the card.
        PortalChildrenBean pcb = presenter.getCurrentPortal();

        int top = 0;
        int bottom = 0;
        if (pcb != null) {
            bottom = pcb.getCardSpace() / 2;

            if (isFirstItem) {
                top = pcb.getFirstCardTop();
            } else {
                top = bottom;
            }
        }
        cardView.setCardMargin(detailBean.getMarginLeft(), top, detailBean.getMarginRight(), bottom);
    }

    /**
     * 添加Weex原生卡片
     *
     * @param detailBean  卡片信息
     * @param isFirstItem 是否是first元素
     * @param index       元素index
     */
    public void addECWeexCard(CardDetailBean detailBean, boolean isFirstItem, int index) {
        // requireContext throws if the fragment is detached. The card is inserted at index with
        // full-width params from getWeexParam.
        ECWeexCardView weexCardView = new ECWeexCardView(requireContext(), this);
        weexCardView.setBackgroundColor(detailBean.getBackgroundColor());
        weexCardView.launch(detailBean.getMinih5());
        weexCardView.setCornerRadius(detailBean.getRadius());
        binding.llCardContainer.addView(weexCardView, index, getWeexParam(detailBean, isFirstItem));
    }

    /**
     * Same margin rule as setCardMargin, but returned as LinearLayout params with full width and
     * the card's default height in pixels.
     */
    public LinearLayout.LayoutParams getWeexParam(CardDetailBean detailBean, boolean isFirstItem) {
        PortalChildrenBean pcb = presenter.getCurrentPortal();
        int top = 0;
        int bottom = 0;
        if (pcb != null) {
            bottom = top = pcb.getCardSpace() / 2;
            if (isFirstItem) {
                top = pcb.getFirstCardTop();
            }
        }
        int height = detailBean.getDefaultHeightPxValue();
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lps.setMargins(detailBean.getMarginLeft(), top, detailBean.getMarginRight(), bottom);
        return lps;
    }

    public BannerCardView getBannerCard(List<BannerBean> bannerBeans) {
        BannerCardView bannerCardView = new BannerCardView(getContext(), 5, 2);
        bannerCardView.setData(bannerBeans);
        // Titles are hidden and the selected indicator is white; the grey unselected color is set
        // only while a context is available.
        bannerCardView.getImageBanner().setTitleShow(false);
        bannerCardView.getImageBanner().setIndicatorSelectColor(Color.WHITE);
        if (getContext() != null) {
            int greyColor = ContextCompat.getColor(getContext(), R.color.grey_dde1e7);
            bannerCardView.getImageBanner().setIndicatorUnselectColor(greyColor);
        }
        bannerCardView.setOnBannerItemClick(new BannerCardView.OnBannerItemClick() {
            @Override
            public void onItemClick(BannerBean bannerBean) {
                onClickBanner(bannerBean);
            }
        });
        return bannerCardView;
    }


    public AbsGridCardView getGridCard(List<ApplicationBean> applicationBeans) {
        GridCardView gridCardView = new GridCardView(getContext());
        gridCardView.setAppBeans(applicationBeans);
        // Four columns and at most two lines per page; clicks go to onClickGridItem.
        gridCardView.setSpanCount(4);
        gridCardView.setMaxLineCount(2);
        gridCardView.setOnClickGridItem(this::onClickGridItem);

        return gridCardView;
    }

    /**
     * Builds the web card and sizes its content. contentHeight is the default height minus the
     * header height converted to pixels. Foldable and normal cards keep the header, so their
     * content gets that reduced height. Custom and mini H5 cards hide the header and keep the full
     * default height. A mini H5 card loads getMinih5 with pageStyle -1 through addEpth5EJSContent
     * instead of the content URL.
     */
    public WebCardView getWebCard(CardDetailBean detailBean) {
        int defaultHeightPxValue = detailBean.getDefaultHeightPxValue();
        int maxHeightPxValue = detailBean.getMaxHeightPxValue();
        int contentHeightPxValue = defaultHeightPxValue - DensityUtil.dip2px(pageControl.getContext(), CardView.getHeaderHeight());


        EJSBean ejsBean = new EJSBean();
        ejsBean.pageUrl = detailBean.getContenturl();
        WebCardView webCardView;
        if (detailBean.isFoldableWebCard()) {
            // The expandable view gets the full default and maximum heights before the content
            // height replaces the default.
            webCardView = new ExpandableWebCardView(getContext(), defaultHeightPxValue, maxHeightPxValue);
            defaultHeightPxValue = contentHeightPxValue;
        } else if (detailBean.isCustomWebCard()) {
            webCardView = new WebCardView(getContext());
            webCardView.getHeaderViewHolder().setVisibility(View.GONE);
        } else if (detailBean.isMiniH5Card()) {
            webCardView = new WebCardView(getContext());
            webCardView.getHeaderViewHolder().setVisibility(View.GONE);
            ejsBean.pageUrl = detailBean.getMinih5();
            ejsBean.pageStyle = -1;
        } else {
            webCardView = new WebCardView(getContext());
            defaultHeightPxValue = contentHeightPxValue;
        }

        // 设置自定义 UA
        ejsBean.customUserAgent = "primordial";

        if (detailBean.isMiniH5Card()) {
            webCardView.addEpth5EJSContent(getChildFragmentManager(), ejsBean, defaultHeightPxValue);
        } else {
            webCardView.addEJSContent(getChildFragmentManager(), ejsBean, defaultHeightPxValue);
        }
        // The card name is stored as a view tag under card_view_big_card_title_txt.
        webCardView.setTag(R.id.card_view_big_card_title_txt, detailBean.getCardname());
        return webCardView;
    }

    /**
     * Collects app ids (the card guid of a mini H5 card, the app id of an EPH5 right-corner
     * entrance, and those of EPH5 entries in an application card) and registers one template
     * function for each. The function replaces {{portalguid}} and {{portalcardguid}}. Example:
     * "p={{portalguid}}" with current portal "x1" becomes "p=x1". Nothing is registered when no id
     * is found, and onDestroyView releases them all.
     */
    public void registerPlatformParamsTemplateFun(CardDetailBean detailBean) {
        List<String> appidList = new ArrayList<>();

        if (detailBean.isMiniH5Card()) {
            appidList.add(detailBean.getCardguid());
        }

        if (detailBean.getRightCornerEntrance().hasEPH5Entrance()) {
            Epth5UriBean uriBean = Epth5UriBean.parse(detailBean.getRightCornerEntrance().getEPH5Entrance());
            if (uriBean != null) {
                appidList.add(uriBean.getAppid());
            }
        }

        if (detailBean.isApplicationCard()) {
            List<ApplicationBean> applicationlist = detailBean.getApplicationlist();
            if (applicationlist != null) {
                for (ApplicationBean applicationBean : applicationlist) {
                    if (applicationBean.hasEPH5Entrance()) {
                        Epth5UriBean uriBean = Epth5UriBean.parse(applicationBean.getEPH5Entrance());
                        if (uriBean != null) {
                            appidList.add(uriBean.getAppid());
                        }
                    }
                }
            }
        }
        if (!appidList.isEmpty()) {
            StorageApi.Epth5PlatformParamTemplateFun function = s -> {
                if (TextUtils.isEmpty(s)) {
                    return s;
                }
                if (s.contains("{{portalguid}}")) {// 桌面guid
                    // The portal guid is read when the function runs, so it follows the portal
                    // shown at that time, not at registration.
                    s = s.replace("{{portalguid}}", presenter.getCurrentProtalGuid());
                }
                if (s.contains("{{portalcardguid}}")) {// 卡片 rootguid
                    s = s.replace("{{portalcardguid}}", detailBean.getRowguid());
                }
                return s;
            };
            for (String appid : appidList) {
                StorageApi.registerEpth5PlatformParamTemplateFun(appid, function);
            }
        }

    }


    /**
     * Last banner page handled by the shared banner listener; -1 means no page has been seen yet.
     */
    int lastPosition = -1;
    ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) {

            // Pages listed in the "ejs_topbarcolorindex" config get xy_topbar icon and text colors
            // with no search background; other pages get white with bg_search. The match is a
            // substring check, so a config of "0,12" matches positions 0, 1, 2 and 12.
            String colorIndex = LocalKVUtil.INSTANCE.getConfigValue("ejs_topbarcolorindex");
            // Colors are switched only when the page actually changes.
            if (position != lastPosition) {

                if (colorIndex.contains(position + "")) {
                    try {
                        binding.topbar.tvEare.setTextColor(getResources().getColor(R.color.xy_topbar));
                        binding.topbar.imgWeather.setColorFilter(getResources().getColor(R.color.xy_topbar));
                        binding.topbar.searchIcon.setColorFilter(getResources().getColor(R.color.xy_topbar));
                        binding.topbar.ivMessage.setColorFilter(getResources().getColor(R.color.xy_topbar));
                        binding.topbar.icScan.setColorFilter(getResources().getColor(R.color.xy_topbar));
                        binding.topbar.etSearch.setHintTextColor(getResources().getColor(R.color.xy_topbar));
                        binding.topbar.llSearch.setBackground(null);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        binding.topbar.tvEare.setTextColor(Color.WHITE);
                        binding.topbar.imgWeather.setColorFilter(Color.WHITE);
                        binding.topbar.searchIcon.setColorFilter(Color.WHITE);
                        binding.topbar.ivMessage.setColorFilter(Color.WHITE);
                        binding.topbar.icScan.setColorFilter(Color.WHITE);
                        binding.topbar.etSearch.setHintTextColor(Color.WHITE);
                        binding.topbar.llSearch.setBackground(getResources().getDrawable(R.drawable.bg_search));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            lastPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };


    /**
     * 卡片广告注册点击事件
     */
    public void onClickBanner(BannerBean bannerBean) {
        // A banner with clicktype "-1" does nothing. When needlogin is "1", the entrance opens
        // only if loginFilter returns false.
        if (!TextUtils.equals(bannerBean.getClicktype(), "-1")) {
            if (TextUtils.equals(bannerBean.getNeedlogin(), "1")) {

                if (!iWplPageJumpServiceProvider.loginFilter(this)) {
                    WplOpenUtil.INSTANCE.openEntrance(this, bannerBean);
                }
            } else {
                WplOpenUtil.INSTANCE.openEntrance(this, bannerBean);
            }
        }
    }

    /**
     * 快速应用点击
     */
    public void onClickGridItem(ApplicationBean applicationBean) {
        // A detached fragment has no context, so the click is ignored.
        Context context = getContext();
        if (context == null) {
            return;
        }

        OpenModuleUtil.getInstance().openEntrance(this, context, applicationBean);
    }

    /**
     * 卡片右侧按钮点击
     */
    public void onClickCardRightBtn(CardDetailBean detailBean) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        CardDetailBean.RightCornerEntrance entrance = detailBean.getRightCornerEntrance();
        // The template functions are registered again before opening, so an EPH5 entrance has its
        // placeholders filled even after an earlier release.
        if (entrance.hasEPH5Entrance()) {
            registerPlatformParamsTemplateFun(detailBean);
        }
        Map<String, Object> param = new HashMap<>();
        // isportalcard=1 is passed so the opened entrance can tell it came from a portal card's
        // corner button.
        param.put("isportalcard", 1);
        OpenModuleUtil.getInstance().openEntrance(this, context, entrance, param);
    }


    @Override
    public void showAppQuickStart(List<QuickBean> quickBeans) {
        // A null list is ignored and leaves the current quick-start apps in place; an empty list
        // is still passed on.
        if (quickBeans == null) {
            return;
        }
        showQuickStart(quickBeans);
    }

    /**
     * Left empty, so the tab shows no loading indicator of its own.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // Ending the load also stops the pull-to-refresh spinner.
        super.hideLoading();
        stopSwipeRefresh();
    }

    @Override
    public void stopSwipeRefresh() {
        // Guarded so a missing refresh layout is skipped.
        if (binding.swipeRefreshLayout != null) {
            binding.swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showPortalDatas() {
        // Hides the no-data layer, if it was ever created, and has the switcher reload its portal
        // list.
        if (flTabNoDataStatus != null) {
            flTabNoDataStatus.setVisibility(View.GONE);
        }
        if (portalFragment != null) {
            portalFragment.updatePortalData();
        }
    }

    @Override
    public void showTabNoDataStatus() {
        // The no-data layer is created once, as a full-size sibling of the content root in the
        // same parent. It holds a status fragment (status 3) whose reload calls the presenter's
        // getPortal("1", false, null, false) and refreshes the quick-start apps.
        if (flTabNoDataStatus == null) {
            ViewParent viewParent = pageControl.getContentRoot().getParent();
            if (viewParent instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) viewParent;
                flTabNoDataStatus = new FrmFrameLayout(parent.getContext());
                flTabNoDataStatus.setId(R.id.fl_tab_no_data_status);
                parent.addView(flTabNoDataStatus, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                MainStatusFragment mainStatusFragment = (MainStatusFragment) PageRouter.getsInstance().
                        build("/fragment/mainstatus").
                        withInt("status", 3).
                        navigation();
                mainStatusFragment.setReloadListener(v -> {
                    showLoading();
                    presenter.getPortal("1", false, null, false);
                    presenter.refreshAppQuickStart();
                });
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(R.id.fl_tab_no_data_status, mainStatusFragment);
                transaction.commit();
            }
        }
        // While the layer shows, the content root and the nav bar are hidden.
        if (flTabNoDataStatus != null) {
            flTabNoDataStatus.setVisibility(View.VISIBLE);
            pageControl.getContentRoot().setVisibility(View.GONE);
            pageControl.getNbBar().hide();
        }
    }

    @Override
    public void showInnerCache() {
        // Fills the tab from the cache: the title is the first child of the first cached portal,
        // and the cached cards are shown with showCards. With no portal cache the no-data state is
        // shown; an empty list, or a first portal with no children, leaves the page unchanged.
        JsonArray portalCache = WplInnerCacheHelper.INSTANCE.getPortalCache();
        if (portalCache != null) {
            List<PortalBean> portalBeanList = gson.fromJson(portalCache.toString(), new TypeToken<List<PortalBean>>() { }.getType());
            if (!portalBeanList.isEmpty() && !portalBeanList.get(0).children.isEmpty()) {
                setTitle(portalBeanList.get(0).children.get(0).portalname);
                JsonArray cardCache = WplInnerCacheHelper.INSTANCE.getCardCache();
                if (cardCache != null) {
                    List<CardDetailBean> cardDetailBeans = gson.fromJson(cardCache.toString(), new TypeToken<List<CardDetailBean>>() { }.getType());
                    showCards(cardDetailBeans);
                }
            }
        } else {
            showTabNoDataStatus();
        }
    }

    /**
     * One Gson instance reused for both cache reads.
     */
    Gson gson = new Gson();

    @Override
    public void onResume() {
        super.onResume();
        // Collects the application cards currently shown, from their tags, so the presenter can
        // refresh their app lists; the presenter answers through updateApplicationCards.
        int childCount = binding.llCardContainer.getChildCount();
        List<CardDetailBean> list = new ArrayList<>(childCount);
        for (int i = 0; i < childCount; i++) {
            Object tag = binding.llCardContainer.getChildAt(i).getTag(R.id.card_view_details);
            if (tag instanceof CardDetailBean) {
                CardDetailBean detailBean = (CardDetailBean) tag;
                if (detailBean.isApplicationCard()) {
                    list.add(detailBean);
                }
            }
        }
        presenter.refreshApplicationCards(list);
    }

    @Override
    public void updateApplicationCards(List<CardDetailBean> detailBeans) {
        // Matches shown cards to the new beans by rowguid and updates only GridCardView children
        // in place. Each gets the new bean as its tag, the new app list and its saved page
        // restored from pageRecord.
        int childCount = binding.llCardContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = binding.llCardContainer.getChildAt(i);
            Object tag = childAt.getTag(R.id.card_view_details);
            if (tag instanceof CardDetailBean) {
                CardDetailBean detailBean = (CardDetailBean) tag;
                for (CardDetailBean newDetailBean : detailBeans) {
                    if (TextUtils.equals(detailBean.getRowguid(), newDetailBean.getRowguid())) {
                        if (childAt instanceof GridCardView) {
                            childAt.setTag(R.id.card_view_details, newDetailBean);
                            GridCardView gridCardView = (GridCardView) childAt;
                            gridCardView.refreshData(newDetailBean.getApplicationlist());
                            listenAndUpdateGridCardPagePosition(gridCardView, newDetailBean);
                        }
                    }
                }
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        super.onReceiveMsg(event);
        // Quick-start changes and transparent push messages post the update to the view's queue so
        // it runs on a later main-thread pass; if the view is gone, nothing happens.
        if (MainModel.TYPE_QUICK_START_CHANGED == event.type || Constants.TYPE_MESSAGE_TRANSPARENT == event.type) {
            // refresh app quick start
            View view = getView();
            if (view != null) {
                view.post(() -> {
                    presenter.updateAppQuickStart();
                });
            }
        } else if (36866 == event.type) {
            // The switcher's drawer adapter is cleared and the presenter starts over.
            portalFragment.setMainDrawerItemAdapter(null);
            presenter.start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than RESULT_OK is ignored; request 3 comes from goEditCardActivity and
        // makes the presenter reload cards if they changed.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 3:
                    //更新卡片
                    presenter.refreshCardIfChange();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown: unregister from EventBus, release every template function, detach card click
        // listeners, destroy Weex instances, empty the container, then drop pageControl and let
        // the presenter clean up.
        EventBus.getDefault().unregister(this);
        StorageApi.releaseEpth5PlatformParamTemplateFun();

        int childCount = binding.llCardContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = binding.llCardContainer.getChildAt(i);
            //及时释放内存
            if (childAt instanceof CardView) {
                CardView cardView = (CardView) childAt;
                cardView.setOnClickRightBtnListener(null);
                cardView.setOnClickRightIvListener(null);
                if (childAt instanceof BannerCardView) {
                    BannerCardView bannerCardView = (BannerCardView) childAt;
                    bannerCardView.setOnBannerItemClick(null);
                }
            }
            if (childAt instanceof ECWeexCardView) {
                ECWeexCardView weexCardView = (ECWeexCardView) childAt;
                weexCardView.destroyWeexInstance();
            }
        }
        binding.llCardContainer.removeAllViews();
        if (pageControl != null) {
            pageControl = null;
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
    }
}
