/*
 * Singleton that writes JSON log records through the Logan library and uploads the current day's
 * log file. The private constructor runs initLoganConfig once. That method reads the enable flag
 * from a string resource, points Logan at a directory under the app's external files dir, and
 * creates the shared Gson, SendLog and device id. Each write method stamps a type tag and the
 * device id into the caller's map, serializes it with Gson and hands it to Logan as a CODELOG
 * entry. setEjsRequest and setEjsResponse first turn raw bridge traffic into such maps.
 * isLogEnable gates every write and upload, so none of them touches gson or mSendLog when
 * initialization stopped early.
 */
package com.quaralia.core.util.log;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.logan.Logan;
import com.dianping.logan.LoganConfig;
import com.quaralia.core.util.EpointUtil;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.core.util.reflect.ResManager;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 * <p>
 * Log工具
 */
public class EPTLogKit {
    /**
     * Created lazily by getInstance; volatile so that the double-checked lock publishes a fully
     * constructed object to other threads.
     */
    private static volatile EPTLogKit instance;
    /**
     * Upload callback passed to Logan.s; its URL is replaced on every upload call. Stays null when
     * initLoganConfig returns early, which also disables logging.
     */
    private SendLog mSendLog;
    private Gson gson;
    /**
     * Starts true so logging stays on when no log_enable resource exists; only initLoganConfig can
     * turn it off.
     */
    private boolean isLogEnable = true;
    /**
     * Filled once in initLoganConfig and added to every record under the deviceid key.
     */
    private String deviceid = "";

    /* 工具类初始化 */
    private EPTLogKit() {
        initLoganConfig();
    }

    /**
     * 获取单例对象
     *
     * @return 返回log工具类
     */
    public static EPTLogKit getInstance() {
        if (instance == null) {
            synchronized (EPTLogKit.class) {
                // Second check inside the lock stops two threads that both saw null from each
                // building an instance and running Logan.init twice.
                if (instance == null) {
                    instance = new EPTLogKit();
                }
            }
        }
        return instance;
    }

    /**
     * 写一帧加密的eip数据JS端到客户端请求数据
     */
    public void writeRequestEjs(Map<String, Object> params) {
        if (isLogEnable) {
            // Puts into the caller's map, so any type or deviceid key the caller supplied is
            // overwritten, and the map keeps these keys after the call.
            params.put("type", "EJSWithRequestLog");
            params.put("deviceid", deviceid);
            // Gson turns the whole map into one JSON object string, e.g.
            // {"type":"EJSWithRequestLog","deviceid":"abc","port":"3000"}; key order follows the
            // HashMap's iteration order.
            Logan.w(gson.toJson(params), LoggerType.CODELOG);
        }
    }

    /**
     * 写一帧加密的eip数据客户端到JS端响应数据
     */
    public void writeResponseEjs(Map<String, Object> params) {
        if (isLogEnable) {
            params.put("type", "EJSWithResponseLog");
            params.put("deviceid", deviceid);
            Logan.w(gson.toJson(params), LoggerType.CODELOG);
        }
    }

    /**
     * 写一帧加密的eip数据客户端到服务端请求数据
     */
    public void writeRequestNet(Map<String, Object> params) {
        if (isLogEnable) {
            params.put("type", "NetWithRequestLog");
            params.put("deviceid", deviceid);
            Logan.w(gson.toJson(params), LoggerType.CODELOG);
        }
    }

    /**
     * 写一帧加密的eip数据服务端到客户端响应数据
     */
    public void writeResponseNet(Map<String, Object> params) {
        if (isLogEnable) {
            params.put("type", "NetWithResponseLog");
            params.put("deviceid", deviceid);
            Logan.w(gson.toJson(params), LoggerType.CODELOG);
        }
    }

    /**
     * 页面日志
     */
    public void writePage(Map<String, Object> params) {
        if (isLogEnable) {
            params.put("type", "page");
            params.put("deviceid", deviceid);
            Logan.w(gson.toJson(params), LoggerType.CODELOG);
        }
    }

    /**
     * 普通文本日志
     */
    public void writeCommon(Map<String, Object> params) {
        // Unlike the other writers, no type key is added, so the record carries whatever type the
        // caller put in, if any.
        if (isLogEnable) {
            params.put("deviceid", deviceid);
            Logan.w(gson.toJson(params), LoggerType.CODELOG);
        }
    }

    /**
     * 上传log日志 地址不能为空
     */
    public void upload(String uploadUrl) {
        if (isLogEnable) {
            // A null or empty URL returns before anything is flushed or sent.
            if (TextUtils.isEmpty(uploadUrl)) {
                return;
            }

            mSendLog.setUrl(uploadUrl);
            // Logan selects files by day string, so only today's file is sent, named by the
            // device's default time zone in yyyy-MM-dd form.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String todayDate = format.format(new Date(System.currentTimeMillis()));

            // Must come before Logan.s so that entries still buffered in memory are part of the
            // file being uploaded.
            Logan.f();//马上将缓存写入日志文件
            Logan.s(new String[]{todayDate}, mSendLog);
        }
    }

    /**
     * 初始化Log
     */
    private void initLoganConfig() {
        // A resource id of 0 means the string does not exist and the default true stays; otherwise
        // only the exact value "1" enables logging, so "true" or "0" both disable it.
        int logEnableId = ResManager.getStringInt("log_enable");
        if (logEnableId != 0) {
            isLogEnable = TextUtils.equals("1", EpointUtil.getApplication().getString(logEnableId));
        }
        File file = EpointUtil.getApplication().getExternalFilesDir(null);
        // With no external storage there is no log directory: logging is switched off and Logan,
        // gson, mSendLog and the device id are left uninitialized.
        if (file == null) {
            isLogEnable = false;
            return;
        }
        String logPath = file.getAbsolutePath() + File.separator + "epoint_log";
        // The working cache lives in internal files storage while the finished log files go to the
        // external subdirectory that clearAllLogs later empties.
        Logan.init(new LoganConfig.Builder()
                .setCachePath(EpointUtil.getApplication().getFilesDir().getAbsolutePath())
                .setPath(logPath)
                .setEncryptKey16("YOUR_16_BYTE_KEY".getBytes())
                .setEncryptIV16("YOUR_16_BYTE_IV_".getBytes())
                .build());
        // The null and empty checks create each shared object only once, even if this method ran
        // again.
        if (mSendLog == null) {
            mSendLog = new SendLog();
        }
        if (gson == null)
            gson = new Gson();
        if (TextUtils.isEmpty(deviceid)) {
            deviceid = DeviceUtil.getDeviceId(EpointUtil.getApplication());
        }
    }

    public void setEjsResponse(String json) {
        // Keeps the text between the first "Native(" (7 characters, hence +7) and the last ");",
        // e.g. x.Native({"responseId":"5"}); yields {"responseId":"5"}. Both markers must be
        // present; a missing one makes substring throw before the try.
        String responseJson = json.substring(json.indexOf("Native(") + 7, json.lastIndexOf(");"));
        try {
            Map<String, Object> responseParams = new HashMap<>();
            JSONObject jsonObject = new JSONObject(responseJson);
            // optString returns an empty string for a missing key, so an absent field is logged as
            // "" instead of failing.
            String responseId = jsonObject.optString("responseId");
            String responseData = jsonObject.optString("responseData");
            responseParams.put("port", responseId);
            responseParams.put("response", responseData);
            writeResponseEjs(responseParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEjsRequest(String pageUrl, String url) {
        // parseMessage returns four items on success and two on failure, and the length here
        // decides which fields are logged.
        String[] parseUrl = parseMessage(url);
        Map<String, Object> params = new HashMap<>();
        params.put("PageURL", pageUrl);
        params.put("url", url);
        if (parseUrl.length > 0) {
            // On success index 0 is the port and index 3 the query string. On failure index 0 is
            // the port, usually the default 3000, the error text at index 1 is not logged, and
            // param is left empty.
            if (parseUrl.length == 4) {
                params.put("param", parseUrl[3]);
                params.put("port", parseUrl[0]);
            } else if (parseUrl.length == 2) {
                params.put("port", parseUrl[0]);
                params.put("param", "");
            }
            writeRequestEjs(params);
        }
    }

    /**
     * 解析消息
     * 成功时返回 {端口, API名, 方法名, 参数}，失败时返回 {端口, 错误信息}
     */
    private String[] parseMessage(String messages) {
        // Stays 3000 unless a real port is found; failures return it next to the message.
        String port = "3000";//默认3000
        String errorMsg = null;
        String apiName = null;
        String methodName = null;
        String methodParams = null;
        // Checks run top to bottom and the first failure wins; only a URL that passes every one
        // sets parsed.
        boolean parsed = false;
        if (messages.contains("#")) {//不能包含特殊字符'#'
            errorMsg = "url不能包涵特殊字符'#'";
        } else if (!messages.startsWith("EpointJSBridge")) {//scheme错误
            errorMsg = "scheme错误";
        } else if (TextUtils.isEmpty(messages)) {//url为空
            errorMsg = "url不能为空";
        } else {
            Uri uri = Uri.parse(messages);
            if (uri == null) {//url解析失败
                errorMsg = "url解析失败";
            } else {
                apiName = uri.getHost();
                if (TextUtils.isEmpty(apiName)) {//API_Nam为空
                    errorMsg = "API_Nam为空";
                } else {
                    // getPort returns -1 when the URL carries no port, which the "-1" comparison
                    // turns into the port error.
                    String uriPort = "" + uri.getPort();
                    if (TextUtils.isEmpty(uriPort) || "-1".equals(uriPort)) {//port为空
                        errorMsg = "port为空";
                    } else {
                        port = uriPort;
                        methodName = uri.getPath();
                        if (!TextUtils.isEmpty(methodName)) {
                            // Removes every slash, so the path /a/b becomes the method name ab.
                            methodName = methodName.replace("/", "");
                        }
                        if (TextUtils.isEmpty(methodName)) {//方法名为空
                            errorMsg = "方法名为空";
                        } else {
                            methodParams = uri.getQuery();
                            if (TextUtils.isEmpty(methodParams)) {//没有携带参数
                                // A missing query becomes the empty JSON object string, so a
                                // successful parse always has a parameter value.
                                methodParams = "{}";
                            }
                            parsed = true;
                        }
                    }
                }
            }
        }
        if (parsed) {
            return new String[]{port, apiName, methodName, methodParams};
        } else {
            return new String[]{port, errorMsg};
        }
    }

    public void clearAllLogs(){
        // Same directory that initLoganConfig gave Logan; only the entries directly inside it are
        // deleted, and the directory itself is kept. The boolean returned by delete is ignored.
        String logPath = EpointUtil.getApplication().getExternalFilesDir(null).getAbsolutePath() + File.separator + "epoint_log";
        File logFile = new File(logPath);
        if (logFile.exists()) {
            File[] files = logFile.listFiles();
            for (File file : files) {
                if (file.exists()){
                    file.delete();
                }
            }
        }
    }
}
