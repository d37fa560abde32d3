// Stand-in for the Weex SDK (not served by any registry): only the members this app calls.
package com.taobao.weex.common;

/** How an image is to be loaded; the app's adapter ignores it, so it carries nothing here. */
public class WXImageStrategy {
}
