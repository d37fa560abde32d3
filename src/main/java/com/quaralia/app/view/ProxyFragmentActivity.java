/*
 * Opens the routed fragment named by the "fragmentRouter" extra inside an empty container and
 * passes it all the intent extras. The activity finishes when the route does not give a fragment.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * Shows the fragment of the route in its "fragmentRouter" extra as a page, with the other extras.
 */
public class ProxyFragmentActivity extends FrmBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs an id for the fragment transaction.
        container.setId(android.R.id.content + 1);
        setLayout(container);
        // Only added on the first creation; after a recreation the fragment manager restores the
        // fragment itself.
        if (savedInstanceState == null) {
            Object page = PageRouter.getsInstance().build(getIntent().getStringExtra("fragmentRouter"))
                    .withBundle(getIntent().getExtras()).navigation();
            if (page instanceof Fragment) {
                getSupportFragmentManager().beginTransaction().add(container.getId(), (Fragment) page).commit();
            } else {
                finish();
            }
        }
    }
}
