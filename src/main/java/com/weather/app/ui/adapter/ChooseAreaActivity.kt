/*
 * Lets the user add a city to a saved list, either by picking from an indexed list of all cities,
 * by typing a search, or by using the device location. The city list gets a header view holding a
 * location label and a two-page pager; the header exists only when the full city list is
 * non-empty, so the header lookups elsewhere do nothing otherwise. A pick is accepted only if the
 * saved list is below 10 and lacks the same code, and then the activity leaves the same way for
 * each pick. Location runs through refreshLocation, a shared observer gated by
 * isRequestingLocation, and then either returnResult or the failure handling in locate. A settings
 * round trip with request code 999 restarts location once GPS is on.
 */
package com.weather.app.ui.adapter

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jalmefen.cvfd.CityIndexAdapter
import com.lanretec.oksd.MainActivity
import com.lanretec.oksd.xcsd.ViewModelActivity
import com.lanretec.oksd.qwal.cxzx.vbgf.LocationDialog
import com.lanretec.oksd.qwal.cxzx.vbgf.LocationSettingsDialog
import app.city.data.CityManager
import app.city.data.ClickHelper
import app.city.data.isNetworkAvailable
import app.city.data.LocationManager2
import app.city.data.LogUtils
import app.city.data.ToastUtils
import com.core.weather.AddressManagerBean as City
import com.blankj.utilcode.util.KeyboardUtils
import app.permission.request.PermissionRequester
import app.ui.dialog.PermissionTipDialog
import com.weather.repository.WeatherRepository
import com.ui.widget.LetterIndexView
import com.ys.clear.yjwjgl.R
import java.util.Observable
import java.util.Observer
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ChooseAreaActivity : ViewModelActivity<WeatherRepository>() {
    /**
     * Created on first use by showLocationDialog and reused, so the observer and locate() update
     * the same dialog that refreshLocation showed.
     */
    private var progressDialog: LocationDialog? = null
    private lateinit var viewpagerAdapter: CityFragmentAdapter
    private var headerView: View? = null
    private var cityAdapter: CityIndexAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Time of the last accepted list tap; it starts at 0, so the first tap always passes the 2000
     * ms check.
     */
    private var lastClickTime: Long = 0
    private var isRequestingLocation = false
    private var isItemClicking = false
    /**
     * Read from the "keyType" extra, default 1; the value 3 makes a finished pick just close this
     * screen, and any other value reopens MainActivity.
     */
    private var keyType = 1

    override fun finish() {
        // currentFocus can be null, so a throwaway View stands in and the call still runs before
        // the activity closes.
        KeyboardUtils.hideSoftInput(currentFocus ?: View(this))
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 999 is the request code used by showLocationSourceDialog; location restarts only if the
        // user actually switched GPS on there.
        if (requestCode == 999 && isGpsEnabled()) {
            refreshLocation()
        }
    }

    override fun onBackPressed() {
        // Detaches the observer before finishing and skips the default back handling.
        LocationManager2.getInstance().deleteObserver(locationObserver)
        finish()
    }

    override fun onDestroy() {
        LocationManager2.getInstance().deleteObserver(locationObserver)
        super.onDestroy()
        // Drops any runnable still queued on mainHandler, including the delayed posts from the
        // pick handlers and returnResult.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun getLayoutId(): Int = R.layout.activity_choose_area

    override fun createViewModel(): WeatherRepository =
        getViewModel(WeatherRepository::class, null, null)

    override fun initViews(savedInstanceState: Bundle?) {
        val toolbarView = findViewById<LinearLayout>(R.id.toolbar)

        // The header view, index bar and list listener are set up only when CityManager.allCities
        // has entries.
        keyType = intent.getIntExtra("keyType", 1)
        val cities = CityManager.allCities
        if (!cities.isNullOrEmpty()) {
            val adapter: CityIndexAdapter = CityIndexAdapter(cities)
            cityAdapter = adapter
            adapter.setList(cities)
            // buildIndex runs after setList so the letter lookup in getPositionForKey is built
            // from the data just loaded.
            this.cityAdapter?.buildIndex()
            headerView = LayoutInflater.from(this).inflate(R.layout.item_grid, null)
            cityAdapter?.addHeaderView(headerView!!)
            layoutManager = LinearLayoutManager(this).apply {
                orientation = RecyclerView.VERTICAL
            }
            findViewById<RecyclerView>(R.id.rv_choose_area).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.rv_choose_area).adapter = cityAdapter

            findViewById<LetterIndexView>(R.id.sb_choose_area).apply {
                this.overlay = this@ChooseAreaActivity.findViewById<TextView>(R.id.tv_selected_letter)
                this.listener = object : LetterIndexView.OnLetterChangedListener {
                    override fun onLetterChanged(letter: String) {
                        val cityAdapter1 = cityAdapter ?: return
                        val index = cityAdapter1.getPositionForKey(letter)
                        if (index != null && index >= 0) {
                            // Positions after the first are shifted by the header view
                            if (index == 0) {
                                layoutManager?.scrollToPositionWithOffset(index, 0)
                            } else {
                                // For example, a letter whose first city sits at data position 5
                                // scrolls to list position 6, with the section start pinned to the
                                // top edge.
                                layoutManager?.scrollToPositionWithOffset(index + 1, 0)
                            }
                        }
                    }
                }
            }


            // Every handler passes the same checks in order: tap throttle, the 10-city limit, a
            // duplicate code, and only then the add and the exit.
            cityAdapter?.setOnItemClickListener { adapter, view, position ->
                if (isItemClicking) {
                    return@setOnItemClickListener
                }
                isItemClicking = true
                // Ignore clicks within 2 seconds of the previous one
                if (System.currentTimeMillis() - lastClickTime < 2000) {
                    isItemClicking = false
                    return@setOnItemClickListener
                }
                lastClickTime = System.currentTimeMillis()
                isItemClicking = false
                val selectedCity = adapter.data[position] as City
                val selectedCities = CityManager.cityManagerList
                val selectedSize = selectedCities.size
                // The limit check compares for exactly 10 entries in CityManager.cityManagerList.
                if (selectedSize == 10) {
                    ToastUtils.showLong("最多只能添加10个城市")
                    return@setOnItemClickListener
                }
                var isExists = false
                for (city in selectedCities) {
                    // TextUtils.equals compares the city codes as strings and treats two null
                    // codes as equal, so the same code counts as already saved.
                    if (TextUtils.equals(selectedCity.getCode(), city.getCode())) {
                        isExists = true
                    }
                }
                if (isExists) {
                    ToastUtils.showLong("当前城市已存在")
                    return@setOnItemClickListener
                }
                CityManager.addCity(selectedCity)
                // The new city is announced 100 ms later through mainHandler rather than straight
                // away.
                mainHandler.postDelayed(CityEventPoster(selectedCity), 100L)
                if (keyType == 3) {
                    finish()
                } else {
                    startActivity(Intent(this@ChooseAreaActivity, MainActivity::class.java).apply {
                        // CLEAR_TOP closes whatever sits above an existing MainActivity in the
                        // task, so the user returns to it instead of stacking a new copy on top.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    })
                    finish()
                }
            }
        }

        val selectedCities = CityManager.cityManagerList
        // The header label starts from the saved location entry, if any, showing its district or,
        // when the district is empty, its city.
        val locationCity: City? = selectedCities?.firstOrNull { it.isLocation() }
        if (locationCity != null) {
            if (TextUtils.isEmpty((locationCity.getDistrict()))) {
                headerView?.findViewById<TextView>(R.id.tvLocationFailed)
                    ?.text = locationCity.getCity()
            } else {
                headerView?.findViewById<TextView>(R.id.tvLocationFailed)
                    ?.text = locationCity.getDistrict()
            }
        }
        // Registered here and removed in onBackPressed and onDestroy; updates are still ignored
        // until refreshLocation sets isRequestingLocation.
        LocationManager2.getInstance().addObserver(locationObserver)
        val arrayList = ArrayList<androidx.fragment.app.Fragment>().apply {
            val hotCityFragment = HotCityFragment().apply {
                // The hot-city page gets keyType through from, so it can follow the same exit rule
                // as this screen.
                from = keyType
            }
            add(hotCityFragment)
            add(CitySelectFragment())
        }
        viewpagerAdapter = CityFragmentAdapter(
            this,
            supportFragmentManager,
            arrayList
        )
        headerView?.findViewById<ViewPager2>(R.id.vpSelectAddress)?.adapter =
            viewpagerAdapter
        ClickHelper.bindClick(findViewById<TextView>(R.id.tvCancel), object : ClickHelper.Action {
            override fun onClick() {
                onBackPressed()
            }
        })
        // Tapping the location label starts location at once when permission is held, and
        // otherwise shows the explanation dialog first.
        headerView?.findViewById<TextView>(R.id.tvLocationFailed)
            ?.let {
                ClickHelper.bindClick(it, object : ClickHelper.Action {
                    override fun onClick() {
                        if (checkLocationPermission()) {
                            refreshLocation()
                        } else {
                            showPermissionDialog()
                        }
                    }
                })
            }

        findViewById<RecyclerView>(R.id.rvSearchAddress).apply {
            layoutManager = LinearLayoutManager(this@ChooseAreaActivity)
            adapter = searchAdapter
        }
        // Shown when the search result list is empty.
        searchAdapter.setEmptyView(R.layout.empty_view)
        // Same checks and exit as the indexed list handler above, applied to search results, and
        // it shares lastClickTime, so a tap in one list also throttles the other.
        searchAdapter.setOnItemClickListener { adapter, view, position ->
            if (isItemClicking) {
                return@setOnItemClickListener
            }
            isItemClicking = true
            // Ignore clicks within 2 seconds of the previous one
            if (System.currentTimeMillis() - lastClickTime < 2000) {
                isItemClicking = false
                return@setOnItemClickListener
            }
            lastClickTime = System.currentTimeMillis()
            isItemClicking = false
            val selectedCity = adapter.data[position] as City
            val selectedCities = CityManager.cityManagerList
            val selectedSize = selectedCities.size
            if (selectedSize == 10) {
                ToastUtils.showLong("最多只能添加10个城市")
                return@setOnItemClickListener
            }
            var isExists = false
            for (city in selectedCities) {
                if (TextUtils.equals(selectedCity.getCode(), city.getCode())) {
                    isExists = true
                }
            }
            if (isExists) {
                ToastUtils.showLong("当前城市已存在")
                return@setOnItemClickListener
            }
            CityManager.addCity(selectedCity)
            mainHandler.postDelayed(CityEventPoster(selectedCity), 100L)
            if (keyType == 3) {
                finish()
            } else {
                startActivity(Intent(this@ChooseAreaActivity, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                })
                finish()
            }
        }

        findViewById<EditText>(R.id.etAddress).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the field hides the result list and leaves its old data in the adapter.
                if (TextUtils.isEmpty(s.toString())) {
                    findViewById<RecyclerView>(R.id.rvSearchAddress).visibility = View.GONE
                } else {
                    // Input that is only a country or an administrative suffix is rejected
                    if (s.toString() == "中国" || s.toString() == "省" || s.toString() == "市" ||
                        s.toString() == "区" || s.toString() == "县"
                    ) {
                        // For these inputs the toast shows and the result list is left as it was,
                        // with no new search run.
                        ToastUtils.showLong("请输入具体城市名称")
                    } else {
                        // searchText is set before the new results are loaded, so the adapter
                        // already has the query when the rows bind.
                        searchAdapter.searchText = s.toString()
                        findViewById<RecyclerView>(R.id.rvSearchAddress).visibility =
                            View.VISIBLE
                        updateSearchResults(CityManager.searchCities(s.toString()))
                    }
                }
            }

            override fun beforeTextChanged(start: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {}
        })


    }

    override fun initListeners() {}

    override fun initData() {}

    /**
     * Built on first access, which happens in initViews when the search RecyclerView gets its
     * adapter.
     */
    private val searchAdapter: SearchResultAdapter by lazy {
        SearchResultAdapter(R.layout.item_search_list)
    }

    private val locationObserver: Observer = object : Observer {
        override fun update(o: Observable?, arg: Any?) {
            // The observer is attached for the whole screen, so this gate keeps updates from being
            // handled before the user starts a location request.
            if (!isRequestingLocation) {
                return
            }
            val locationResult =
                (o as LocationManager2).channel
            // Any state other than 1 takes the failure path in locate().
            if (locationResult.state == 1) {
                // Read before addLocation, so it shows whether a location city existed before this
                // result; returnResult receives that as hasOldLocation.
                val cityName = CityManager.locationCity
                if (TextUtils.isEmpty((locationResult.district))) {
                    headerView?.findViewById<TextView>(R.id.tvLocationFailed)
                    ?.text = locationResult.city
                } else {
                    headerView?.findViewById<TextView>(R.id.tvLocationFailed)
                    ?.text = locationResult.district
                }
                // Three return codes are handled: 2 only updates the dialog, 1 leaves the screen
                // with the found place, and 0 falls back to the failure path. Other values only
                // update the label above.
                when (CityManager.addLocation(locationResult)) {
                    2 -> {
                        progressDialog?.showLocationState(2)
                    }

                    1 -> {
                        // The label shows the district, or the city when the district is null, or
                        // an empty string when both are null.
                        headerView?.findViewById<TextView>(R.id.tvLocationFailed)
                            ?.text = locationResult.district
                            ?: locationResult.city ?: ""
                        returnResult(
                            locationResult.district
                                ?: locationResult.city ?: "",
                            cityName != null
                        )
                    }

                    0 -> {
                        locate()
                    }
                }
            } else {
                locate()
            }
        }
    }

    private fun checkLocationPermission(): Boolean {
        // ACCESS_LOCATION_EXTRA_COMMANDS is also checked; all three must be not denied.
        return hasPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
        )
    }

    /**
     * The dialog is shown and the gate opened before startLocation, so a result delivered to the
     * observer is not ignored.
     */
    private fun refreshLocation() {
        showLocationDialog()
        isRequestingLocation = true
        LocationManager2.getInstance().locationClient.startLocation()
    }

    @SuppressLint("CheckResult")
    fun requestLocationPermissions(vararg permissions: String) {
        // Requests the three location permissions and reacts to each result: a grant starts
        // location, a denial that still allows a rationale only shows a toast, and anything else
        // sends the user to the app's system settings page.
        PermissionRequester(this).requestPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
        ).subscribe { permission ->
            when {
                permission.granted -> {
                    onLocationGranted()
                }

                permission.shouldShowRationale -> {
                    showCancelledToast()
                }

                else -> {
                    openAppSettings()
                }
            }
        }
    }

    private fun onLocationGranted() {
        refreshLocation()
    }

    private fun openAppSettings() {
        Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The "package" URI with this app's package name makes the details screen open for
            // this app.
            data = Uri.fromParts("package", packageName, null)
            startActivity(this)
        }
    }

    fun isGpsEnabled(): Boolean {
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is checked; a network-based provider being on does not count.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return false
        }
        return true
    }

    fun hasPermissions(vararg permissions: String): Boolean =
        permissions.all { !isPermissionDenied(it) }

    fun isPermissionDenied(permission: String): Boolean =
        ContextCompat.checkSelfPermission(
            this,
            permission
        ) == PackageManager.PERMISSION_DENIED

    private fun showPermissionDialog() {
        // The 3 is passed to PermissionTipDialog as given; confirming the dialog starts the system
        // permission request.
        PermissionTipDialog(this, 3).apply {
            listener = (object : PermissionTipDialog.Listener {
                override fun onClick() {
                    requestLocationPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
                    )
                }
            })
        }.show()
    }

    fun showLocationDialog() {
        if (progressDialog == null) {
            progressDialog = LocationDialog()
        }
        // Shown each time with an empty tag, reusing the same dialog object.
        progressDialog?.show(supportFragmentManager, "")
    }

    fun showLocationSourceDialog() {
        LocationSettingsDialog().apply {
            listener = (object : LocationSettingsDialog.Listener {
                override fun onCancel() {
                    ToastUtils.showLong("请手动选择城市")
                }

                override fun onConfirm() {
                    // The result comes back through onActivityResult with code 999, which checks
                    // GPS again before retrying.
                    this@ChooseAreaActivity.startActivityForResult(
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        999
                    )
                }
            })
        }.show(supportFragmentManager, "")
    }

    private fun showCancelledToast() {
        ToastUtils.showLong("您已取消自动定位，请手动选择城市")
    }

    fun updateSearchResults(address: List<City>) {
        searchAdapter.setList(address)
    }

    /**
     * Shows the found place in the dialog, posts DefaultCitySelector 100 ms later, and then leaves
     * by the same keyType rule as a list pick.
     */
    fun returnResult(
        address: String,
        hasOldLocation: Boolean
    ) {
        progressDialog?.showLocationState(2, address)
        mainHandler.postDelayed(DefaultCitySelector, 100L)
        if (keyType == 3) {
            finish()
        } else {
            startActivity(Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            })
            finish()
        }
    }

    /**
     * Picks the failure message by cause: with network and GPS on it is a plain failure, with GPS
     * off it also offers the location settings dialog, and with no network it asks the user to
     * connect.
     */
    fun locate() {
        LogUtils.logLong("test 0000")
        if (isNetworkAvailable()) {
            if (isGpsEnabled()) {
                headerView?.findViewById<TextView>(R.id.tvLocationFailed)?.text = "定位失败"
            } else {
                headerView?.findViewById<TextView>(R.id.tvLocationFailed)?.text = "GPS未打开"
                ToastUtils.showLong("请打开系统定位开关")
                showLocationSourceDialog()
            }
        } else {
            headerView?.findViewById<TextView>(R.id.tvLocationFailed)?.text = "无网络连接"
            ToastUtils.showLong("请连接网络")
        }
        // The dialog, if one was shown, is moved to state 3 in every branch.
        progressDialog?.showLocationState(3)
    }

    companion object {
        /**
         * keyType is passed as the intent extra that initViews reads; 3 makes a completed pick
         * just close this screen.
         */
        fun start(context: Context, keyType: Int) {
            val intent = Intent(context, ChooseAreaActivity::class.java).apply {
                putExtra("keyType", keyType)
            }
            context.startActivity(intent)
        }
    }
}
