package com.quaralia.platform.service.providers;

import com.quaralia.constants.ApiError;
import com.quaralia.core.util.security.SecurityParam;
import com.quaralia.platform.service.providers.base.IProvider;

import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;

/**
 * What the REST clients get from the app: extra interceptors, error mapping, TLS settings.
 */
public interface INetworkProvider extends IProvider {
    List<Interceptor> provideExtraInterceptors(SecurityParam securityParam, boolean isAddToken);

    ApiError handleException(Throwable e);

    HostnameVerifier provideHostnameVerifier();

    X509TrustManager provideTrustManager();
}
