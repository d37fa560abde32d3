/*
 * Builds a home screen on top of MainModuleFragment: a top bar whose background fades in as the
 * card list scrolls, custom cards, a weather widget and a message badge. initView connects top bar
 * taps to URLs read from local config, sets up the scroll-driven alpha, then builds custom cards
 * from a JSON config array into lyCustomCard. When the base class shows or updates cards in
 * llCardContainer, a post-layout callback adds the weather view with a negative top margin so it
 * overlaps the cards above it, then requests weather data. onResume refreshes the unread message
 * count, or clears the badge when not logged in.
 */
package com.quaralia.workarea.project.view

import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.util.SparseIntArray
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.core.widget.NestedScrollView
import com.quaralia.app.bean.ApplicationBean
import com.quaralia.app.bean.BannerBean
import com.quaralia.app.bean.CardDetailBean
import com.quaralia.app.util.OpenModuleUtil
import com.quaralia.app.widget.card.BannerCardView
import com.quaralia.core.net.SimpleCallBack
import com.quaralia.core.net.SimpleRequest
import com.quaralia.core.util.LocalKVUtil
import com.quaralia.core.util.device.DensityUtil
import com.quaralia.platform.service.EpointServiceLoader
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.scan.CaptureHelper
import com.quaralia.workarea.R
import com.quaralia.workarea.databinding.ModuleTopbarBinding
import com.quaralia.workarea.databinding.ModuleWeatherBinding
import com.quaralia.workarea.project.bean.CardBean
import com.quaralia.workarea.project.bean.ResultBean
import com.quaralia.workarea.project.utils.CommUtils
import com.quaralia.workarea.project.weight.BannersCardView
import com.quaralia.workarea.project.weight.CardsCardView
import com.quaralia.workarea.project.weight.GridPhotoCardView
import com.quaralia.workarea.restapi.XYApiCall
import com.quaralia.workplatform.util.WplOpenUtil
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

class XFBMainModuleFragment : MainModuleFragment() {

    /**
     * Set in initView from binding.topbar; reading it before initView runs throws.
     */
    lateinit var topbarBinding : ModuleTopbarBinding
    /**
     * Reused buffer for getLocationOnScreen, so scroll events do not allocate; index 1 holds the
     * screen y.
     */
    var location = intArrayOf(0, 0)
    /**
     * Filled 300 ms after initView; until then it stays 0, so distances are measured from the
     * screen top.
     */
    var topbarHeight = 0
    /**
     * Assigned only by addWeather; getWeather's callback writes into it, so inflation must come
     * before the request, as addWeather arranges.
     */
    lateinit var weatherBinding: ModuleWeatherBinding

    override fun initView() {
        super.initView()
        pageControl.nbBar.hide()
        pageControl.nbBar.hideLine()
        topbarBinding = binding.topbar
        topbarBinding.ivMessage.setOnClickListener {
            // A missing or empty config value makes the tap do nothing; the search and weather
            // taps behave the same way.
            LocalKVUtil.getConfigValue("message_page_url")?.let {
                if(!TextUtils.isEmpty(it)){
                    WplOpenUtil.openUrl(this, it)
                }
            }
        }
        topbarBinding.llSearch.setOnClickListener {
            LocalKVUtil.getConfigValue("hqzc_page_url")?.let {
                if(!TextUtils.isEmpty(it)){
                    WplOpenUtil.openUrl(this, it)
                }
            }
        }

        // A result that parses as a ResultBean goes to handleEWM; any exception, from parsing or
        // from handleEWM, falls back to opening the raw result.
        topbarBinding.icScan.setOnClickListener {
            CaptureHelper.startScan {
                try {
                    val bean: ResultBean = Gson().fromJson(it, ResultBean::class.java)
                    com.quaralia.workarea.utils.CommUtils.handleEWM(pageControl.activity, bean)
                } catch (e:Exception){
                    WplOpenUtil.openScanResult(this, it)
                }
            }
        }
        val areaName = LocalKVUtil.getConfigValue("ejs_areaname")
        // A blank or missing config value falls back to a fixed area name.
        topbarBinding.tvEare.text = if (areaName.isNullOrBlank()) "信阳市" else areaName
        val areaCode = LocalKVUtil.getConfigValue("ejs_areacode")
        var ejs_areacode = if (areaCode.isNullOrBlank()) "430900" else areaCode
        topbarBinding.tvEare.setOnClickListener {
        }

        // The height is read after a delay because measuredHeight is 0 before layout.
        binding.topbar.llTopbar.postDelayed({ topbarHeight = binding.topbar.llTopbar.measuredHeight }, 300)
        // mutate stops the alpha change from reaching other views that share this drawable; alpha
        // 0 leaves the bar transparent at the top of the page.
        binding.topbar.llTopbar.background.mutate().alpha = 0

        // The listener captures isFirst and size, so both keep their values from one scroll event
        // to the next.
        var isFirst = true
        var size = 0f
        binding.nsv.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY -> //变化的距离透明度
            if (isFirst) {
                // On the first scroll where a second child exists, size is fixed to the start
                // distance spread over 255 alpha steps. For example, a card at y=765 under a
                // 255 px bar gives size = 510 / 255 = 2.
                if(binding.llCardContainer.getChildAt(1) != null){
                    binding.llCardContainer.getChildAt(1).getLocationOnScreen(location)
                    size =
                        (location[1] - topbarHeight) / 255f
                    isFirst = false
                }
            }
            // Until a second card exists, the listener does nothing beyond this point.
            val secondCard = binding.llCardContainer.getChildAt(1) ?: return@OnScrollChangeListener
            secondCard.getLocationOnScreen(location)
            var distance: Float = (location[1] - topbarHeight).toFloat()
            // Scrolling down: above 255 px the bar stays clear, and between 51 and 255 px alpha is
            // 255 minus distance divided by size; with size 2 and distance 100, alpha is 205.
            // Below 20 px the bar is fully opaque, and between 20 and 50 px it keeps its last
            // value.
            if (scrollY > oldScrollY) {
                if (distance > 50) {
                    //渐变
                    binding.topbar.llTopbar.background.mutate().alpha = if (distance > 255) 0 else (255 - distance / size).toInt()
                } else if (distance < 20) {
                    binding.topbar.llTopbar.background.mutate().alpha = 255
                }
            }
            // Scrolling up ties alpha directly to scrollY from 20 to 255, so scrollY 120 gives
            // alpha 120; below 20 the bar clears, and at 256 or more alpha is left unchanged.
            if (scrollY < oldScrollY) {
                if (scrollY < 256) {
                    if (scrollY < 20) {
                        binding.topbar.llTopbar.background.mutate().alpha = 0
                    } else {
                        binding.topbar.llTopbar.background.mutate().alpha = scrollY

                    }
                }
            }
        })
        // Custom cards are added only after the listeners are in place.
        initCustomCard()
    }

    override fun refresh() {
        super.refresh()
    }

    override fun getBannerCard(bannerlist: List<BannerBean>?): BannerCardView {
        // bannerlist must be non-null or the !! throws; the banner shows no title, a white
        // selected indicator and a grey unselected one.
        val bannerCardView = BannerCardView(context, 17, 2)
        bannerCardView.setData(bannerlist!!)
        bannerCardView.imageBanner.setPadding(0, 0, 0, 0)
        bannerCardView.imageBanner.barPadding(0f, 10f, 0f, DensityUtil.dp2px(12f).toFloat())
        bannerCardView.imageBanner.setTitleShow(false)
        bannerCardView.imageBanner.setIndicatorSelectColor(Color.WHITE)
        bannerCardView.imageBanner.setIndicatorUnselectColor(ContextCompat.getColor(requireContext(), R.color.grey_dde1e7))
        bannerCardView.setOnBannerItemClick { bean -> onClickBanner(bean) }
        bannerCardView.imageBanner.setTransformerClass(null)
        return bannerCardView
    }

    override fun onClickGridItem(bean: ApplicationBean) {
        // The login check comes first; one hard-coded h5 address then shows an "under
        // construction" toast instead of opening the entrance.
        if (checkParams(bean.h5, bean.params)) {
            if (!TextUtils.equals(bean.h5, "http://www.baidu.com")) {
                OpenModuleUtil.getInstance().openEntrance(this, requireContext(), bean)
            } else {
                pageControl.toast("应用建设中...")
            }
        } else {
            pageControl.toast("请先进行登录 ")
        }

    }

    /**
     * Returns false only when login is required and the user is not logged in. Login is required
     * when params holds needlogin = "1" or h5 contains "needlogin=1"; for example, h5
     * "a?needlogin=1" with null params while logged out gives false.
     */
    private fun checkParams(h5: String?, map: Map<String, String>?): Boolean {
        // Works on a copy, so the caller's map is never modified.
        val tempMap = LinkedHashMap<String, String>()
        if (map != null) {
            tempMap.putAll(map)
        }
        if (h5 != null && h5.contains("needlogin=1")) {
            tempMap += "needlogin" to "1"
        }
        if (h5 != null && h5.contains("needauth=1")) {
            tempMap += "needauth" to "1"
        }
        var isLogin: Boolean = true
        if (tempMap.containsKey("needlogin") && TextUtils.equals(tempMap["needlogin"], "1")) {
            isLogin = EpointServiceLoader.get(ICommonInfoProvider::class.java).isLogin
        }
        return isLogin
    }

    private fun initCustomCard() {
        // The config must hold a JSON array of CardBean; an empty value or a non-array value adds
        // no cards.
        val cardsJson = LocalKVUtil.getConfigValue("cards_1.0.0")
        if (!TextUtils.isEmpty(cardsJson)) {
            if (JsonParser.parseString(cardsJson) is JsonArray) {
                val asJsonArray = JsonParser.parseString(cardsJson).asJsonArray
                val cardCallTypeToken = object : TypeToken<List<CardBean?>?>() {}
                val baseListData = CommUtils.gson.fromJson<List<CardBean>>(asJsonArray, cardCallTypeToken.type)
                for (i in baseListData.indices) {
                    val cardBean = baseListData[i]
                    // Type "0" adds a banner, "1" a cards view and "2" a grid photo view; any
                    // other type is skipped. Array order becomes the order inside lyCustomCard.
                    if ("0" == cardBean.type) {
                        addBannerCard(cardBean)
                    } else if ("1" == cardBean.type) {
                        addCardsCard(cardBean)
                    } else if ("2" == cardBean.type) {
                        addGridCard(cardBean)
                    }
                }
            }
        }
    }

    /**
     * Holds the most recently added banner; each type "0" entry replaces the reference.
     */
    var bannersCardView:BannersCardView?=null

    private fun addBannerCard(cardBean: CardBean) {
        bannersCardView = BannersCardView(activity)
        bannersCardView?.initView()
        bannersCardView?.refreshData()
        // The -10 dp top margin pulls the banner up over the content before it.
        addView(bannersCardView!!, -10f)
    }

    private fun addCardsCard(cardBean: CardBean) {
        val cardsCardView = CardsCardView(activity)
        cardsCardView.initView(cardBean)
        addView(cardsCardView)
    }

    private fun addGridCard(cardBean: CardBean) {
        val gridPhotoCardView = GridPhotoCardView(activity)
        gridPhotoCardView.initView(cardBean)
        // Grid cards get no top or bottom margin.
        addView(gridPhotoCardView, 0f, 0f)
    }

    override fun showCards(cardDetailBeans: List<CardDetailBean>) {
        super.showCards(cardDetailBeans)
        // post waits for layout so heights are real; the margin passed is the container height
        // minus the first child's height.
        binding.llCardContainer.post {
            val height: Int = binding.llCardContainer.height
            addWeather(height - binding.llCardContainer[0].height)
        }
    }
    /**
     * Looked up once, when the fragment instance is created.
     */
    private val sCommonInfoProvider = EpointServiceLoader.get(ICommonInfoProvider::class.java)//服务
    override fun updateCards(
        indexDiff: SparseIntArray,
        cardDetailBeans: List<CardDetailBean?>,
        isRefresh: Boolean
    ) {
        super.updateCards(indexDiff, cardDetailBeans, isRefresh)
        // Weather is added only while the container has fewer than three children, and inside the
        // post only when it has at least two.
        if(binding.llCardContainer.childCount < 3){
            binding.llCardContainer.post {
                if(binding.llCardContainer.childCount > 1){
                    val height: Int = binding.llCardContainer.height
                    addWeather(height - binding.llCardContainer[0].height)
                }
            }
        }
    }
    
    /**
     * Margins are given in dp and converted to px; the defaults are 10 dp on top and 0 at the
     * bottom.
     */
    private fun addView(
        view: View,
        marginTop: Float = 10f,
        marginBottom: Float = 0f
    ) {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(
            0, DensityUtil.dp2px(marginTop), 0, DensityUtil.dp2px(marginBottom)
        )
        binding.lyCustomCard.addView(view, params)
    }

    /**
     * The view is appended last, and its negative top margin lifts it over the later cards plus 50
     * dp; with children of 400 and 300 px, marginTop is 300, so the 90 dp view sits right-aligned
     * over the lower part of the first card.
     */
    private fun addWeather(marginTop:Int) {
        weatherBinding = ModuleWeatherBinding.inflate(layoutInflater)

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            DensityUtil.dp2px(90f)
        )
        weatherBinding.root.setOnClickListener {
            LocalKVUtil.getConfigValue("weather_page_url")?.let {
                if(!TextUtils.isEmpty(it)){
                    WplOpenUtil.openUrl(this, it)
                }
            }
        }
        params.gravity = Gravity.RIGHT
        params.setMargins(
            0, -(marginTop + DensityUtil.dp2px(5f) + DensityUtil.dp2px(45f)), 0, 0)
        binding.llCardContainer.addView(weatherBinding.root, params)
        // Fetched only after inflation, so the callback has a binding to fill.
        getWeather()
    }

    fun getWeather(){
        // Each of airQuality, temp, date and weather under "list" is applied only when present,
        // and temp gets "°C" appended; failures are only logged, and token auto-refresh is turned
        // off.
        SimpleRequest<JsonObject>(XYApiCall.getWeather(), object : SimpleCallBack<JsonObject> {
            override fun onResponse(response: JsonObject?) {
                response?.apply {
                    if (has("list")) {
                        val weather = get("list").asJsonObject
                        weather.takeIf { it.has("airQuality") }?.let {
                            weatherBinding.tvRate.text = it.get("airQuality").asString
                        }
                        weather.takeIf { it.has("temp") }?.let {
                            weatherBinding.tvWd.text = it.get("temp").asString+"°C"
                        }
                        weather.takeIf { it.has("date") }?.let {
                            weatherBinding.tvDate.text = it.get("date").asString
                        }
                        weather.takeIf { it.has("weather") }?.let {
                            val weatherName = it.get("weather").asString
                            com.quaralia.workarea.utils.CommUtils.setWeatherIcon(weatherBinding.imgWeather, weatherName)
                        }
                    }
                }
            }
            override fun onFailure(code: Int, errorText: String?, data: JsonObject?) {
                Log.i("onFailure","${code} A  ${errorText}")
            }
        }).setAutoRefreshToken(false).call()

    }

    override fun onResume() {
        super.onResume()
        countPortalMessage()
    }

    /**
     * When logged in, the tips count is loaded into tvMessageNum; otherwise the text is cleared,
     * the view hidden and the badge set to 0.
     */
    fun countPortalMessage() {
        if(sCommonInfoProvider.isLogin){
            com.quaralia.workarea.utils.CommUtils.getTips(pageControl, binding.topbar.tvMessageNum)
        }else{
            binding.topbar.tvMessageNum.text = ""
            binding.topbar.tvMessageNum.visibility = View.GONE
            com.quaralia.workarea.utils.CommUtils.setBadGerNum(pageControl.context,0)
        }

    }
}
