// Stand-in for the Weex SDK (not served by any registry): only the members this app calls.
package com.taobao.weex;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.CustomTypeModuleFactory;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One page of the renderer. There is no JS engine: render/renderByUrl read the bundle (a local
 * file, or an http(s) URL fetched on a worker thread) and, when it could be read, hand the
 * listener an empty FrameLayout and report success; when it could not, onException. Listener
 * calls are made on the main thread. Module calls of the bundle are made with callModuleMethod,
 * and the bundle's global event listeners with addGlobalEventListener.
 */
public class WXSDKInstance {
    public static final String ACTION_DEBUG_INSTANCE_REFRESH = "action_debug_instance_refresh";
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public String mInstanceId = String.valueOf(NEXT_ID.getAndIncrement());
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WXModule> modules = new ConcurrentHashMap<>();
    private final Map<String, List<JSCallback>> globalEventListeners = new ConcurrentHashMap<>();
    private volatile IWXRenderListener renderListener;
    private volatile String bundleUrl;
    private volatile boolean destroyed;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        renderListener = listener;
    }

    /** Renders a bundle given as source text. */
    public void render(String template) {
        finishRender(template, "template is empty");
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
                            WXRenderStrategy flag) {
        bundleUrl = url;
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            new Thread(() -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        if (connection.getResponseCode() / 100 != 2) {
                            throw new IOException("HTTP " + connection.getResponseCode());
                        }
                        finishRender(readAll(connection.getInputStream()), null);
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    finishRender(null, "cannot fetch " + url + ": " + e.getMessage());
                }
            }, "weex-bundle").start();
            return;
        }
        // "file://data/x", "file:///data/x" and "/data/x" all name the file /data/x.
        String path = url == null ? null : url.replaceFirst("^file:/*", "/");
        String bundle = null;
        String error = null;
        try {
            bundle = readAll(new FileInputStream(path));
        } catch (IOException | RuntimeException e) {
            error = "cannot read " + url + ": " + e.getMessage();
        }
        finishRender(bundle, error);
    }

    private void finishRender(String bundle, String error) {
        runOnMain(() -> {
            IWXRenderListener listener = renderListener;
            if (destroyed || listener == null) {
                return;
            }
            if (bundle == null) {
                listener.onException(this, "wx_render_error", error);
                return;
            }
            listener.onViewCreated(this, new FrameLayout(context));
            listener.onRenderSuccess(this, 0, 0);
        });
    }

    /** The URI as the init config's URIAdapter rewrites it for this page. */
    public Uri rewriteUri(Uri uri, String type) {
        InitConfig config = WXSDKEngine.sConfig;
        return config == null || config.uriAdapter == null ? uri : config.uriAdapter.rewrite(this, type, uri);
    }

    public IWXImgLoaderAdapter getImgLoaderAdapter() {
        InitConfig config = WXSDKEngine.sConfig;
        return config == null ? null : config.imgAdapter;
    }

    /**
     * Calls a registered module's @JSMethod method as the bundle would. The module is built once
     * per instance by its factory; the call is made on the caller's thread.
     */
    public Object callModuleMethod(String moduleName, String methodName, Object... args) throws Exception {
        WXModule module = modules.get(moduleName);
        if (module == null) {
            CustomTypeModuleFactory<?> factory = WXSDKEngine.findModule(moduleName, mInstanceId);
            if (factory == null) {
                throw new WXException("no module " + moduleName);
            }
            module = factory.buildInstance();
            module.mWXSDKInstance = this;
            modules.put(moduleName, module);
        }
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(JSMethod.class)
                    && method.getParameterTypes().length == args.length) {
                return method.invoke(module, args);
            }
        }
        throw new WXException("no @JSMethod " + methodName + " with " + args.length + " arguments in " + moduleName);
    }

    /** What the bundle's globalEvent.addEventListener does: the callback gets every such event. */
    public synchronized void addGlobalEventListener(String eventName, JSCallback callback) {
        List<JSCallback> callbacks = globalEventListeners.get(eventName);
        if (callbacks == null) {
            callbacks = new CopyOnWriteArrayList<>();
            globalEventListeners.put(eventName, callbacks);
        }
        callbacks.add(callback);
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        List<JSCallback> callbacks = globalEventListeners.get(eventName);
        if (callbacks != null && !destroyed) {
            for (JSCallback callback : callbacks) {
                callback.invokeAndKeepAlive(params);
            }
        }
    }

    // Nothing runs between renders, so the page lifecycle has nothing to pause or resume.
    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }

    /** Destroys the instance's modules; later renders report nothing. */
    public void destroy() {
        destroyed = true;
        renderListener = null;
        for (WXModule module : modules.values()) {
            if (module instanceof WXSDKEngine.DestroyableModule) {
                ((WXSDKEngine.DestroyableModule) module).destroy();
            }
        }
        modules.clear();
        globalEventListeners.clear();
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
