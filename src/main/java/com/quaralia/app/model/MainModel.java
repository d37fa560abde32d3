/*
 * Fetches the user's quick-start apps from the platform and stores the raw list in the local store
 * under the user's login id. It then parses that list into QuickBean objects and announces the
 * change over EventBus. The parsing step is composed before Transformer.switchSchedulers. The
 * caller's callback is reached only through the observer's success branch or its error branch.
 */
package com.quaralia.app.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.impl.IMain;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.core.net.SimpleCallBack;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.rxjava.interceptor.Transformer;
import com.quaralia.core.rxjava.observer.CustomDataTransformer;
import com.quaralia.core.rxjava.observer.TObserver;
import com.quaralia.core.util.LocalKVUtil;
import com.quaralia.platform.service.EpointServiceLoader;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The main page's data: the user's quick-start apps.
 */
public class MainModel implements IMain.IModel {
    /**
     * Posted when new quick-start apps are stored.
     */
    public static final int TYPE_QUICK_START_CHANGED = 16642;

    @Override
    public void getAppQuickStart(SimpleCallBack<List<QuickBean>> callBack) {
        SystemApiCall.getAppQuickStart()
                .compose(new CustomDataTransformer<JsonObject, List<QuickBean>>() {
                    @Override
                    public List<QuickBean> handleCustomData(JsonObject data) {
                        // The key is prefixed with the login id, so each user's cache stays
                        // separate; for loginid "u1" the key is "u1_AppQuickStart".
                        String loginid = EpointServiceLoader.get(ICommonInfoProvider.class).getUserInfo().optString("loginid");
                        LocalKVUtil.INSTANCE.setConfigValue(loginid + "_AppQuickStart", data.get("list").toString());
                        // Parses the same "list" element that was just stored, through a TypeToken
                        // so that Gson knows the generic element type.
                        return new Gson().fromJson(data.get("list"), new TypeToken<List<QuickBean>>() { }.getType());
                    }
                })
                .compose(Transformer.switchSchedulers())
                .subscribe(new TObserver<List<QuickBean>>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg, JsonObject errorDetail) {
                        // A null callback is allowed; in that case the error is dropped.
                        if (callBack != null) callBack.onFailure(errorCode, errorMsg, errorDetail);
                    }

                    @Override
                    protected void onSuccess(List<QuickBean> quickBeans) {
                        // The event is posted ahead of the callback, and it is posted even when
                        // the callback is null.
                        EventBus.getDefault().post(new MessageEvent(TYPE_QUICK_START_CHANGED));
                        if (callBack != null) callBack.onResponse(quickBeans);
                    }
                });
    }
}
