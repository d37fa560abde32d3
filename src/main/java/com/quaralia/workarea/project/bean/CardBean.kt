package com.quaralia.workarea.project.bean

/**
 * A card of the config cards_1.0.0: type "0" the banner carousel, "1" the six tiles, "2" the photo
 * grid whose items are the config value under cardID.
 */
data class CardBean(val type: String?, val title: String?, val cardID: String?)
