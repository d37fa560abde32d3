package com.quaralia.pagerouter.core;

/**
 * Hears how a navigation for a result went: the route's page was started, or the route has no page.
 */
public interface NavigationCallback {
    void onArrival(Postcard postcard);

    void onLost(Postcard postcard);
}
