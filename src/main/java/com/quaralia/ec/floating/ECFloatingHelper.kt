/*
 * Keeps an in-memory pool of floating applet entries and persists it per user in LocalKVUtil.
 * updateFloatingIcons writes each entry's icon and bitmap as Base64 and its detail entity as JSON,
 * then saves a ";"-joined app id index and posts the icon list. initLocalFloatingDatas reads that
 * index back, rebuilds the pool and posts the decoded icons. isNeedInitFloating is shared between
 * them: either call clears it, so a load after an update, or a second load, returns early. The two
 * LiveData fields carry visibility and icon-list changes to observers.
 */
package com.quaralia.ec.floating

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.core.util.EpointUtil
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.core.util.device.DensityUtil
import com.quaralia.ec.R
import com.quaralia.ec.ecservice.ECServiceLoader
import com.quaralia.ec.ecservice.IECInternalCommonInfoProvider
import com.quaralia.ec.network.domain.ECAppletDetailEntity
import com.quaralia.ec.serviceprovider.IECFloatingServiceProvider
import com.quaralia.ec.util.ECBitmapUtil
import com.google.gson.Gson

object ECFloatingHelper {

    const val KV_Floating_Datas = "Floating_Datas"

    var isNeedInitFloating = true

    /**
     * Resolved once, when the object is first used; either provider may be null, and the methods
     * below then treat the user as unknown.
     */
    val commonInfoProvider: IECInternalCommonInfoProvider? = ECServiceLoader.getNullable(IECInternalCommonInfoProvider::class.java)

    val floatingProvider: IECFloatingServiceProvider? = ECServiceLoader.getNullable(IECFloatingServiceProvider::class.java)

    /**
     * A LinkedHashMap keeps insertion order, so the posted icon list follows the order in which
     * entries were added.
     */
    val floatingPool = LinkedHashMap<String, ECFloatingBean>()

    /**
     * Default X is the screen width minus 32dp, e.g. a 1080px-wide screen where 32dp is 96px gives
     * 984.
     */
    var globalFloatingX: Float = (EpointUtil.getApplication().resources.displayMetrics.widthPixels - DensityUtil.dp2px(32f)).toFloat()

    /**
     * Default Y is two thirds of the screen height, e.g. 2400px gives 1600.
     */
    var globalFloatingY: Float = ( 2 * EpointUtil.getApplication().resources.displayMetrics.heightPixels ) / 3f

    /**
     * 标识近侧吸边，true为左，false为右
     */
    var isMagLeft: Boolean = true

    fun updateFloatingIcons() {
        // True when the provider or the user info is missing, or when isNull reports loginid;
        // userId is then null.
        val isUserInfoNull = commonInfoProvider?.getUserInfo()?.isNull("loginid") ?: true
        val userId = if (commonInfoProvider == null || isUserInfoNull) null else commonInfoProvider?.getUserInfo()?.getString("loginid")
        isNeedInitFloating = false
        val bitmapList = arrayListOf<Bitmap>()
        var appIdBuilder = ""
        // An entry without an icon shows the grey logo in the posted list.
        floatingPool.forEach { (_, bean) ->
            bitmapList.add(bean.icon ?: BitmapFactory.decodeResource(EpointUtil.getApplication().resources, R.drawable.ec_logo_grey))
            // Without a user id nothing is persisted.
            if (!userId.isNullOrEmpty()) {
                // For user "u1" and app "a1" this gives "u1_Floating_Datas_a1", the same prefix
                // initLocalFloatingDatas builds from its base key plus the app id.
                val baseKey = "${userId}_${KV_Floating_Datas}_${bean.appId}"
                LocalKVUtil.setConfigValue("${baseKey}_icon", ECBitmapUtil.bitmapToBase64(bean.icon))
                LocalKVUtil.setConfigValue("${baseKey}_bitmap", ECBitmapUtil.bitmapToBase64(bean.bitmap))
                LocalKVUtil.setConfigValue("${baseKey}_detailEntity", Gson().toJson(bean.detailEntity))
                appIdBuilder += "${bean.appId};"
            }
        }
        // The index is kept per user like the data it names, e.g. "u1_Floating_Datas" = "a1;a2;"
        // with a trailing separator.
        LocalKVUtil.setConfigValue("${userId}_$KV_Floating_Datas", appIdBuilder)
        // postValue lets this run off the main thread; the list covers every pool entry, even when
        // nothing was persisted.
        floatingIconListLiveData.postValue(bitmapList)
    }

    /**
     * 加载各小程序浮窗
     */
    fun initLocalFloatingDatas() {
        // Returns early once data was loaded, or once updateFloatingIcons ran, so the pool is not
        // overwritten.
        if (isNeedInitFloating.not()) return
        val isUserInfoNull = commonInfoProvider?.getUserInfo()?.isNull("loginid") ?: true
        if (commonInfoProvider == null || isUserInfoNull) return
        val userId = commonInfoProvider.getUserInfo()?.getString("loginid")
        if (userId.isNullOrEmpty()) return
        val baseKey = "${userId}_$KV_Floating_Datas"
        // An index like "a1;a2;" splits into "a1", "a2" and a trailing empty string, which the
        // check below skips.
        val appIdList = LocalKVUtil.getConfigValue(baseKey).split(";")
        val iconList = arrayListOf<Bitmap>()
        appIdList.forEach { appId ->
            if (appId.isEmpty()) {
                return@forEach
            }
            val icon = ECBitmapUtil.base64ToBitmap(LocalKVUtil.getConfigValue("${baseKey}_${appId}_icon"))
            // Icons that fail to decode are left out, so the posted list can be shorter than the
            // pool, unlike updateFloatingIcons, which substitutes the grey logo.
            if (icon != null) {
                iconList.add(icon)
            }
            val bitmap = ECBitmapUtil.base64ToBitmap(LocalKVUtil.getConfigValue("${baseKey}_${appId}_bitmap"))
            val detailEntityGson = LocalKVUtil.getConfigValue("${baseKey}_${appId}_detailEntity")
            val detailEntity: ECAppletDetailEntity = Gson().fromJson(detailEntityGson, ECAppletDetailEntity::class.java)
            val jumpAppId = detailEntity.appid
            val jumpUrl = "h5://${jumpAppId}"
            val gotoParam = Bundle().apply {
                putCharSequence("pageUrl", jumpUrl)
                putCharSequence("name", detailEntity.name)
                putCharSequence("icon", detailEntity.icon)
            }
            // Keyed by the detail entity's appid; an existing entry with the same key is replaced.
            floatingPool[jumpAppId!!] = ECFloatingBean(jumpAppId, jumpUrl, detailEntity, icon, gotoParam, bitmap)
        }
        // Loaded once: later resumes keep the pool's live entries (their WebView and bundle).
        isNeedInitFloating = false
        // Posts only the icons that decoded, in index order.
        floatingIconListLiveData.postValue(iconList)
    }

    /**
     * 控制悬浮窗
     */
    var floatingVisibleLiveData = SingleLiveData<Boolean>()

    /**
     * 悬浮窗图标列表变更
     */
    var floatingIconListLiveData = SingleLiveData<ArrayList<Bitmap>>()
}
