/*
 * Holds the string keys for the area code and area name.
 */
package com.quaralia.workarea.project.utils

class XFBConstants {
    companion object {
        const val AREA_CODE = "ejs_areacode"
        const val AREA_NAME = "ejs_areaname"
    }
}
