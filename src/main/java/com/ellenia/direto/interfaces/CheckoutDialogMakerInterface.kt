/*
 * Checkout view callbacks: order and fee-mismatch error maps, missing-field lists, and opening a
 * placed order's details by id.
 */
package com.ellenia.direto.interfaces

import com.ellenia.direto.model.wrapper.MissingField

interface CheckoutDialogMakerInterface {
    fun showOrderError(errorMap: Map<String, CharSequence?>)
    fun openOrderDetails(orderId: Long)
    fun showMissingFields(missingFields: List<MissingField>)
    fun showFeeMismatchError(errorMap: Map<String, CharSequence?>)
}
