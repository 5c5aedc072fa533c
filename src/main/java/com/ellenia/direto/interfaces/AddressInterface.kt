/*
 * Implemented by address screens that are handed the parent receiving their results.
 */
package com.ellenia.direto.interfaces

interface AddressInterface {
    fun setParent(parent: AddressParentInterface?)
}
