/*
 * Fetches the help centre's maintenance notices through a Retrofit interface, using a
 * token-carrying client built for the help-centre REST URL. The page index, page size and status
 * are packed into one JSON string sent as the form field "params". The response's data object is
 * reduced to its "noticelist" array, which Gson parses into beans.
 */
package com.quaralia.workplatform.data.restapi.api

import com.quaralia.core.net.OkHttpUtil
import com.quaralia.core.rxjava.bean.BaseData
import com.quaralia.core.rxjava.observer.CustomDataTransformer
import com.quaralia.workplatform.data.restapi.domain.WplMaintenanceBean
import com.quaralia.workplatform.helper.WplRestApiUrlHelper
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The help centre's maintenance notices.
 */
object MaintenanceApiCall {
    interface IMaintenanceApi {
        /**
         * The path is relative to the help-centre base URL; the single form field carries all
         * parameters as JSON.
         */
        @POST("helpcenter/getallnotice")
        @FormUrlEncoded
        fun getAllNotice(@Field("params") params: String): Observable<BaseData<JsonObject>>
    }

    /**
     * One page of the notices of a status; null when no help-centre URL is set.
     */
    fun getAllNotice(currentPageIndex: Int, pageSize: Int, status: Int): Observable<Array<WplMaintenanceBean>>? {
        // The Elvis return gives null, instead of an Observable, when no client is built for the
        // help-centre URL.
        val api = OkHttpUtil.getApiWithToken(WplRestApiUrlHelper.getHelpCenterRestUrl(), IMaintenanceApi::class.java)
            ?: return null
        // For example, page 1, size 20 and status 0 give
        // {"currentpageindex":1,"pagesize":20,"status":0}.
        val params = JsonObject().apply {
            addProperty("currentpageindex", currentPageIndex)
            addProperty("pagesize", pageSize)
            addProperty("status", status)
        }
        return api.getAllNotice(params.toString())
            .compose(object : CustomDataTransformer<JsonObject, Array<WplMaintenanceBean>>() {
                // Only the "noticelist" array of the data object is parsed; any other fields in it
                // are ignored.
                override fun handleCustomData(data: JsonObject): Array<WplMaintenanceBean> =
                    Gson().fromJson(data.getAsJsonArray("noticelist"), Array<WplMaintenanceBean>::class.java)
            })
    }
}
