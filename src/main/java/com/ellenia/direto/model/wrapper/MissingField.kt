/*
 * A required field's name with an optional message about it.
 */
package com.ellenia.direto.model.wrapper

data class MissingField(val field: String, val message: String? = null)
