/*
 * Declares the contracts of the home tab. The view takes ready data to show titles, backgrounds,
 * portal cards, quick-start apps and empty or refresh states. The presenter's methods take portal
 * guids, flags and triggers for loading and switching portals. The model hands back cached lists
 * directly and fetches portals, cards and card applications as RxJava Observables.
 */
package com.quaralia.app.impl;

import android.util.Pair;
import android.util.SparseIntArray;

import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.PortalBean;
import com.quaralia.app.bean.PortalChildrenBean;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.view.ChangePortalFragment;
import com.quaralia.core.net.SimpleCallBack;
import com.quaralia.core.rxjava.interfaces.ILoadingView;

import java.util.List;

import io.reactivex.Observable;

/**
 * The home tab (a tab of portals and their cards): view, presenter and model.
 */
public interface IMainModule {
    /**
     * Extends ILoadingView, so implementations also receive the loading-state calls of that
     * interface.
     */
    interface IView extends ILoadingView {
        void setTitle(String title);

        void setTitle(int id);

        void setBackground(String url);

        void currentProtalDeleted();

        /**
         * Marked deprecated; the overload below also takes a flag.
         */
        @Deprecated
        void obtainPortalCard();

        void obtainPortalCard(boolean showDefal);

        void showCardSortView(boolean show);

        /**
         * positions is a SparseIntArray, an int-to-int map, passed along with the bean list and a
         * refresh flag.
         */
        void updateCards(SparseIntArray positions, List<CardDetailBean> detailBeans, boolean refresh);

        void showCards(List<CardDetailBean> detailBeans);

        void showNoCardStatus(boolean show);

        void showAppQuickStart(List<QuickBean> quickBeans);

        void stopSwipeRefresh();

        void showPortalDatas();

        void showTabNoDataStatus();

        void showInnerCache();

        void updateApplicationCards(List<CardDetailBean> detailBeans);
    }

    interface IPresenter {
        String getCurrentProtalGuid();

        PortalChildrenBean getCurrentPortal();

        void setTitle(String title);

        void setBackground(String url);

        void start();

        void refreshAppQuickStart();

        List<PortalBean> getCachedPortalBeans();

        void getCards(String portalGuid);

        /**
         * These four overloads each add one parameter to the one before. The longest takes the
         * portal guid, the isRefresh, showLoading and getLocal flags, and a callback that receives
         * an Integer.
         */
        void getCards(String portalGuid, boolean isRefresh, SimpleCallBack<Integer> back);

        void getCards(String portalGuid, boolean isRefresh, boolean showLoading, SimpleCallBack<Integer> back);

        void getCards(String portalGuid, boolean isRefresh, boolean showLoading, boolean getLocal, SimpleCallBack<Integer> back);

        void refreshCardIfChange();

        void obtainPortal(boolean obtainCache);

        void refreshApplicationCards(List<CardDetailBean> oldList);

        void updateAppQuickStart();

        void clickPortalChange(ChangePortalFragment portalFragment);

        void getPortal(String type, boolean isCache, ChangePortalFragment portalShare, boolean needGetCard);

        void onDestroy();
    }

    interface IModel {
        List<PortalBean> getCachedPortalBeans();

        void setCachedPortalBeans(List<PortalBean> beans);

        /**
         * getAll follows SystemApiCall.getPortal: "1" asks for the default portal only, and null
         * (MainModuleModel.GET_PORTAL_ALL) asks for every portal.
         */
        Observable<List<PortalBean>> getPortal(String tabGuid, String getAll);

        List<CardDetailBean> getCachedCardDetailBeans();

        List<CardDetailBean> getLastCardDetailBeans();

        /**
         * The three card queries share one result shape: a Pair of the card list and a Boolean.
         */
        Observable<Pair<List<CardDetailBean>, Boolean>> getCardByProtalGuid(String protalGuid, String tabGuid);

        Observable<Pair<List<CardDetailBean>, Boolean>> getLocalCardByProtalGuid(String protalGuid);

        Observable<Pair<List<CardDetailBean>, Boolean>> getPortalInfo(String portalguid, String tabguid);

        List<QuickBean> getAppQuickStart();

        Observable<List<ApplicationBean>> getCardApplications(String cardGuid, CardDetailBean cardData);
    }
}
