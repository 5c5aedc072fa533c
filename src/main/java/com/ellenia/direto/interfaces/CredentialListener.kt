/*
 * Receives a stored Play Services credential, possibly null; the other hooks default to doing
 * nothing or enabled.
 */
package com.ellenia.direto.interfaces

import com.google.android.gms.auth.api.credentials.Credential

interface CredentialListener {
    fun fillCredentials(credential: Credential?)
    fun onCredentialRejected() {}
    fun isCredentialRequestEnabled(): Boolean = true
    fun onCredentialCancelled() {}
}
