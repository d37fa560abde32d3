/*
 * Fills a fixed grid of up to six shortcut tiles from local config and routes each tile's tap to a
 * toast, a WeChat mini program or an H5 page. initView sets the title, then for each slot reads
 * one config key. Only when that key is non-empty does it hand the JSON and the slot's three views
 * to initZqCard. Slots with empty config keep the layout's own content and get no click listener.
 * The context saved in the constructor is used for the WeChat API and string lookups in the click
 * handler.
 */
package com.quaralia.workarea.project.weight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.quaralia.app.util.OpenModuleUtil;
import com.quaralia.core.util.LocalKVUtil;
import com.quaralia.core.util.common.ToastUtil;
import com.quaralia.workarea.R;
import com.quaralia.workarea.project.bean.CardBean;
import com.quaralia.workarea.project.bean.CardZqBean;
import com.quaralia.workarea.project.utils.CommUtils;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 卡片集合
 */
public class CardsCardView extends LinearLayout {
    private TextView tvTitle;
    /**
     * Same Context that is passed to super; kept for the WeChat branch of the tap handler.
     */
    private Context context;

    public CardsCardView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public CardsCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public CardsCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ly_cards_card, this);
    }

    /**
     * Parses one zq_card config JSON string into a CardZqBean. It shows the picture in img,
     * clears the label, and routes taps by the bean's weburl.
     */
    private void initZqCard(String zqCard, View menu, TextView tv, ImageView img) {
        // The JSON must describe a CardZqBean. The click lambda captures the parsed bean, so each
        // tile keeps the values from the call that set it up.
        Gson gson = CommUtils.Companion.getGson();
        CardZqBean cardzq = gson.fromJson(zqCard, new TypeToken<CardZqBean>() {
        }.getType());
        Glide.with(getContext()).load(cardzq.getPictureurl()).into(img);
        // The label is blanked so the tile shows only the loaded picture.
        tv.setText("");

        menu.setOnClickListener(v -> {
            // An empty weburl makes the tile tap a no-op.
            if (!TextUtils.isEmpty(cardzq.getWeburl())) {
                // A weburl equal to the baiduurl string resource only shows a toast and opens
                // nothing.
                if (TextUtils.equals(cardzq.getWeburl(), getResources().getString(R.string.baiduurl))) {
                    ToastUtil.toastShort("应用建设中...");
                } else if (cardzq.getWeburl().startsWith("weixin://")) {
                    IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                    if (api.isWXAppInstalled()) {
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = cardzq.getWeburl().replace("weixin://", "");
                        req.path = "";
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                        api.sendReq(req);
                    } else {
                        // Without WeChat installed, the user only gets a prompt.
                        ToastUtil.toastShort(context.getString(R.string.xy_wechat_install));
                    }
                } else {
                    // Any other non-empty URL opens as an H5 page.
                    OpenModuleUtil.getInstance().openH5Page(getContext(), cardzq.getWeburl());
                }
            }
        });
    }

    public void initView(CardBean cardBean) {
        tvTitle = findViewById(R.id.tv_title);
        // An empty title leaves the layout's default text in place.
        if (!TextUtils.isEmpty(cardBean.getTitle())) {
            tvTitle.setText(cardBean.getTitle());
        }
        String zqCard1 = LocalKVUtil.INSTANCE.getConfigValue("zq_card1");
        if (!TextUtils.isEmpty(zqCard1)) {
            FrameLayout menu = findViewById(R.id.menu1);
            ImageView img = findViewById(R.id.img1);
            TextView tv = findViewById(R.id.tv1);
            initZqCard(zqCard1, menu, tv, img);
        }

        // The second slot reads the key zq_card22, while the others follow zq_card plus the slot
        // number; each key maps to menuN, imgN and tvN with the same N.
        String zqCard22 = LocalKVUtil.INSTANCE.getConfigValue("zq_card22");
        if (!TextUtils.isEmpty(zqCard22)) {
            FrameLayout menu = findViewById(R.id.menu2);
            ImageView img = findViewById(R.id.img2);
            TextView tv = findViewById(R.id.tv2);
            initZqCard(zqCard22, menu, tv, img);
        }

        String zqCard3 = LocalKVUtil.INSTANCE.getConfigValue("zq_card3");
        if (!TextUtils.isEmpty(zqCard3)) {
            FrameLayout menu = findViewById(R.id.menu3);
            ImageView img = findViewById(R.id.img3);
            TextView tv = findViewById(R.id.tv3);
            initZqCard(zqCard3, menu, tv, img);
        }

        String zqCard4 = LocalKVUtil.INSTANCE.getConfigValue("zq_card4");
        if (!TextUtils.isEmpty(zqCard4)) {
            FrameLayout menu = findViewById(R.id.menu4);
            ImageView img = findViewById(R.id.img4);
            TextView tv = findViewById(R.id.tv4);
            initZqCard(zqCard4, menu, tv, img);
        }

        String zqCard5 = LocalKVUtil.INSTANCE.getConfigValue("zq_card5");
        if (!TextUtils.isEmpty(zqCard5)) {
            FrameLayout menu = findViewById(R.id.menu5);
            ImageView img = findViewById(R.id.img5);
            TextView tv = findViewById(R.id.tv5);
            initZqCard(zqCard5, menu, tv, img);
        }

        String zqCard6 = LocalKVUtil.INSTANCE.getConfigValue("zq_card6");
        if (!TextUtils.isEmpty(zqCard6)) {
            FrameLayout menu = findViewById(R.id.menu6);
            ImageView img = findViewById(R.id.img6);
            TextView tv = findViewById(R.id.tv6);
            initZqCard(zqCard6, menu, tv, img);
        }
    }
}
