// Stand-in for the Weex SDK (not served by any registry): only the members this app calls.
package com.taobao.weex;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.URIAdapter;

/** The adapters the engine is started with. */
public class InitConfig {
    final URIAdapter uriAdapter;
    final IWXImgLoaderAdapter imgAdapter;

    private InitConfig(Builder builder) {
        uriAdapter = builder.uriAdapter;
        imgAdapter = builder.imgAdapter;
    }

    public static class Builder {
        private URIAdapter uriAdapter;
        private IWXImgLoaderAdapter imgAdapter;

        public Builder setURIAdapter(URIAdapter adapter) {
            uriAdapter = adapter;
            return this;
        }

        public Builder setImgAdapter(IWXImgLoaderAdapter adapter) {
            imgAdapter = adapter;
            return this;
        }

        public InitConfig build() {
            return new InitConfig(this);
        }
    }
}
