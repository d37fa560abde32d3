// Stand-in for the Weex SDK (not served by any registry): only the members this app calls.
package com.taobao.weex.adapter;

import android.net.Uri;

import com.taobao.weex.WXSDKInstance;

/** Rewrites the URIs of a bundle's resources (see WXSDKInstance.rewriteUri). */
public interface URIAdapter {
    Uri rewrite(WXSDKInstance instance, String type, Uri uri);

    Uri rewrite(String bundleURL, String type, Uri uri);
}
