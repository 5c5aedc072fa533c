package com.ellenia.direto.utils

object ImageUrlHandler {
    fun toUrl(url: String?): String? = resolveUrl(url)

    fun resolveUrl(url: String?): String? =
        if (url.isNullOrEmpty() || url.startsWith("http://") || url.startsWith("https://")) url
        else AppSettings.instance.baseUrl + url.removePrefix("/")
}
