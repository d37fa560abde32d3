package com.quaralia.workplatform

import android.content.Context
import com.google.gson.JsonObject
import com.quaralia.core.net.SimpleCallBack
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.workplatform.features.download.WplDownloadActivity

/**
 * The work platform's plugin provider ("workplatform"): openNewPage with the page method goDownloadFile opens
 * the download page, which answers [SimpleCallBack] when the file is there.
 */
class WplPluginProvider : PluginRouter.Provider {
    override fun route(context: Context, method: String, params: Map<String, String>, callback: SimpleCallBack<JsonObject>?) {
        if (method == "openNewPage" && params["method"] == "goDownloadFile") {
            WplDownloadActivity.go(context, params, callback)
        } else {
            callback?.onFailure(-1, "route not found: workplatform.provider.$method", null)
        }
    }
}
