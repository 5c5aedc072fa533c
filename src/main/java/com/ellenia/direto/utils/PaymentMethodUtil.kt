package com.ellenia.direto.utils

import com.ellenia.brasaBurger.R

object PaymentMethodUtil {
    fun imageResource(type: String): Int =
        if (type == "cash") R.drawable.ic_payment_cash else R.drawable.ic_payment_card
}
