// Stand-in for the Weex SDK (not served by any registry): only the members this app calls.
package com.taobao.weex.adapter;

import android.widget.ImageView;

import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

/** Loads an image into a view for the renderer (see WXSDKInstance.getImgLoaderAdapter). */
public interface IWXImgLoaderAdapter {
    void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy);
}
