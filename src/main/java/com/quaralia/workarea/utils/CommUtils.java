/*
 * Static helpers for a work-area Android app that hand work off to other apps and services or fill
 * the UI from server data. The map helpers build a deep-link URI for one of three map apps, either
 * checking installation first through isInstallApp or catching a missing app afterwards. getTips
 * fetches pending to-do messages through the plugin router, writes their count to a TextView and
 * passes it to setBadGerNum for the launcher badge. handleEWM checks login through the shared
 * sCommonInfoProvider, downloads a Base64 PDF and hands it to initApi, which configures the
 * signature SDK, shows the signing dialog and uploads the signed request from its result listener.
 */
package com.quaralia.workarea.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.BatchSignatureObj;
import cn.org.bjca.anysign.android.api.core.OriginalContent;
import cn.org.bjca.anysign.android.api.core.SignRule;
import cn.org.bjca.anysign.android.api.core.SignatureAPI;
import cn.org.bjca.anysign.android.api.core.Signer;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.BJCAAnySignAVType;
import cn.org.bjca.anysign.android.api.core.domain.BJCAIdentityType;
import cn.org.bjca.anysign.android.api.core.domain.OriginalContentType;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.signet.mobile.android.synergysignature.api.BJCASynergySignatureApi;
import cn.org.bjca.signet.mobile.android.synergysignature.callback.DispatchResultCallBack;

import com.quaralia.core.net.SimpleCallBack;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.LocalKVUtil;
import com.quaralia.core.util.common.ToastUtil;
import com.quaralia.platform.service.EpointServiceLoader;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.ui.baseactivity.control.IPageControl;
import com.quaralia.ui.widget.dialog.FrmAlertDialog;
import com.quaralia.workarea.R;
import com.quaralia.workarea.project.bean.ResultBean;
import com.quaralia.workarea.project.view.WebTestActivity;
import com.quaralia.workarea.restapi.XYApiCall;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class CommUtils {


    /**
     * Builds and shows an alert dialog whose button clicks are reported to listener with an index.
     * Nothing is shown when buttons is null, because the show call sits inside the null check. An
     * empty array still shows the dialog but registers no click listeners.
     */
    public static void showDialog(final IPageControl control, String title, String content,
                                  boolean cancelableonTouchOutside, final String[] buttons,final onClickedListener listener) {

        final FrmAlertDialog dialog = new FrmAlertDialog();


        dialog.setTitle(title);

        dialog.setContent(content);


        dialog.setCancelable(cancelableonTouchOutside);

        if (buttons != null) {
            // One button: it becomes the positive button, its click reports which = 0, and the
            // negative button is hidden.
            if (buttons.length == 1) {
                dialog.setPositiveText(buttons[0]);

                dialog.setPositiveClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        listener.onClicked(dialog, 0);
                    }


                });

                dialog.setShowNegativeButton(false);

            } else if (buttons.length > 1) {

                // Two or more buttons: buttons[0] is the negative button and buttons[1] the
                // positive one, and any further entries are ignored. For {"Cancel", "OK"}, Cancel
                // reports 0 and OK reports 1.
                dialog.setPositiveText(buttons[1]);

                dialog.setShowNegativeButton(true);

                dialog.setNegativeText(buttons[0]);
                dialog.setNegativeClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {

                        // The negative button reports 0, the same index a lone positive button
                        // reports in the one-button case.
                        listener.onClicked(dialog, 0);
                    }


                });



                dialog.setPositiveClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {

                        listener.onClicked(dialog, 1);
                    }


                });
            }
            try {
                // The activity must be an AppCompatActivity so the dialog can use its support
                // fragment manager. A failed cast or show error is caught and only printed, and no
                // dialog appears.
                dialog.show(((AppCompatActivity) control.getActivity()).getSupportFragmentManager(), "ejs_dialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void openWechatMiniprogram(Activity activity, String id,String path,String miniprogramType) {

        // Creates the WeChat API with the app id from Constant and launches the mini program only
        // when WeChat is installed; otherwise a short toast is shown.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constant.WX_OPEN_ID);
        if (api.isWXAppInstalled()) {
            WXLaunchMiniProgram.Req miniProgramReq = new WXLaunchMiniProgram.Req();
            miniProgramReq.userName = id;   //原始id，公众号；
            miniProgramReq.path = TextUtils.isEmpty(path) ? "" : path;  //拉起小程序页面的可带参路径
            // miniprogramType must be a decimal integer. parseInt throws NumberFormatException on null or
            // other text, and that is not caught here.
            miniProgramReq.miniprogramType = Integer.parseInt(miniprogramType); // 2 体验版 参数表示拉起的小程序版本
            api.sendReq(miniProgramReq);
        } else {
            ToastUtil.toastShort(activity.getString(R.string.xy_wechat_install));
        }

    }


    /**
     * The match is exact on the condition text. Any other value leaves the current image in place.
     * weather must not be null, because a switch on a null String throws NullPointerException.
     */
    public static void setWeatherIcon(ImageView imageView, String weather) {

        switch (weather) {

            case "晴":
                imageView.setImageResource(R.mipmap.wea_q);
                break;

            case "多云":
                imageView.setImageResource(R.mipmap.wea_dyun);
                break;

            case "阴":
                imageView.setImageResource(R.mipmap.wea_y);
                break;

            case "雷阵雨":
                imageView.setImageResource(R.mipmap.wea_lzy);
                break;

            case "小雨":
                imageView.setImageResource(R.mipmap.wea_xy);
                break;

            case "大雨":
                imageView.setImageResource(R.mipmap.wea_dy);
                break;

            case "雾":
                imageView.setImageResource(R.mipmap.wea_w);
                break;


            case "雨夹雪":
                imageView.setImageResource(R.mipmap.wea_yjx);
                break;


            case "小雪":
                imageView.setImageResource(R.mipmap.wea_xx);
                break;


            case "大雪":
                imageView.setImageResource(R.mipmap.wea_dx);
                break;


            case "冰雹":
                imageView.setImageResource(R.mipmap.wea_db);
                break;
            default:
                break;

        }
    }


    /**
     * Launches Baidu Map through an intent: URI that asks for a driving route to the given point.
     * dName, lat and lng are concatenated without encoding, so lat "31.2" and lng "121.5" give a
     * destination of latlng:31.2,121.5|name: followed by dName.
     */
    public static void startBaiduMapNavi(Activity activity, String dName, String lat, String lng) {
        try {
            String latLng = lat + "," + lng;
            // Intent.getIntent parses the intent: syntax, where the part after #Intent names the
            // bdapp scheme and the Baidu Map package. A malformed URI throws URISyntaxException,
            // which is handled below.
            Intent intentPg = Intent.getIntent("intent://map/direction?" +
                    "destination=latlng:" + latLng + "|name:" + dName +        //终点
                    "&mode=driving&" +          //导航路线方式
                    "src=某某公司#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            activity.startActivity(intentPg); //启动调用
        } catch (URISyntaxException e) {
            e.printStackTrace();
            Toast.makeText(activity, "地址解析错误", Toast.LENGTH_SHORT).show();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(activity, "百度地图app未安装", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Unlike the Baidu helper, this checks installation first with isInstallApp and only then
     * builds an explicit VIEW intent for the AutoNavi package.
     */
    public static void startGaoDeMapNavi(Activity activity, String dname, String lat, String lon) {

        String packageName = "com.autonavi.minimap";
        if (isInstallApp(activity, packageName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage(packageName);
            // The app's own name is sent as sourceApplication, and the destination latitude,
            // longitude and name are appended as query parameters without encoding.
            String url = "androidamap://route?sourceApplication="
                    + activity.getString(R.string.app_name);
            intent.setData(Uri
                    .parse(url + "&dlat=" + lat + "&dlon=" + lon + "&dname="
                            + dname + "&dev=0&t=0&t=0"));
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "未安装高德地图，无法进行导航", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 腾讯地图包名
     */
    public static final String PN_TENCENT_MAP = "com.tencent.map";

    /**
     * 跳转到腾讯地图
     *
     * @param context 上下文
     * @param eName   终点名字
     * @param eLat    终点纬度
     * @param eLon    终点经度
     */
    public static void startTencentMapNavi(Activity context, String eName, String eLat, String eLon) {
        // The same package name serves both for the install check and for setPackage, which
        // restricts the VIEW intent to that app.
        if (isInstallApp(context, PN_TENCENT_MAP)) {
            // Builds a qqmap routeplan URI for driving. tocoord carries latitude then longitude,
            // for example "39.9,116.4", and the destination name is not encoded.
            StringBuffer stringBuffer = new StringBuffer()
                    .append("qqmap://map/routeplan?type=drive")
                    .append("&policy=0&referer=wuczh")
                    .append("&to=")
                    .append(eName).append("&tocoord=")
                    .append(eLat).append(",")
                    .append(eLon);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(PN_TENCENT_MAP);
            intent.setData(Uri.parse(stringBuffer.toString()));
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "未安装腾讯地图，无法进行导航", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检测是否安装目标应用
     *
     * @param context
     * @param packageName
     * @return true 为已安装
     */
    public static boolean isInstallApp(Context context, String packageName) {

        // getPackageInfo throws NameNotFoundException for a package that is not installed. The
        // catch keeps packageInfo null, so the method returns false instead of throwing.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Receives the dialog and the index of the pressed button: 0 for a lone button or the negative
     * button, 1 for the positive button of a two-button dialog.
     */
    public interface onClickedListener {
       abstract void onClicked(FrmAlertDialog dialog, int which);
    }


    /*
     *待办
     *
     */
    public static void getTips(IPageControl control,TextView tv_wait_num) {
        // Requests status-0 messages of type waithandle from page 1 with a page size of 10000. The
        // list size therefore equals the pending count as long as the items fit in one page of
        // 10000.
        Map<String, String> params = new HashMap<>();
        params.put("typeid","waithandle");
        params.put("currentpageindex","1");
        params.put("method","getHistoryMsgByStatus");
        params.put("pagesize","10000");
        params.put("status","0");

        // The message plugin performs the server call and calls back with its JSON result. A
        // failure is ignored, so the TextView and badge keep their previous state.
        PluginRouter.getInstance().route(control.getContext(),
                "message.provider.serverOperation", params, new SimpleCallBack<JsonObject>() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg, JsonObject element) {

                    }

                    @Override
                    public void onResponse(JsonObject element) {
                        if (element != null ) {
                            Gson gson=new Gson();
                            // Reads the infolist array into a list of maps, of which only the size
                            // is used.
                            List<Map<String,Object>>     list=  gson.fromJson(element.getAsJsonArray("infolist"), new TypeToken<List<Map<String, Object>>>() {
                            }.getType());
                            // A null list, for example when infolist is absent, hides the TextView
                            // without updating the badge.
                            if(list!=null) {
                                // Example: three items show "3" and set badge 3, while zero items
                                // hide the TextView and set the badge to 0.
                                if (list.size()>0){
                                    tv_wait_num.setText(list.size()+"");
                                    tv_wait_num.setVisibility(View.VISIBLE);
                                }else {
                                    tv_wait_num.setText("");
                                    tv_wait_num.setVisibility(View.GONE);
                                }
                               setBadGerNum(control.getContext(), list.size());

                            }else  {                              tv_wait_num.setText("");
                                tv_wait_num.setVisibility(View.GONE);
                            }

                        }
                    }
                });

    }

    /**
     * 设置角标显示
     * @param context                  Any context is OK.
     * @param badgeCount               The desired badge number.
     */
    public static void setBadGerNum(Context context, int badgeCount) {
        // Sets the launcher badge in two ways: through ShortcutBadger, then through the Huawei
        // launcher's badge content provider, which receives this app's package, launch activity
        // and count. Any exception, such as on a launcher without that provider, is caught and
        // printed so the caller is unaffected.
        try {
            ShortcutBadger.applyCount(context, badgeCount);
            Bundle bundle = new Bundle();
            bundle.putString("package","com.quaralia.workarea.xycst");
            bundle.putString("class","com.quaralia.workplatform.features.init.WplInitActivity");
            bundle.putInt("badgenumber", badgeCount);
            // ContentResolver.call exists only from API 11 (Honeycomb), hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                context.getContentResolver()
                        .call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                                "change_badge", null, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolved once when the class loads and shared by handleEWM and goTest for their login
     * checks.
     */
    private  static final  ICommonInfoProvider sCommonInfoProvider = EpointServiceLoader.get(ICommonInfoProvider.class);

    /**
     * 扫码功能
     *
     */
    public static void handleEWM(final Activity context, final ResultBean resultBean) {

        // When the user is not logged in, only a toast appears. When logged in, the attachment
        // named by resultBean's attachguid is fetched, and a JSON reply with fileB64 passes that
        // Base64 text to initApi. A failed request, a null reply or a reply without fileB64 ends
        // silently.
        if(sCommonInfoProvider.isLogin()) {
            //获取待签名文件
            Call<ResponseBody> call = XYApiCall.getFileByAttachguid(resultBean.getAttachguid());
            SimpleRequest simpleRequest = new SimpleRequest(call, new SimpleCallBack<JsonObject>() {
                @Override
                public void onResponse(JsonObject element) {
                    if (element != null) {
                        if (element.has("fileB64")) {
                            String fileBase64 = element.get("fileB64").getAsString();
                            // initApi decodes with java.util.Base64, which exists only from API
                            // 26. On older devices nothing happens and no message is shown.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                //需要api level26，对应Android 8.0 以上版本使用
                                initApi(context, fileBase64, resultBean);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject element) {

                }
            });
            // Automatic token refresh is turned off for this request, as it is for the upload in
            // initApi.
            simpleRequest.setAutoRefreshToken(false);
            simpleRequest.call();


        }else{
            ToastUtil.toastShort("请登陆后再试");
        }



    }







    /**
     * Holds the return code of the most recent SDK setup call in initApi, and each step overwrites
     * it.
     */
    private static int apiResult;
    /**
     * Configures one signature job on the SDK for the PDF in fileBase64 and shows the signing
     * dialog. The setup runs in order: algorithm, channel, original content, rule, batch object,
     * result listener, then the dialog. Any exception during setup is caught and reported with a
     * long toast.
     */
    public static void initApi(final Activity context, String fileBase64, final ResultBean resultBean){

        try {
            // Assigns a static SDK field, so the value stays in force beyond this call.
            AnySignBuild.Default_Cert_EncAlg = "SM2";
            final SignatureAPI api = new SignatureAPI(context);
            apiResult = api.setChannel(resultBean.getSignchannel());

            // The PDF bytes are decoded from Base64 and bound to the certificate number from
            // resultBean. Invalid Base64 throws IllegalArgumentException, which the outer catch
            // turns into the failure toast.
            OriginalContent originalContent = new OriginalContent(OriginalContentType.CONTENT_TYPE_PDF, Base64.getDecoder().decode(fileBase64),resultBean.getCertnum());
            apiResult = api.setOrigialContent(originalContent);

            //设置关键字规则，参数顺序依次为：关键字，关键字两侧需留出的空隙，签名区自定义宽，签名区自定义高，关键字第几个匹配结果
            SignRule keywordsRule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
            keywordsRule.setKWRule(new SignRule.KWRule("申请人/经办人", 10, 10, 1,1));

            //设置xyz规则
            SignRule xyzRule = SignRule.getInstance(SignRule.SignRuleType.TYPE_XYZ);
            // The four corner values come from resultBean as strings. If any of them is null or
            // not a number, parseFloat throws and all four are replaced by the fixed corners (84,
            // 523) and (200, 411) in dp, so one bad value discards the other three as well.
            try {
                xyzRule.setXYZRule(new SignRule.XYZRule(Float.parseFloat(resultBean.getV()), //签名域左上角点x值
                        Float.parseFloat(resultBean.getV1()), //签名域左上角点y值
                        Float.parseFloat(resultBean.getV2()), //签名域右下角点x值
                        Float.parseFloat(resultBean.getV3()), //签名域右下角点y值
                        0, "dp"));
            }catch (Exception e){
                //设置xyz规则
                xyzRule.setXYZRule(new SignRule.XYZRule(
                        84, //签名域左上角点x值
                        523, //签名域左上角点y值
                        200, //签名域右下角点x值
                        411, //签名域右下角点y值
                        0, "dp"));
            }

            //规则添加到一个list中
            List<SignRule> signRuleList = new ArrayList<>();
            signRuleList.add(xyzRule);

            //添加批量签名操作，参数顺序依次为：签名规则列表，签章人信息
            Signer signer = new Signer(resultBean.getApplyername(), resultBean.getCertnum(), Signer.SignerCardType.TYPE_IDENTITY_CARD);
            // Index 0 identifies this batch object, and showSignatureDialog(0) below opens the
            // dialog for the same index.
            BatchSignatureObj batchSignatureObj = new BatchSignatureObj(0, signRuleList, signer);

            // Height and width each fall back to 50 when resultBean's value is null or not
            // numeric; for example, a width of "abc" yields 50.
            try {
                batchSignatureObj.single_height = Float.parseFloat(resultBean.getHeight()); //签名域高度
            }catch (Exception e){
                batchSignatureObj.single_height = 50; //签名域高度
            }
            try {
                batchSignatureObj.single_width = Float.parseFloat(resultBean.getWidth()); //此属性表示签名域宽度
            }catch (Exception e){
                batchSignatureObj.single_width = 50; //此属性表示签名域宽度
            }
            batchSignatureObj.isdistinguish = false; //是否启动印章识别功能,默认false
            batchSignatureObj.nessesary = false;  //是否必须手写签名，true：外层界面不显示“手写签名”这个标题。进入签名界面默认显示手写签名界面，false:不改变原先逻辑，
            batchSignatureObj.penColor = Color.RED; //允许用户自定义签名画笔颜色
            batchSignatureObj.title = "请"+resultBean.getApplyername()+"签字";  //自定义签名框的标题，字符范围1~14位(普通手写签名框和自定义签名域)、1~7位(自定义签字框，有标题部分)，若是不设置的话就保持sdk中标题的默认值，此种设置对智能签名无效。剩余字符自动截取
            batchSignatureObj.titleSpanFromOffset = 1; //标题中的某一部分是否高亮标红，从某个位置开始。这个高亮位置下标从0开始且该值应该小于表示结束标志的值titleSpanToOffset，否则高亮整个标题。从标题的from个字符开始高亮，默认值为0。
            batchSignatureObj.titleSpanToOffset = 3; //设置标题高亮结束的位置。默认值与标题总字数相同。
            batchSignatureObj.openCamera = false; //是否使用智能签名
            batchSignatureObj.openFaceDetection = false; //是否使用人脸识别
            batchSignatureObj.checkfaceMarkedwords = "人脸检测失败了";//人脸识别验证事件自定义显示字符串
            batchSignatureObj.bjcaAnySignAVType = BJCAAnySignAVType.BJCAAnySign_AVType_PHOTO; //取留存资料的类型:PHOTO,取照片
            batchSignatureObj.isAddEvidence = false; //是否添加时间戳及唯一章
            batchSignatureObj.distinguishErrorText = "识别错误"; // 表明识别何章的界面自定义标题
            batchSignatureObj.bjcaIdentityType = BJCAIdentityType.NoIdentity; //NoIdentity 为不进行身份验证 认证模式为PSB及SMS时,isIdentityInfoEditable 属性强制为false

            //添加批量签名数据，并返回结果0成功或非0异常信息
            apiResult = api.addBatchSignatureObj(batchSignatureObj);
            //设置回调监听,在onSignResult得到签名结果
            api.setOnSignatureResultListener(new OnSignatureResultListener() {
                @Override
                public void onSignResult(SignResult signResult) {
                    // An identity result of FAIL is shown as a toast with its message, but
                    // processing continues to the upload check below.
                    if (signResult.bjcaIdentityResult.equals("FAIL")){
                        Toast.makeText(context, signResult.bjcaIdentityResult+","+signResult.bjcaIdentityResultMsg, Toast.LENGTH_SHORT).show();
                    }
                    //有签名结果时上传签名请求
                    if(signResult.signature != null){
                        // genSignRequest builds the request from the SDK's current signing state.
                        // Its string form is uploaded with attachguid, and a toast shows either
                        // success or the server's error message.
                        Object message = api.genSignRequest();
                        Call<ResponseBody> call = XYApiCall.updateSignFile(resultBean.getAttachguid(),message.toString());
                        SimpleRequest simpleRequest = new SimpleRequest(call, new SimpleCallBack<JsonObject>() {
                            @Override
                            public void onResponse(JsonObject element) {
                                ToastUtil.toastShort("电子签名成功");
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg, JsonObject element) {
                                ToastUtil.toastShort(errorMsg);
                            }
                        });
                        simpleRequest.setAutoRefreshToken(false);
                        simpleRequest.call();
                    }
                }

                @Override
                public void onCancel(int i, SignatureType signatureType) {
                    // Cancel and dismiss only log the batch index and signature type, and no
                    // upload happens.
                    Log.e("XSS", "onCancel index : "+i +"  signType : "+signatureType);
                }

                @Override
                public void onDismiss(int i, SignatureType signatureType) {
                    Log.e("XSS", "onDismiss index : "+i +"  signType : "+signatureType);
                }
            });
            //弹出签名操作框
            int result = api.showSignatureDialog(0);
            // A non-zero code reports an error and is shown as a toast containing just the number.
            if(result != 0){
                Toast.makeText(context, ""+result, Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "初始化API失败", Toast.LENGTH_LONG).show();
        }


    }



    /**
     * Dispatches a method call to the synergy signature SDK with the service address and app id
     * read from the local config keys yzurl and yzappId on each call. The raw result string is
     * shown as a short toast.
     */
    public static void XYBJCASynergySignatureApi(Context context, String method, String params){
        BJCASynergySignatureApi.signetDispatch(context, LocalKVUtil.INSTANCE.getConfigValue("yzurl"),LocalKVUtil.INSTANCE.getConfigValue("yzappId"),method, params, new DispatchResultCallBack() {

            @Override
            public void onResult(String results) {
                ToastUtil.toastShort(results);
            }
        });
    }


    /**
     * The user must be logged in. The page address is passed to WebTestActivity under the extra
     * key "url"; a page outside the configured test page's origin opens that page instead.
     */
    public static void goTest(Activity act, String url){

        // The login state is read on each call; when it is false, only a toast appears and no
        // activity starts.
        boolean isLogin=   sCommonInfoProvider.isLogin();

        if(isLogin){
            Intent intent = new Intent(act, WebTestActivity.class);
            intent.putExtra("url", url);
            act.startActivity(intent);
        }else{
            ToastUtil.toastShort("请登陆后再试");
        }
    }


}
