package com.ellenia.direto.utils

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.ellenia.brasaBurger.R
import com.ellenia.direto.fragments.AuthenticationState
import com.ellenia.direto.model.ConfigResponse
import com.ellenia.direto.model.entity.Address
import com.ellenia.direto.model.entity.Store

/** The brand's settings and the session; one per application, made anew when the application starts. */
class AppSettings(private val context: Context) {
    var primaryColor = ContextCompat.getColor(context, R.color.primary)
    var buttonColor = ContextCompat.getColor(context, R.color.button)
    val settingsLiveData = MutableLiveData(this)
    val configResponseLivedata = MutableLiveData<ConfigResponse?>()
    val isStore = MutableLiveData(false)
    var webviewEnabled = false
    var cardsExpandable = false
    var address: Address? = null
    var store: Store? = null
    val storeId: Long get() = store?.id ?: 0
    var appOptions: Map<String, String> = emptyMap()
    val authState = MutableLiveData<AuthenticationState>()
    var baseUrl: String = context.getString(R.string.base_url)

    private val preferences get() = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    var token: String?
        get() = preferences.getString("token", null)
        set(value) = preferences.edit().putString("token", value).apply()

    fun getPinDrawable() = R.drawable.ic_pin

    fun applyConfig(config: ConfigResponse) {
        config.configs?.let { configs ->
            configs.primaryColor?.let { primaryColor = Color.parseColor(it) }
            configs.buttonColor?.let { buttonColor = Color.parseColor(it) }
            webviewEnabled = configs.webviewEnabled
            cardsExpandable = configs.cardsExpandable
        }
        configResponseLivedata.value = config
        settingsLiveData.value = this
    }

    companion object {
        lateinit var instance: AppSettings
    }
}
