package com.quaralia.ejs.plugin

import android.content.Context
import android.net.Uri
import com.quaralia.core.util.common.CommonInfo
import com.quaralia.plugin.router.PluginRouter

/**
 * Opens a plugin's page by its URI, "<plugin>://<page>?<params>", through the plugin's provider.
 */
object OpenNewPageAction {
    /**
     * @return false when the URI names no plugin the app holds
     */
    @JvmStatic
    fun openPluginUri(context: Context, uri: String, extra: Any?): Boolean {
        val parsed = Uri.parse(uri)
        val plugin = parsed.scheme ?: return false
        if (!parsed.isHierarchical || !CommonInfo.getInstance().pluginEnable(plugin)) return false
        val params = HashMap<String, String>()
        parsed.queryParameterNames.forEach { params[it] = parsed.getQueryParameter(it) ?: "" }
        params["method"] = "openNewPage"
        params["page"] = parsed.host ?: ""
        PluginRouter.getInstance().route(context, plugin, "provider", "openNewPage", params, null)
        return true
    }
}
