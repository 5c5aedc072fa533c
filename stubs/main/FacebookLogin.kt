// Stand-in for Facebook's LoginManager (sign-in service): asks for the token with Intent("com.facebook.LOGIN")
// and reads it from the result ("access_token", or "error").
package com.facebook.login

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.fragment.app.Fragment
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookCallback
import com.facebook.FacebookException

class LoginResult(val accessToken: AccessToken)

class LoginManager {
    var accessToken: AccessToken? = null
        private set

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        (callbackManager as CallbackManagerImpl).callbacks[REQUEST_CODE] = { resultCode, data ->
            val token = data?.getStringExtra("access_token")
            val error = data?.getStringExtra("error")
            when {
                resultCode == Activity.RESULT_OK && token != null ->
                    callback.onSuccess(LoginResult(AccessToken(token).also { accessToken = it }))
                error != null -> callback.onError(FacebookException(error))
                else -> callback.onCancel()
            }
        }
    }

    /**
     * The permissions argument is ignored here, whereas the SDK's LoginManager asks for them in
     * its login dialog.
     */
    @Suppress("DEPRECATION")
    fun logInWithReadPermissions(fragment: Fragment, permissions: Collection<String>) {
        try {
            fragment.startActivityForResult(Intent("com.facebook.LOGIN"), REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, null)
        }
    }

    fun logOut() {
        accessToken = null
    }

    companion object {
        const val REQUEST_CODE = 64206
        private val shared = LoginManager()

        fun getInstance() = shared
    }
}
