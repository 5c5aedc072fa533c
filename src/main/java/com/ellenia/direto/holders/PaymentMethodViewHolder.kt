/*
 * Binds one payment option row, showing the entry's title with an optional red discount suffix, an
 * icon chosen by its type, and a radio button copied from its selected flag. The row click and the
 * radio listener only ever set selected to true and never clear it, so deselecting other rows
 * happens outside this holder. bind must run before onClick, because onClick reads the lateinit
 * paymentItem.
 */
package com.ellenia.direto.holders

import android.view.View
import android.widget.ImageView
import androidx.core.text.HtmlCompat
import com.ellenia.brasaBurger.R
import com.ellenia.direto.adapters.PaymentMethodAdapter
import com.ellenia.direto.base.BasePresenterFragment
import com.ellenia.direto.extensions.applyButtonState
import com.ellenia.direto.utils.PaymentMethodUtil
import com.ellenia.direto.widgets.DeliveryTextView
import com.ellenia.direto.widgets.ToggleableRadioButton
import java.text.NumberFormat

class PaymentMethodViewHolder(
    view: View,
    var mFragment: BasePresenterFragment,
    val discount: Double
) : BaseViewHolder<PaymentMethodAdapter.PaymentMethodItem>(view), View.OnClickListener {

    lateinit var paymentItem: PaymentMethodAdapter.PaymentMethodItem.PaymentItem

    override fun onClick(v: View) {
        paymentItem.selected = true
        itemView.findViewById<ToggleableRadioButton>(R.id.radio_button).isChecked = true
    }

    override fun bind(item: PaymentMethodAdapter.PaymentMethodItem) {
        // Any other PaymentMethodItem subtype reaching this holder throws ClassCastException here.
        paymentItem = item as PaymentMethodAdapter.PaymentMethodItem.PaymentItem

        // The suffix appears only when the entry takes discounts and the discount is at least
        // 0.01, so 0.005 shows the bare title.
        itemView.findViewById<DeliveryTextView>(R.id.price).text =
            if (paymentItem.hasDiscount && discount >= 1e-2) {
                // Discount shown as a percentage with at most two integer digits
                val nf = NumberFormat.getInstance()
                // Only the lowest two integer digits are kept, so 12.5 prints as "12.5" but 112
                // prints as "12"; with no minimum digits, 0.5 prints without its leading zero.
                nf.maximumIntegerDigits = 2
                nf.minimumIntegerDigits = 0
                HtmlCompat.fromHtml(
                    "${paymentItem.title} <font color=\"#DB3030\">(${nf.format(discount)}% OFF)</font>",
                    0
                )
            } else paymentItem.title

        itemView.setOnClickListener(this)

        // A null type throws here.
        itemView.findViewById<ImageView>(R.id.imageHeader)
            .setImageResource(PaymentMethodUtil.imageResource(paymentItem.type!!))

        // With the listener removed, copying the item's state into the button cannot feed back
        // into the listener.
        itemView.findViewById<ToggleableRadioButton>(R.id.radio_button).setOnCheckedChangeListener(null)
        itemView.findViewById<ToggleableRadioButton>(R.id.radio_button).isChecked = paymentItem.selected
        itemView.findViewById<ToggleableRadioButton>(R.id.radio_button).setOnCheckedChangeListener { _, isChecked ->
            if (!paymentItem.selected && isChecked)
                paymentItem.selected = true
        }
        itemView.findViewById<ToggleableRadioButton>(R.id.radio_button).applyButtonState(paymentItem.buttonState)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
