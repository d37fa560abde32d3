package com.quaralia.app.impl;

import com.quaralia.app.bean.QuickBean;
import com.quaralia.core.net.SimpleCallBack;

import java.util.List;

/**
 * The main activity (the tabs): presenter and model.
 */
public interface IMain {
    interface IPresenter {
        IModel getMainModel();
    }

    interface IModel {
        /**
         * Fetches the user's quick-start apps and keeps them for the home tab.
         */
        void getAppQuickStart(SimpleCallBack<List<QuickBean>> callBack);
    }
}
