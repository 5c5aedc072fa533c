// Stand-in for the Facebook SDK (sign-in service, no Facebook server): results come back through onActivityResult.
package com.facebook

import android.content.Intent

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        fun create(): CallbackManager = CallbackManagerImpl()
    }
}

class CallbackManagerImpl : CallbackManager {
    val callbacks = HashMap<Int, (Int, Intent?) -> Unit>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val callback = callbacks[requestCode] ?: return false
        callback(resultCode, data)
        return true
    }
}

interface FacebookCallback<T> {
    fun onSuccess(result: T)
    fun onCancel()
    fun onError(error: FacebookException)
}

class FacebookException(message: String?) : RuntimeException(message)

/**
 * Only the token here; the SDK's AccessToken also carries user id, application and permissions.
 */
class AccessToken(val token: String)
