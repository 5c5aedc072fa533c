package com.ellenia.direto.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/** What the binding compiler would generate for a layout with one variable, vm. */
abstract class BaseBinding<T>(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    var vm: T? = null
        set(value) {
            // Any change of vm schedules a rebind, which ends in executeBindings.
            field = value
            requestRebind()
        }

    init {
        // Tags the root so the binding can be found again from its view.
        setRootTag(root)
    }

    override fun invalidateAll() = requestRebind()
    /** vm's LiveData may change without a set, so every executePendingBindings redraws. */
    override fun hasPendingBindings() = true
    /**
     * No observed fields are tracked, so a field change never triggers a rebind.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    @Suppress("UNCHECKED_CAST")
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        // Every variable id sets vm; the cast is unchecked, so a wrong type fails only where vm is
        // used.
        vm = value as T?
        return true
    }

    override fun executeBindings() {}
}
