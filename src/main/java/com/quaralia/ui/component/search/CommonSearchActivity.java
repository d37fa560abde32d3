/*
 * Sets the title, then setLayout inflates the layout and calls initView, which wires both the
 * keyboard's search action and the search button to one search step. That step wraps the field's
 * text in a JSON object, even when the text is empty, and finishes with RESULT_OK.
 */
package com.quaralia.ui.component.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * The common search page a page opens with util.goSearch: the keyword searched goes back to that page as the
 * result's "resultData" ({"keyword": ...}).
 */
public class CommonSearchActivity extends FrmBaseActivity {
    private EditText etSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.setTitle(getString(R.string.frm_search));
        // initView runs inside this call, so etSearch is set from here on.
        setLayout(R.layout.frm_common_search);
    }

    @Override
    public void initView() {
        etSearch = findViewById(R.id.et_search);
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Other editor actions return false, so the field handles them as usual.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            search();
            return true;
        });
        findViewById(R.id.tv_search).setOnClickListener(v -> search());
    }

    private void search() {
        JsonObject result = new JsonObject();
        result.addProperty("keyword", etSearch.getText().toString());
        setResult(RESULT_OK, new Intent().putExtra("resultData", result.toString()));
        finish();
    }
}
