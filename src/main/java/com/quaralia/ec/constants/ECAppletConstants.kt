package com.quaralia.ec.constants

import com.quaralia.core.util.EpointUtil

/**
 * Folders of the applet container.
 */
object ECAppletConstants {
    object Launcher {
        private val root: String get() = EpointUtil.getApplication().filesDir.absolutePath + "/ec/"

        /**
         * Unzipped applets: <folder><appId>/<version or "local">/.
         */
        val EC_APPLET_FOLDER: String get() = root + "applets/"

        /**
         * Downloaded applet zips.
         */
        val EC_TMP_FOLDER: String get() = root + "tmp"

        /**
         * The applets' key-value databases.
         */
        val EC_DB_FOLDER: String get() = root + "db"
    }
}
