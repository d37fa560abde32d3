package com.quaralia.ec.ui.widget.popup

/**
 * An item of a popup menu: its title and icon (URL or path).
 */
data class PopMenuBean(val title: String, val icon: String)
