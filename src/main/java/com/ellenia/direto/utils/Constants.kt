package com.ellenia.direto.utils

object Constants {
    object TrackingEvents {
        const val LOGIN_CLICK = "login_click"
        const val REFRESH_LOCATIONS = "refresh_locations"
    }
}
