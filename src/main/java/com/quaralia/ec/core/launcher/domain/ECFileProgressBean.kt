package com.quaralia.ec.core.launcher.domain

/**
 * Progress of a download or unzip: [percent] from 0 to 100.
 */
data class ECFileProgressBean(val current: Long, val total: Long, val percent: Float)
