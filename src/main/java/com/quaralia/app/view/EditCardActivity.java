/*
 * Reorders a portal's cards with a view built in code: a scrolling list of rows above a save
 * button. On create, load fetches the cards for the portal and tab extras and stores each one as a
 * rowguid and name pair. showCards rebuilds every row from that list, and each up or down tap
 * moves one card and rebuilds again. Saving sends the rowguids in their current order, and only a
 * successful reply sets RESULT_OK and finishes. All requests go through request, which shows the
 * loading view and shows a failure as a toast.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.core.rxjava.interceptor.Transformer;
import com.quaralia.core.rxjava.interfaces.ILoadingView;
import com.quaralia.core.rxjava.observer.DataObserver;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Puts a portal's cards in another order: each card moves up or down, saving sends the order and
 * returns RESULT_OK.
 */
public class EditCardActivity extends FrmBaseActivity implements ILoadingView {
    /**
     * The order of this list is the order that save sends.
     */
    private final List<String[]> cards = new ArrayList<>(); // {rowguid, cardname}
    private LinearLayout list;
    private String portalGuid;

    /**
     * The result comes back to the fragment's onActivityResult under requestCode.
     */
    public static void goForResult(Fragment fragment, String portalGuid, String tabGuid, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), EditCardActivity.class)
                .putExtra("portalguid", portalGuid).putExtra("tabguid", tabGuid);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        portalGuid = getIntent().getStringExtra("portalguid");
        pageControl.setTitle(getString(R.string.module_edit_card));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        // A height of 0 with weight 1 makes the scroll view take all the space above the save
        // button.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView save = new TextView(this);
        save.setId(R.id.edit_card_save);
        save.setText(R.string.edit_card_save);
        save.setGravity(Gravity.CENTER);
        save.setTextColor(Color.WHITE);
        save.setBackgroundResource(R.drawable.wpl_bt_agree_grey_blue);
        save.setOnClickListener(v -> save());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(44));
        lp.setMargins(DensityUtil.dp2px(16), DensityUtil.dp2px(8), DensityUtil.dp2px(16), DensityUtil.dp2px(16));
        root.addView(save, lp);
        setLayout(root);
        load();
    }

    private void load() {
        // The tab guid is read only here; portalGuid is kept because save needs it as well.
        request(SystemApiCall.getCardByProtalGuid(portalGuid, getIntent().getStringExtra("tabguid")), data -> {
            for (JsonElement e : data.getAsJsonArray("cardlist")) {
                JsonObject card = e.getAsJsonObject();
                // rowguid must be present, and a missing cardname becomes an empty label.
                cards.add(new String[]{card.get("rowguid").getAsString(), card.has("cardname") ? card.get("cardname").getAsString() : ""});
            }
            showCards();
        });
    }

    /** Runs a platform request with the loading view: its custom data to onSuccess, a failure's text as a toast. */
    private void request(Observable<BaseData<JsonObject>> call, Consumer<JsonObject> onSuccess) {
        // Passes this activity as the loading view, so the request runs with it shown.
        call.compose(Transformer.<BaseData<JsonObject>>switchSchedulers(this))
                .subscribe(new DataObserver<JsonObject>() {
                    @Override
                    protected void onError(int errorCode, String errorMsg, JsonObject errorData) {
                        // On failure the toast is the only effect: the cards and the page stay as
                        // they were.
                        pageControl.toast(errorMsg);
                    }

                    @Override
                    protected void onSuccess(JsonObject data) {
                        onSuccess.accept(data);
                    }
                });
    }

    private void showCards() {
        // Every change rebuilds all rows, so each row's index and its enabled buttons always match
        // the current list.
        list.removeAllViews();
        for (int i = 0; i < cards.size(); i++) {
            // A fixed copy of i for the move lambdas.
            int index = i;
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(DensityUtil.dp2px(16), 0, DensityUtil.dp2px(8), 0);
            TextView name = new TextView(this);
            name.setText(cards.get(i)[1]);
            name.setTextSize(15);
            row.addView(name, new LinearLayout.LayoutParams(0, DensityUtil.dp2px(52), 1f));
            name.setGravity(Gravity.CENTER_VERTICAL);
            // The first row cannot move up and the last cannot move down; with three cards, row 0
            // has up disabled and row 2 has down disabled.
            row.addView(moveButton(R.string.edit_card_up, index > 0, () -> move(index, index - 1)));
            row.addView(moveButton(R.string.edit_card_down, index < cards.size() - 1, () -> move(index, index + 1)));
            list.addView(row);
        }
    }

    private TextView moveButton(int text, boolean enabled, Runnable action) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setPadding(DensityUtil.dp2px(12), DensityUtil.dp2px(8), DensityUtil.dp2px(12), DensityUtil.dp2px(8));
        // One colour marks an enabled button and another a disabled one.
        button.setTextColor(enabled ? 0xFF3362FF : 0xFFB0B5BF);
        button.setEnabled(enabled);
        button.setOnClickListener(v -> action.run());
        return button;
    }

    private void move(int from, int to) {
        // Because to is always a neighbour of from, this swaps two cards: for [A,B,C], move(2,1)
        // removes C to give [A,B], then inserts it at index 1 to give [A,C,B].
        cards.add(to, cards.remove(from));
        showCards();
    }

    private void save() {
        List<String> rowguids = new ArrayList<>();
        for (String[] card : cards) rowguids.add(card[0]);
        request(SystemApiCall.saveCardOrder(portalGuid, rowguids), data -> {
            // Runs only on success; after a failure the page stays open with the unsaved order.
            setResult(Activity.RESULT_OK);
            finish();
        });
    }
}
