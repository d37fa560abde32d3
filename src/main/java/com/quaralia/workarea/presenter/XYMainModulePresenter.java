/*
 * Drives one work-area tab: it loads the tab's parent portals and their child portals, picks which
 * child portal to show, and fetches that portal's cards for the view. Portal lists come from
 * stored JSON, keyed by tab guid plus login id, when present, and from the model's network calls
 * otherwise. A parsed list is handed to the model's cache, which getCurrentPortal and
 * getCachedPortalBeans read. Card loads go through the getCards overloads, which set
 * currentProtalGuid, try the network, fall back to stored cards, then diff against the model's
 * last list before updating the view. start runs the first load, and onDestroy cancels the
 * registered Rx work and drops the view and control.
 */
package com.quaralia.workarea.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.PortalBean;
import com.quaralia.app.bean.PortalChildrenBean;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.impl.IMain;
import com.quaralia.app.impl.IMainModule;
import com.quaralia.app.model.MainModuleModel;
import com.quaralia.app.v820.util.CacheUtil;
import com.quaralia.app.view.ChangePortalFragment;
import com.quaralia.app.view.MainActivity;
import com.quaralia.core.net.SimpleCallBack;
import com.quaralia.core.rxjava.interceptor.Transformer;
import com.quaralia.core.rxjava.interfaces.ILoadingView;
import com.quaralia.core.rxjava.observer.TObserver;
import com.quaralia.core.util.LocalKVUtil;
import com.quaralia.core.util.common.ToastUtil;
import com.quaralia.platform.log.EpointLogger;
import com.quaralia.platform.service.EpointServiceLoader;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.ui.baseactivity.control.IPageControl;
import com.quaralia.workarea.R;
import com.quaralia.workarea.model.XYMainModuleModel;
import com.quaralia.workplatform.helper.WplEmpVersionHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 主模块presenter
 */

public class XYMainModulePresenter implements IMainModule.IPresenter {

    /**
     * Source of portals, cards, quick-start entries and application lists; the constructor always
     * sets it to an XYMainModuleModel, and subclasses can replace it through this protected field.
     */
    protected IMainModule.IModel model;
    /**
     * Receives every result; onDestroy sets it to null, which is why several callbacks check it
     * first.
     */
    protected IMainModule.IView view;
    /**
     * Host page used for the loading indicator, the Activity and string resources; also set to
     * null by onDestroy.
     */
    protected IPageControl control;
    /**
     * Guid of the child portal whose cards are shown. It starts empty, is set by getCards(String)
     * and the five-argument interface overload, and is read by refreshCardIfChange,
     * getCurrentPortal and refreshApplicationCards.
     */
    protected String currentProtalGuid = "";
    /**
     * Tab id; joined with the login id it forms every stored key, for example tab "t1" and login
     * "u1" give "portal_all_t1u1".
     */
    protected String tabGuid;
    /**
     * Holds the subscriptions from obtainPortal and refreshApplicationCards so onDestroy can
     * cancel them.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    public XYMainModulePresenter(IPageControl control, IMainModule.IView view, String tabGuid) {
        this.control = control;
        this.view = view;
        this.tabGuid = tabGuid;

        model = new XYMainModuleModel(); //XYMainModuleModel
    }

    public IMainModule.IView getView() {
        return this.view;
    }

    public IPageControl getControl() {
        return this.control;
    }

    public IMainModule.IModel getModel() {
        return model;
    }

    public String getTabGuid() {
        return tabGuid;
    }

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    @Override
    public String getCurrentProtalGuid() {
        return this.currentProtalGuid;
    }

    @Override
    public PortalChildrenBean getCurrentPortal() {
        // Walks the children of every cached parent and returns the first child whose guid equals
        // currentProtalGuid; null when nothing is cached or no child matches.
        List<PortalBean> beans = model.getCachedPortalBeans();
        if (beans != null) {
            for (PortalBean portal : beans) {
                if (portal.children != null) {
                    for (PortalChildrenBean children : portal.children) {
                        if (TextUtils.equals(children.portalguid, currentProtalGuid)) {
                            return children;
                        }
                    }
                }
            }
        }
        return null;
    }


    @Override
    public void setTitle(String tabNameGuid) {
        // Empty titles are ignored, so the view keeps its previous title.
        if (!TextUtils.isEmpty(tabNameGuid) && view != null) {
            view.setTitle(tabNameGuid);
        }
    }

    @Override
    public void setBackground(String url) {
        if (view != null) {
            view.setBackground(url);
        }
    }

    @Override
    public void start() {
        // Quick-start entries are shown from the model before the portal load starts, and that
        // load runs on a background thread.
        view.showAppQuickStart(model.getAppQuickStart());
        // false means portals are taken from stored JSON or the network without rotating to
        // another child portal.
        obtainPortal(false);
    }

    @Override
    public void refreshAppQuickStart() {
        // From version 831 on, quick-start entries are not refreshed here at all.
        if (WplEmpVersionHelper.INSTANCE.getEmpVersion() >= 831) {
            return;
        }
        // Only acts when the host Activity is MainActivity; the request goes through the main
        // model, and this callback only turns failures into a toast.
        Activity activity = control.getActivity();
        if (activity instanceof MainActivity) {
            IMain.IPresenter mainPresenter = ((MainActivity) activity).getMainPresenter();
            if (mainPresenter != null) {
                IMain.IModel mainModel = mainPresenter.getMainModel();
                if (mainModel != null) {
                    mainModel.getAppQuickStart(new SimpleCallBack<List<QuickBean>>() {
                        @Override
                        public void onResponse(List<QuickBean> quickBeans) {
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg, JsonObject errorDetail) {
                            ToastUtil.toastShort(errorMsg);
                        }
                    });
                }
            }
        }
    }

    @Override
    public List<PortalBean> getCachedPortalBeans() {
        return model.getCachedPortalBeans();
    }


    /**
     * 获取card内容视图
     *
     * @param portalGuid 栏目id
     */
    @Override
    public void getCards(String portalGuid) {
        // Loads through the field view with no refresh flag, no loading indicator and the network
        // tried first.
        currentProtalGuid = portalGuid;
        getCards(portalGuid, view, false, null);
    }


    /**
     * 获取card内容视图
     *
     * @param portalGuid 栏目id
     * @param isRefresh  是否刷新
     * @param back       加载结果回调
     */
    @Override
    public void getCards(String portalGuid, boolean isRefresh, SimpleCallBack<Integer> back) {
        // Same as the four-flag overload with showLoading set to true.
        getCards(portalGuid, isRefresh, true, back);
    }

    @Override
    public void getCards(String portalGuid, boolean isRefresh, boolean showLoading, SimpleCallBack<Integer> back) {
        getCards(portalGuid, isRefresh, showLoading, false, back);
    }

    @Override
    public void getCards(String portalGuid, boolean isRefresh, boolean showLoading, boolean getLocal, SimpleCallBack<Integer> back) {
        // The guid is stored before the request, so refreshCardIfChange and getCurrentPortal
        // target this portal while its cards are still loading.
        currentProtalGuid = portalGuid;
        // The indicator shown here is hidden again in cardGetDataSuccessDeal or in the stored-card
        // error path.
        if (control != null && showLoading) {
            control.showLoading();
        }
        getCards(portalGuid, view, isRefresh, getLocal, back);
    }

    @Override
    public void refreshCardIfChange() {
        // isRefresh true makes an unchanged card list redraw with the false update flag instead of
        // true; see the diff branch in the consumer.
        getCards(currentProtalGuid, view, true, null);
    }

    public void getCards(String portalGuid, ILoadingView view, boolean isRefresh, SimpleCallBack<Integer> back) {
        getCards(portalGuid, view, isRefresh, false, back);
    }

    /**
     * The view parameter only drives the scheduler transform; every result goes to the field view
     * through this.view.
     */
    public void getCards(final String portalGuid, ILoadingView view, boolean isRefresh, boolean getLocal, SimpleCallBack<Integer> callBackChangePortalTitle) {
        Consumer<Pair<List<CardDetailBean>, Boolean>> successConsumer = pair -> {
            List<CardDetailBean> cardDetailBeanList = pair.first;
            // A non-null empty list with a null flag means the portal no longer exists; the view
            // handles that and nothing else runs.
            if (pair.first != null && pair.first.isEmpty() && pair.second == null) {
                this.view.currentProtalDeleted();
                return;
            }

            // An empty list with a false flag shows the no-content state and keeps the current
            // portal.
            if (cardDetailBeanList.isEmpty() && !pair.second) {
                //套餐【无内容】
                //默认不切换栏目
                this.view.showNoCardStatus(true);
                return;
            }
            this.view.showNoCardStatus(false);
            // The Boolean from the pair decides whether the sort view is shown.
            this.view.showCardSortView(pair.second);
            List<CardDetailBean> oldList = model.getLastCardDetailBeans();
            // With no previous list the tab is being shown for the first time, so cards are drawn
            // without diffing.
            if (oldList == null) { //首次进入tab
                this.view.showCards(cardDetailBeanList);
            } else {
                //更新栏目当前状态
                SparseIntArray diffMapping = getIndexDiffMapping(oldList, cardDetailBeanList);
                // Any size change, or any new card absent from the old list, forces the false
                // update flag. For example, old [A,B] and new [B,A] map to {0:1,1:0}: same size
                // and no -1, so the flag is true unless isRefresh.
                if (oldList.size() != cardDetailBeanList.size() || diffMapping.indexOfValue(-1) != -1) {
                    this.view.updateCards(diffMapping, cardDetailBeanList, false);
                } else {
                    if (isRefresh) {
                        this.view.updateCards(diffMapping, cardDetailBeanList, false);
                    } else {
                        this.view.updateCards(diffMapping, cardDetailBeanList, true);
                    }
                }
            }
        };
        // getLocal skips the network and reads only stored cards.
        if (getLocal) {
            getLocalCardByProtalGuid(portalGuid, callBackChangePortalTitle, successConsumer);
            return;
        }
        model.getCardByProtalGuid(portalGuid, tabGuid)
                .compose(Transformer.switchSchedulers(view))
                .subscribe(new TObserver<Pair<List<CardDetailBean>, Boolean>>() {

                    @Override
                    protected void onError(int errorCode, String errorMsg, JsonObject errorDetail) {
                        //如果网络获取卡片失败,读取本地数据
                        getLocalCardByProtalGuid(portalGuid, callBackChangePortalTitle, successConsumer);
                    }

                    @Override
                    protected void onSuccess(Pair<List<CardDetailBean>, Boolean> datas) {
                        // Cards are applied first; then the background URL is read from the cache
                        // under "showing_protalbackground_" plus tab guid and login id and passed
                        // to the view as read.
                        cardGetDataSuccessDeal(successConsumer, datas, callBackChangePortalTitle);
                        String cacheKey = "showing_protalbackground_" + tabGuid + EpointServiceLoader.get(ICommonInfoProvider.class).getUserInfo().optString("loginid");
                        String backgroundUrl = CacheUtil.readCache(cacheKey);
                        XYMainModulePresenter.this.view.setBackground(backgroundUrl);
                    }
                });
    }

    /**
     * Reads the cards stored for a portal; used both for getLocal loads and as the network
     * fallback, and observed on the main thread before touching the view.
     */
    public void getLocalCardByProtalGuid(String portalGuid, SimpleCallBack<Integer> callBackChangePortalTitle, Consumer<Pair<List<CardDetailBean>, Boolean>> successConsumer) {
        model.getLocalCardByProtalGuid(portalGuid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TObserver<Pair<List<CardDetailBean>, Boolean>>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg, JsonObject errorDetail) {
                        // On a failed read the control's loading is hidden and the empty card
                        // state shown; the callback is then told through onResponse(null), the
                        // same signal used for success.
                        if (control != null) {
                            control.hideLoading();
                        }
                        //获取本地数据失败
                        view.showNoCardStatus(true);
                        if (callBackChangePortalTitle != null)
                            callBackChangePortalTitle.onResponse(null);
                    }

                    @Override
                    protected void onSuccess(Pair<List<CardDetailBean>, Boolean> datas) {
                        // Hides the view's indicator here; cardGetDataSuccessDeal then hides the
                        // control's indicator too.
                        if (view != null) {
                            view.hideLoading();
                        }
                        cardGetDataSuccessDeal(successConsumer, datas, callBackChangePortalTitle);
                    }
                });
    }

    /**
     * Shared success step for network and stored loads: hides the control's indicator and runs the
     * view-update consumer. It then reports onResponse(null), or onFailure(0, null, null) if the
     * consumer throws.
     */
    public void cardGetDataSuccessDeal(Consumer<Pair<List<CardDetailBean>, Boolean>> successConsumer, Pair<List<CardDetailBean>, Boolean> datas, SimpleCallBack<Integer> callBackChangePortalTitle) {
        if (control != null) {
            control.hideLoading();
        }
        try {
            successConsumer.accept(datas);
            if (callBackChangePortalTitle != null) {
                callBackChangePortalTitle.onResponse(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callBackChangePortalTitle != null) {
                callBackChangePortalTitle.onFailure(0, null, null);
            }
        }
    }

    /**
     * 获取最新的数据和旧的数据之间的变化情况
     *
     * @param oldList
     * @param newList
     * @param <T>
     * @return 索引对应关系，例如新租，旧租的数据位置一样这对应关系就是位置和位置的对应关系，如果有不一样的就是 index:-1;
     */
    public <T> SparseIntArray getIndexDiffMapping(List<T> oldList, List<T> newList) {
        // Maps each new index to the index of an equal element in the old list via indexOf, or -1
        // if absent. For example, old [A,B,C] and new [C,A,D] give {0:2,1:0,2:-1}. Equality is the
        // element's equals, and duplicates map to their first old position.
        SparseIntArray indexArray = new SparseIntArray(newList.size());
        for (int i = 0; i < newList.size(); i++) {
            indexArray.append(i, oldList.indexOf(newList.get(i)));
        }
        return indexArray;
    }


    /**
     * 获取父接口
     */
    @Override
    public void obtainPortal(boolean obtainCache) {

        Disposable disposable;
        // The map step runs on an io thread because it reads and writes stored JSON. When it
        // returns an empty list, a network request has been started instead and the subscriber
        // does nothing.
        disposable = Observable.just(1)
                .map(i -> {
                    String loginId = EpointServiceLoader.get(ICommonInfoProvider.class).getUserInfo().optString("loginid");
                    // obtainCache rotates the tab: the child portal now shown is dropped from the
                    // stored single list, and the first remaining child becomes the next to show.
                    if (obtainCache) {
                        String protalGuidParam = "showing_protalguid_" + tabGuid + loginId;
                        String oldprotalGuid = LocalKVUtil.INSTANCE.getConfigValue(protalGuidParam);
                        String protalSingleParam = "portal_single_" + tabGuid + loginId;
                        List<PortalBean> portalBeans = obtainCachePortalRemoveCurrentPortal(protalSingleParam, oldprotalGuid);
                        // Fails when the single list is missing or its first parent has no
                        // children left, for example when it held only the portal just removed.
                        boolean isObtainSuccess = obtainNextDisplayPortalGuid(protalGuidParam, portalBeans);
                        if (isObtainSuccess) {//缓存成功
                            return portalBeans;
                        }
                        //获取Portal接口
                        getPortal("1", true, null, true);
                        // The empty list makes the subscriber skip; the getPortal call above, with
                        // needGetCard true, picks the next portal and asks for its cards once it
                        // succeeds.
                        return new ArrayList<PortalBean>();
                    }

                    //读取缓存
                    String protalAllCacheKey = "portal_all_" + tabGuid + loginId;
                    // Without rotation the full list is preferred, then the single list; the
                    // network is asked, with needGetCard false, only when both are missing or
                    // empty.
                    List<PortalBean> portalBeans = obtainCachePortal(protalAllCacheKey);
                    if (portalBeans != null && !portalBeans.isEmpty()) {
                        return portalBeans;
                    }
                    String protalSingleParam = "portal_single_" + tabGuid + loginId;
                    portalBeans = obtainCachePortal(protalSingleParam);
                    if (portalBeans != null && !portalBeans.isEmpty()) {
                        return portalBeans;
                    }
                    //先前没缓存成功,再次获取接口
                    getPortal("1", true, null, false);
                    return new ArrayList<PortalBean>();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(portalBeanList -> {
                    // Only a non-empty list replaces the model's cache; with obtainCache the view
                    // is then asked to load cards for the newly chosen portal.
                    if (portalBeanList != null && !portalBeanList.isEmpty()) {
                        model.setCachedPortalBeans(portalBeanList);
                        view.showPortalDatas();
                        if (obtainCache) {
                            view.obtainPortalCard(false);
                        }
                    }
                }, e -> EpointLogger.d(e::getMessage));
        // Registered so onDestroy can cancel this work.
        compositeDisposable.add(disposable);
    }

    public List<PortalBean> obtainCachePortal(String protalParam) {
        // Returns null for a missing or empty value, and parsePortalBeans returns null for JSON
        // that fails to parse.
        String protalCache = LocalKVUtil.INSTANCE.getConfigValue(protalParam);
        if (!TextUtils.isEmpty(protalCache)) {
            return parsePortalBeans(protalCache);
        }
        return null;
    }

    /**
     * Writes the guid of the first parent's first child as the one to show next. Returns false,
     * writing nothing, when the list, the first parent, its children or that child is null or
     * empty.
     */
    public boolean obtainNextDisplayPortalGuid(String protalGuidParam, List<PortalBean> portalBeans) {
        if (portalBeans != null && !portalBeans.isEmpty()) {
            PortalBean portalBean = portalBeans.get(0);
            if (portalBean != null) {
                List<PortalChildrenBean> children = portalBean.children;
                if (children != null && !children.isEmpty()) {
                    PortalChildrenBean bean = children.get(0);
                    if (bean != null) {
                        CacheUtil.writeCache(protalGuidParam, bean.portalguid);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取展示的父栏目后要移除前页面显示的一级栏目
     */
    public List<PortalBean> obtainCachePortalRemoveCurrentPortal(String protalSingleParam, String oldprotalGuid) {
        // Removes the child whose guid matches oldprotalGuid and writes the trimmed list back
        // under the same key through CacheUtil.
        String protalCache = LocalKVUtil.INSTANCE.getConfigValue(protalSingleParam);

        // A missing or malformed value gives null here, and then nothing is written.
        List<PortalBean> portalBeans = parsePortalBeans(protalCache);
        if (portalBeans != null) {
            PortalChildrenBean removePortal = null;
            for (PortalBean portal : portalBeans) {
                List<PortalChildrenBean> children = portal.children;
                if (children != null) {
                    for (PortalChildrenBean bean : children) {
                        if (TextUtils.equals(bean.portalguid, oldprotalGuid)) {//移除要展示的栏目，剩下的都是平级的栏目
                            removePortal = bean;
                            // Stops scanning this parent's children at the first match.
                            break;
                        }
                    }
                    if (removePortal != null) {
                        // Removal happens after the loop, because changing a list while a for-each
                        // loop walks it throws ConcurrentModificationException.
                        children.remove(removePortal);
                    }
                }
            }
            CacheUtil.writeCache(protalSingleParam, new Gson().toJson(portalBeans));
            return portalBeans;
        }
        return null;
    }

    public List<PortalBean> parsePortalBeans(String portalJson) {
        List<PortalBean> portalBeans = null;
        try {
            // Gson with a TypeToken builds a List<PortalBean>; parse errors are printed and leave
            // the result null.
            portalBeans = new Gson().fromJson(portalJson, new TypeToken<List<PortalBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return portalBeans;
    }

    /**
     * 对card数据的applicationlist数据进行刷新
     *
     * @param oldList
     */
    @Override
    public void refreshApplicationCards(List<CardDetailBean> oldList) {
        // Nothing to refresh for a null or empty list.
        if (oldList == null || oldList.isEmpty()) {
            return;
        }
        Disposable disposable;
        // The application list for each card is requested for currentProtalGuid and set on that
        // same card object. flatMap does not keep input order, so the list given to the view need
        // not follow the old order.
        disposable = Observable.fromIterable(oldList)
                .flatMap(cardDetailBean -> model.getCardApplications(currentProtalGuid, cardDetailBean).map(applicationBeans -> {
                    cardDetailBean.setApplicationlist(applicationBeans);
                    return cardDetailBean;
                }))
                .compose(Transformer.switchSchedulers())
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newList -> view.updateApplicationCards(newList), e -> {
                    e.printStackTrace();
                    if (view != null) {
                        view.hideLoading();
                    }
                });
        compositeDisposable.add(disposable);
    }


    @Override
    public void updateAppQuickStart() {
        if (view != null) {
            // Shows the model's current quick-start entries; skipped after onDestroy has cleared
            // the view.
            view.showAppQuickStart(model.getAppQuickStart());
        }
    }


    /**
     * 父栏目切换
     *
     * @param portalFragment 切换栏目的弹窗
     */
    @Override
    public void clickPortalChange(ChangePortalFragment portalFragment) {
        // Opening the portal picker uses the stored full list when it parses. The view is updated
        // and the picker toggled at once, then the list is requested again with no picker
        // attached, so that result neither toggles nor toasts.
        String loginId = EpointServiceLoader.get(ICommonInfoProvider.class).getUserInfo().optString("loginid");

        String cacheKeyAll = "portal_all_" + tabGuid + loginId;
        String cacheJson = LocalKVUtil.INSTANCE.getConfigValue(cacheKeyAll);
        if (!TextUtils.isEmpty(cacheJson)) {
            List<PortalBean> portalBeans = parsePortalBeans(cacheJson);
            if (portalBeans != null) {
                model.setCachedPortalBeans(portalBeans);
                view.showPortalDatas();
                portalFragment.setShowView(!portalFragment.getShowView());
                getPortal(MainModuleModel.GET_PORTAL_ALL, false, null, false);
                return;
            }
            // A value that does not parse takes the same path as no value: show loading and let
            // getPortal toggle the picker on success.
            view.showLoading();
            getPortal(MainModuleModel.GET_PORTAL_ALL, false, portalFragment, false);
        } else {
            view.showLoading();
            getPortal(MainModuleModel.GET_PORTAL_ALL, false, portalFragment, false);
        }
    }

    /**
     * 请求父栏目
     */

    @Override
    public void getPortal(String type, boolean isCache, ChangePortalFragment portalShare, boolean needGetCard) {
        // Type "1" loads the tab's portals for display and may choose a portal and load its cards;
        // any other type, such as the full list, only hides loading and updates the picker.
        if (TextUtils.equals("1", type)) {
            // From version 831 the value from getPortalInfo is not read; success is judged from
            // the stored portal_single list for this tab and login.
            if (WplEmpVersionHelper.INSTANCE.getEmpVersion() >= 831) {
                model.getPortalInfo("", tabGuid)
                        .compose(Transformer.switchSchedulers(view))
                        .subscribe(new TObserver<Pair<List<CardDetailBean>, Boolean>>() {
                            @Override
                            protected void onError(int errorCode, String errorMsg, JsonObject errorDetail) {
                                if (isCache) {//获取缓存请求
                                    if (needGetCard) {//用户有点击切换栏目
                                        // A failed rotation shows the empty card state with a
                                        // toast, then still asks for the full portal list.
                                        portalChangeFail();
                                        //还是需要获取列表数据的
                                        getPortal(MainModuleModel.GET_PORTAL_ALL, false, null, false);
                                    } else {
                                        if(view != null) {
                                            view.showInnerCache();
                                        }
                                    }
                                } else {
                                    // A request not made for the cache shows the server message
                                    // directly.
                                    ToastUtil.toastShort(errorMsg);
                                }
                            }

                            @Override
                            protected void onSuccess(Pair<List<CardDetailBean>, Boolean> portalBeans) {
                                String loginId = EpointServiceLoader.get(ICommonInfoProvider.class).getUserInfo().optString("loginid");
                                String oldProtalparam = "portal_single_" + tabGuid + loginId;
                                List<PortalBean> cachedPortalBeans = obtainCachePortal(oldProtalparam);
                                // No first parent, or a first parent without children, means the
                                // tab has nothing to show.
                                if (cachedPortalBeans == null || cachedPortalBeans.isEmpty() || cachedPortalBeans.get(0).children == null || cachedPortalBeans.get(0).children.isEmpty()) {
                                    view.showTabNoDataStatus();
                                    if (needGetCard) {//用户有点击切换栏目
                                        portalChangeFail();
                                        getPortal(MainModuleModel.GET_PORTAL_ALL, false, null, false);
                                    } else {
                                        if(view != null) {
                                            view.showTabNoDataStatus();
                                        }
                                    }
                                } else {
                                    view.showPortalDatas();
                                    if (needGetCard) {
                                        String protalGuidParam = "showing_protalguid_" + tabGuid + loginId;
                                        // The first child of the first stored parent becomes the
                                        // portal to show, and the view loads its cards with true,
                                        // where the older branch below passes false.
                                        CacheUtil.writeCache(protalGuidParam, cachedPortalBeans.get(0).children.get(0).portalguid);
                                        view.obtainPortalCard(true);
                                    }
                                }
                            }
                        });
                return;
            }
            model.getPortal(tabGuid, type).compose(Transformer.switchSchedulers(view)).subscribe(new TObserver<List<PortalBean>>() {
                @Override
                protected void onError(int errorCode, String errorMsg, JsonObject errorDetail) {
                    // Same decisions as the 831 branch, but based on the returned list itself.
                    if (isCache) {
                        if (needGetCard) {//用户有点击切换栏目
                            portalChangeFail();
                            getPortal(MainModuleModel.GET_PORTAL_ALL, false, null, false);
                        } else {
                            view.showInnerCache();
                        }
                    } else {
                        ToastUtil.toastShort(errorMsg);
                    }
                }

                @Override
                protected void onSuccess(List<PortalBean> portalBean) {
                    if(view != null) {
                        if (portalBean.isEmpty() || portalBean.get(0).children == null || portalBean.get(0).children.isEmpty()) {
                            view.showTabNoDataStatus();
                            if (needGetCard) {//用户有点击切换栏目
                                portalChangeFail();
                                //还是需要获取列表数据的
                                getPortal(MainModuleModel.GET_PORTAL_ALL, false, null, false);
                            } else {
                                view.showTabNoDataStatus();
                            }
                        } else {
                            view.showPortalDatas();
                            if (needGetCard) {
                                String loginId = EpointServiceLoader.get(ICommonInfoProvider.class).getUserInfo().optString("loginid");
                                String protalGuidParam = "showing_protalguid_" + tabGuid + loginId;
                                CacheUtil.writeCache(protalGuidParam, portalBean.get(0).children.get(0).portalguid);
                                view.obtainPortalCard(false);
                            }
                        }
                    }
                }
            });
        } else {
            // Full-list request: failures and empty results toast only when a picker was passed,
            // and this callback neither stores the list nor passes it on; it only calls
            // showPortalDatas.
            model.getPortal(tabGuid, type).compose(Transformer.switchSchedulers(view)).subscribe(new TObserver<List<PortalBean>>() {
                @Override
                protected void onError(int errorCode, String errorMsg, JsonObject errorDetail) {
                    if(view != null) {
                        view.hideLoading();
                    }
                    if (portalShare != null) {
                        ToastUtil.toastShort(control.getContext().getString(R.string.module_portal_fail));
                    }
                }

                @Override
                protected void onSuccess(List<PortalBean> portalBeans) {
                    if(view != null) {
                        view.hideLoading();
                    }
                    if (!portalBeans.isEmpty()) {//普通情况下 出现null的地方做toast
                        if (portalShare != null) {//点击切换
                            if(view != null) {
                                view.showPortalDatas();
                            }
                            // Toggles the picker's visibility only after a non-empty list has
                            // arrived.
                            portalShare.setShowView(!portalShare.getShowView());
                        }
                    } else {
                        if (portalShare != null) {
                            ToastUtil.toastShort(control.getContext().getString(R.string.module_portal_fail));
                        }
                    }
                }
            });
        }
    }

    public void portalChangeFail() {
        // Shows the empty card state and a change-failed toast; uses view and control, so it
        // relies on onDestroy not having run yet.
        view.showNoCardStatus(true);
        ToastUtil.toastShort(control.getContext().getString(R.string.module_portal_change_fail));
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        // A disposed CompositeDisposable disposes anything added to it later, so obtainPortal or
        // refreshApplicationCards called after this are cancelled as soon as they register.
        compositeDisposable.dispose();
        if (view != null) {
            // Clearing view and control releases the presenter's references to the page.
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }
}
