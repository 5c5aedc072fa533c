/*
 * Store data with defaults, so any field may be omitted when built.
 */
package com.ellenia.direto.model.entity

data class Store(val id: Long = 0, val name: String? = null, val fee: Double = 0.0, val loyalty: String? = null)
