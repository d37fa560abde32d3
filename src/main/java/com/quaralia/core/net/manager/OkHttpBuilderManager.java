package com.quaralia.core.net.manager;

import com.quaralia.core.util.security.SecurityParam;
import com.quaralia.platform.service.EpointServiceLoader;
import com.quaralia.platform.service.providers.INetworkProvider;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Builds the OkHttp clients of the REST calls, with the registered network provider's interceptors.
 */
public class OkHttpBuilderManager {
    /**
     * The start-parameter request, whose params are encrypted with the local key.
     */
    public static boolean isStartParamRequest(String url) {
        return url != null && url.toLowerCase().contains("getappstartparams");
    }

    public static OkHttpClient.Builder newBuilder(SecurityParam securityParam, boolean isAddToken) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        INetworkProvider provider = EpointServiceLoader.getNullable(INetworkProvider.class);
        if (provider != null) {
            for (Interceptor interceptor : provider.provideExtraInterceptors(securityParam, isAddToken)) {
                builder.addInterceptor(interceptor);
            }
        }
        return builder;
    }
}
