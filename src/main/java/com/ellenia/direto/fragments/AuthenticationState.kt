/*
 * Sign-in progress states: Loading, then plain Load, Load.Error carrying a message, or
 * Load.Success.
 */
package com.ellenia.direto.fragments

sealed class AuthenticationState {
    object Loading : AuthenticationState()
    open class Load : AuthenticationState() {
        class Error(val message: String?) : Load()
        object Success : Load()
    }
}
