/*
 * Binding for the payment methods layout, with an untyped vm and the inherited empty
 * executeBindings.
 */
package com.ellenia.direto.databinding

import android.view.View
import androidx.databinding.DataBindingComponent

class PaymentMethodsFragmentBinding(component: DataBindingComponent?, root: View) : BaseBinding<Any>(component, root)
