/*
 * Shows a horizontally paged, auto-scrolling banner strip whose items come from a card-detail
 * request. initView sets up paging, the indicator and tap handling, and it must run before
 * refreshData, because the response callback notifies the adapter that initView creates.
 * refreshData refills the shared actBeans list and starts a Handler loop that advances
 * currentIndex and scrolls. The attach and detach callbacks pause and resume that loop using
 * message code 1.
 */
package com.quaralia.workarea.project.weight;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.bean.BannerBean;
import com.quaralia.core.net.SimpleCallBack;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.LocalKVUtil;
import com.quaralia.ec.view.ECWebActivity;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workarea.R;
import com.quaralia.workarea.project.adapter.CardBannerAdapter;
import com.quaralia.workarea.project.utils.CommUtils;
import com.quaralia.workarea.restapi.XYApiCall;
import com.quaralia.workplatform.util.WplOpenUtil;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 轮播banner
 */
public class BannersCardView extends LinearLayout {
    /**
     * Backing list shared by the adapter, the click handler and the scroll loop. refreshData
     * clears and refills this same instance, then notifies the adapter that was given it at
     * construction.
     */
    private List<BannerBean> actBeans = new ArrayList<>();

    private CardBannerAdapter adapter;

    private RecyclerView rvZc;

    public BannersCardView(Context context) {
        super(context);
        init(context);
    }

    public BannersCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannersCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ly_banners_card, this);
        rvZc = findViewById(R.id.rv_zc);
    }

    /**
     * PagerSnapHelper makes each fling settle on one whole banner. The indicator decoration casts
     * the layout manager to LinearLayoutManager, so it relies on the manager set here.
     */
    public void initView() {
        rvZc.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvZc.addItemDecoration(new LinePagerIndicatorDecoration());
        new PagerSnapHelper().attachToRecyclerView(rvZc);
        adapter = new CardBannerAdapter(getContext(), actBeans);
        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            // The context must implement LifecycleOwner or this cast throws; the instanceof checks
            // below pick the same object, only under a narrower type.
            LifecycleOwner owner = (LifecycleOwner) getContext();
            if (getContext() instanceof FrmBaseActivity) {
                owner = (FrmBaseActivity) getContext();
            }
            if (getContext() instanceof ECWebActivity) {
                owner = (ECWebActivity) getContext();
            }
            WplOpenUtil.INSTANCE.openEntrance(owner, actBeans.get(position));
        });
        rvZc.setAdapter(adapter);
    }

    public void refreshData() {
        // The card ID comes from local config. The response is used only when it holds a
        // bannerlist array, and onFailure leaves the current banners untouched.
        String cardID = LocalKVUtil.INSTANCE.getConfigValue("ejs_zjlbt_key");
        Call<ResponseBody> card = XYApiCall.getcarddetail(cardID);
        SimpleRequest request = new SimpleRequest(card, new SimpleCallBack<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (response != null) {
                    if (response.has("bannerlist")) {
                        JsonElement bannerlist = response.get("bannerlist");
                        JsonArray list = bannerlist.getAsJsonArray();
                        Gson gson = CommUtils.Companion.getGson();
                        List<BannerBean> datas = gson.fromJson(list, new TypeToken<List<BannerBean>>() {
                        }.getType());
                        if (datas != null) {
                            actBeans.clear();
                            actBeans.addAll(datas);
                            adapter.notifyDataSetChanged();
                        }
                        // Each successful response restarts from the first banner and schedules
                        // the first step one second later; later steps use the 5 s delay.
                        currentIndex = 0;
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            }

            @Override
            public void onFailure(int i, String errorEvent, JsonObject response) {
            }
        }).setAutoRefreshToken(false);
        request.call();
    }

    /**
     * Index of the banner the loop last scrolled to, advanced by one per tick.
     */
    int currentIndex = 0;

    /**
     * The callback reschedules itself, so once started the cycle repeats every 5 s while the card
     * is on the window.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Wraps to the start after the last banner: with 3 banners, index 2 becomes 3, which
            // equals the size, so it resets to 0.
            currentIndex += 1;
            if (currentIndex == actBeans.size()) {
                currentIndex = 0;
            }
            rvZc.smoothScrollToPosition(currentIndex);
            mHandler.sendEmptyMessageDelayed(1, 5000);

            return false;
        }
    });

    // Auto-scroll stops while the card is off the window and goes on when it is back.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing pending code 1 messages breaks the self-rescheduling chain, since the next step
        // is only posted from inside the callback.
        mHandler.removeMessages(1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // hasMessages stops a reattach from starting a second, parallel chain while one is still
        // queued; with no banners loaded there is nothing to scroll.
        if (!actBeans.isEmpty() && !mHandler.hasMessages(1)) {
            mHandler.sendEmptyMessageDelayed(1, 5000);
        }
    }
}
