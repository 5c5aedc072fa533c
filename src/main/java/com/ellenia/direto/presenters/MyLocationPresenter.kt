package com.ellenia.direto.presenters

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.ellenia.direto.api.Api
import com.ellenia.direto.fragments.MyLocationFragment
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.model.entity.Address

/** Step 0 loads the brand info, step 1 the addresses near the device's last known location. */
class MyLocationPresenter : BasePresenter() {
    var step = CurrentStep.FIRST
    var retrieveAddresses: List<Address>? = null
    var addressNotFound = false

    fun loadNearbyAddresses() {
        view?.showLoading()
        loadBrandInfo()
    }

    fun retry(index: Int) {
        view?.showLoading()
        if (index == 0) loadBrandInfo() else loadAddresses()
    }

    fun selectAddress(address: Address) {
        (view as? MyLocationFragment)?.showSecondStep(address)
    }

    private fun loadBrandInfo() {
        Api.get().brandInfo().call({ handle(BrandInfoErrorHandler(this)) }) { loadAddresses() }
    }

    private fun loadAddresses() {
        val location: Location?
        try {
            location = lastLocation()
        } catch (e: Exception) {
            return handle(GenericErrorHandler(this))
        }
        if (location == null) return handle(ShowErrorHandler(this))
        Api.get().nearbyAddresses(location.latitude, location.longitude).call({
            handle(NearAddressesErrorHandler(this))
        }) {
            if (it.isEmpty()) {
                handle(NoAddressFoundHandler(this))
            } else {
                retrieveAddresses = it
                view?.hideLoading()
                (view as? MyLocationFragment)?.restoreLocationListWith(it)
            }
        }
    }

    private fun lastLocation(): Location? {
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
    }

    private fun handle(handler: (MyLocationFragment) -> Unit) {
        (view as? MyLocationFragment)?.let(handler)
    }

    enum class CurrentStep { FIRST, LOCATION_LIST, SECOND, NO_GPS }
}
