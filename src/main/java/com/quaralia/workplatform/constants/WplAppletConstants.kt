/*
 * Holds the two string names for applet refresh and pull-refresh.
 */
package com.quaralia.workplatform.constants

object WplAppletConstants {
    const val ON_REFRESH = "onRefresh"
    const val ON_PULL_REFRESH = "OnPullRefresh"

}
