/*
 * Loads the main screen's portals, the card rows of a portal and the applications in a card as
 * RxJava Observables subscribed on the io scheduler, parsing each JsonObject with one shared Gson.
 * Server answers for portals and cards are written through CacheUtil under keys built from the
 * user's loginid. getLocalCardByProtalGuid looks up the same card key through LocalKVUtil, so
 * cards can be shown without a request. In-memory state is shared across calls: cachedPortalBeans
 * holds the last portal list, and each card load moves cachedCardDetailBeans into
 * lastCardDetailBeans before storing the new list. getPortalInfo chains getPortal and
 * getCardByProtalGuid.
 */
package com.quaralia.workarea.model;

import android.text.TextUtils;
import android.util.Pair;

import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.PortalBean;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.impl.IMainModule;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.app.v820.util.CacheUtil;
import com.quaralia.core.rxjava.observer.CustomDataTransformer;
import com.quaralia.core.util.LocalKVUtil;
import com.quaralia.platform.service.EpointServiceLoader;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.workarea.restapi.XYApiCall;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class XYMainModuleModel implements IMainModule.IModel {
    public static final String GET_PORTAL_DEFAULT = "1";
    /**
     * Because this is null, passing it to getPortal takes the branch for any value other than "1"
     * and caches under the "portal_all_" prefix.
     */
    public static final String GET_PORTAL_ALL = null;
    private final ICommonInfoProvider mCommonInfoProvider;
    protected final Gson gson;

    /**
     * Written from getPortal's transformer on an io thread and from setCachedPortalBeans, so
     * volatile makes the newest reference visible to readers on other threads.
     */
    protected volatile List<PortalBean> cachedPortalBeans;
    /**
     * The list cachedCardDetailBeans held before the most recent card load; it is null until a
     * second load has happened.
     */
    protected List<CardDetailBean> lastCardDetailBeans;
    protected List<CardDetailBean> cachedCardDetailBeans;

    public XYMainModuleModel() {
        mCommonInfoProvider = EpointServiceLoader.get(ICommonInfoProvider.class);
        gson = new Gson();
    }

    @Override
    public List<PortalBean> getCachedPortalBeans() {
        return cachedPortalBeans;
    }


    @Override
    public void setCachedPortalBeans(List<PortalBean> beans) {
        this.cachedPortalBeans = beans;
    }

    /**
     * 取底部栏信息
     *
     * @param tabGuid
     * @param getAll  为 "1" 时只取默认门户
     */
    @Override
    public Observable<List<PortalBean>> getPortal(String tabGuid, final String getAll) {
        return SystemApiCall.getPortal(tabGuid, getAll)
                .compose(new CustomDataTransformer<JsonObject, List<PortalBean>>() {
                    @Override
                    public List<PortalBean> handleCustomData(JsonObject jsonObject) throws Exception {
                        final String loginid = mCommonInfoProvider.getUserInfo().optString("loginid");
                        final JsonElement portal = jsonObject.get("portal");

                        // Example: tabGuid "t1", loginid "u1" and getAll "1" give the key
                        // "portal_single_t1u1". There is no separator between tabGuid and loginid.
                        if (TextUtils.equals(getAll, GET_PORTAL_DEFAULT)) {
                            CacheUtil.writeCache("portal_single_" + tabGuid + loginid, portal);
                        } else {
                            CacheUtil.writeCache("portal_all_" + tabGuid + loginid, portal);
                        }

                        // The parsed list both replaces cachedPortalBeans and is the emitted
                        // value, so getCachedPortalBeans afterwards returns this same list.
                        final JsonArray portalArray = portal.getAsJsonArray();
                        cachedPortalBeans = gson.fromJson(portalArray, new TypeToken<List<PortalBean>>() {
                        }.getType());
                        return cachedPortalBeans;
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    @Override
    public List<CardDetailBean> getCachedCardDetailBeans() {
        return this.cachedCardDetailBeans;
    }

    @Override
    public List<CardDetailBean> getLastCardDetailBeans() {
        return this.lastCardDetailBeans;
    }

    /**
     * 获取门户内所有行信息 //根据protalguid获取门户信息
     *
     * @param protalGuid 底部栏ID
     * @param tabGuid    顶部栏ID
     */
    @Override
    public Observable<Pair<List<CardDetailBean>, Boolean>> getCardByProtalGuid(String protalGuid, final String tabGuid) {
        return XYApiCall.getCardByProtalGuid(protalGuid, tabGuid)
                .compose(new CustomDataTransformer<JsonObject, Pair<List<CardDetailBean>, Boolean>>() {
                    @Override
                    public Pair<List<CardDetailBean>, Boolean> handleCustomData(JsonObject jsonObject) throws Exception {
                        // A deleted portal yields an empty list with a null flag. Both cache
                        // writes are skipped and the in-memory card lists are left as they were.
                        if (jsonObject.has("portalDel") && TextUtils.equals(jsonObject.get("portalDel").getAsString(), "1")) {
                            return new Pair<>(new ArrayList<>(), null);
                        }
                        //cache
                        CacheUtil.writeCache(String.format("showing_protalguid_%s_%s？",
                                mCommonInfoProvider.getUserInfo().opt("loginid"), protalGuid), jsonObject, false);

                        final JsonArray cardListArray = jsonObject.get("cardlist").getAsJsonArray();
                        // Only the string "1" counts as true; any other value gives false.
                        boolean hasorderbtn = TextUtils.equals(jsonObject.get("hasorderbtn").getAsString(), "1");

                        //获取门户背景图片
                        String backgroundimgurl = (jsonObject != null && jsonObject.has("backgroundimgurl") && jsonObject.get("backgroundimgurl") != null) ? jsonObject.get("backgroundimgurl").getAsString() : "";
                        // Keyed by tabGuid and loginid, not by portal, so each card load for a tab
                        // overwrites the tab's background entry. An absent field stores an empty
                        // string.
                        CacheUtil.writeCache("showing_protalbackground_" + tabGuid + EpointServiceLoader.get(ICommonInfoProvider.class).getUserInfo().optString("loginid"), backgroundimgurl);

                        //last
                        if (cachedCardDetailBeans != null) {
                            lastCardDetailBeans = cachedCardDetailBeans;
                        }
                        //cached
                        try {
                            // If parsing fails, the current list is empty, not the earlier one.
                            cachedCardDetailBeans = gson.fromJson(cardListArray, new TypeToken<List<CardDetailBean>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                            cachedCardDetailBeans = null;
                        }
                        // Gson returning null and a parse failure both end here, so the emitted
                        // list is never null.
                        if (cachedCardDetailBeans == null) {
                            cachedCardDetailBeans = new ArrayList<>();
                        }
                        return new Pair<>(cachedCardDetailBeans, hasorderbtn);
                    }
                }).subscribeOn(Schedulers.io());
    }


    /**
     * 从本地缓存中加载门户内的栏目
     */
    @Override
    public Observable<Pair<List<CardDetailBean>, Boolean>> getLocalCardByProtalGuid(String protalGuid) {
        // subscribeOn comes before map, so the lookup and parsing run on an io thread. The
        // previous list is moved to lastCardDetailBeans even when it is null.
        return Observable.just(protalGuid).subscribeOn(Schedulers.io()).map(s -> {
            String cacheKey = String.format("showing_protalguid_%s_%s", mCommonInfoProvider.getUserInfo().opt("loginid"), s);
            // The "？" appended here matches the character that getCardByProtalGuid's key format
            // ends with. Example: loginid "u1" and guid "p1" give "showing_protalguid_u1_p1？".
            String cachedJson = LocalKVUtil.INSTANCE.getConfigValue(cacheKey + "？");
            JsonObject jsonObject = gson.fromJson(cachedJson, JsonObject.class);
            // Stays false when nothing is cached or the cached JSON lacks the field.
            boolean hasorderbtn = false;
            if (jsonObject != null) {
                JsonElement element = jsonObject.get("hasorderbtn");
                if (element != null) {
                    hasorderbtn = TextUtils.equals(element.getAsString(), "1");
                }
            }

            // last
            lastCardDetailBeans = cachedCardDetailBeans;
            try {
                // A null jsonObject throws here and is caught. The result is then an empty list,
                // not the cards of the portal loaded before.
                JsonArray cardListArray = jsonObject.get("cardlist").getAsJsonArray();
                cachedCardDetailBeans = gson.fromJson(cardListArray, new TypeToken<List<CardDetailBean>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                cachedCardDetailBeans = null;
            }
            if (cachedCardDetailBeans == null) {
                cachedCardDetailBeans = new ArrayList<>();
            }
            //cached
            return new Pair<>(cachedCardDetailBeans, hasorderbtn);
        });
    }

    @Override
    public List<QuickBean> getAppQuickStart() {
        // The key is the user's loginid followed by "_AppQuickStart".
        final String localValue = LocalKVUtil.INSTANCE.getConfigValue(
                mCommonInfoProvider.getUserInfo().optString("loginid") + "_AppQuickStart");
        // A missing or empty value returns null rather than an empty list, so callers have to
        // handle null.
        if (TextUtils.isEmpty(localValue)) {
            return null;
        }
        return gson.fromJson(localValue, new TypeToken<List<QuickBean>>() {
        }.getType());
    }

    /**
     * getPortal runs first, so cachedPortalBeans and the portal cache are refreshed before the
     * cards load. Without a portalguid, the first child of the first returned portal is used.
     */
    @Override
    public Observable<Pair<List<CardDetailBean>, Boolean>> getPortalInfo(String portalguid, String tabGuid) {
        // The tab's default portal, cached as getPortal caches it, then the cards of the given portal
        // (of the default one when none is given).
        return getPortal(tabGuid, GET_PORTAL_DEFAULT).flatMap(portals -> getCardByProtalGuid(
                TextUtils.isEmpty(portalguid) ? portals.get(0).children.get(0).portalguid : portalguid, tabGuid));
    }

    /**
     * 查看该行里的所有应用
     *
     * @param cardGuid 行的ID
     * @param cardData 行数据
     */
    @Override
    public Observable<List<ApplicationBean>> getCardApplications(String cardGuid, CardDetailBean cardData) {
        return XYApiCall.getCardApplications(cardGuid, cardData)
                .compose(new CustomDataTransformer<JsonObject, List<ApplicationBean>>() {
                    @Override
                    public List<ApplicationBean> handleCustomData(JsonObject jsonObject) throws Exception {
                        List<ApplicationBean> applications;
                        // A missing "list" or a parse error is caught below, so a malformed answer
                        // emits an empty list instead of failing the Observable.
                        try {
                            final JsonArray applicationListArray = jsonObject.get("list").getAsJsonArray();
                            applications = gson.fromJson(
                                    applicationListArray,
                                    new TypeToken<List<ApplicationBean>>() {
                                    }.getType()
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                            applications = new ArrayList<>();
                        }

                        return applications;
                    }
                })
                .subscribeOn(Schedulers.io());

    }
}
