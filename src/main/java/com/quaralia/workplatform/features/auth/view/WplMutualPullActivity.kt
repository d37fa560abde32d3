package com.quaralia.workplatform.features.auth.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.quaralia.workplatform.helper.WplMutualPullHelper

/**
 * The entry other apps pull this one up at for an auth code, and where the answers to this app's own
 * requests come back (see [WplMutualPullHelper]).
 */
class WplMutualPullActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) WplMutualPullHelper.handle(this)
    }
}
