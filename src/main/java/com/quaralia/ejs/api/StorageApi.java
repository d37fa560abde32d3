package com.quaralia.ejs.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The EP H5 storage: per applet, the function that fills the platform-parameter templates
 * ({{portalguid}}, ...) of the values it reads.
 */
public class StorageApi {
    public interface Epth5PlatformParamTemplateFun {
        String f(String value);
    }

    private static final Map<String, Epth5PlatformParamTemplateFun> TEMPLATE_FUNS = new ConcurrentHashMap<>();

    public static void registerEpth5PlatformParamTemplateFun(String appid, Epth5PlatformParamTemplateFun fun) {
        TEMPLATE_FUNS.put(appid, fun);
    }

    public static void releaseEpth5PlatformParamTemplateFun() {
        TEMPLATE_FUNS.clear();
    }
}
