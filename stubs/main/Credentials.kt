// Stand-in for Google's Credentials API (sign-in service): an in-memory credential store.
package com.google.android.gms.auth.api.credentials

class Credential(val id: String, val password: String?)

object CredentialStore {
    private var last: Credential? = null

    fun save(credential: Credential) {
        last = credential
    }

    fun request() = last

    fun clear() {
        last = null
    }
}
