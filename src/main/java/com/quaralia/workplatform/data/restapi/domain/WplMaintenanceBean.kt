package com.quaralia.workplatform.data.restapi.domain

/**
 * A maintenance notice: which system is under maintenance, when, and what users are told.
 */
data class WplMaintenanceBean(
    var noticeguid: String? = null,
    var systemname: String? = null,
    var title: String? = null,
    var content: String? = null,
    var starttime: String? = null,
    var endtime: String? = null
)
