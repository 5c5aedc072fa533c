/*
 * Maps the four data-bound layouts to hand-written binding classes. getLayoutId turns a layout
 * root tag into a layout id, and getDataBinder turns that id and its root view into the matching
 * binding. The tag keys and the when branches must list the same layouts: a tag that is not a key
 * gives 0, and an id with no branch gives null.
 */
package androidx.databinding

import android.view.View
import com.ellenia.brasaBurger.R
import com.ellenia.direto.databinding.PaymentMethodsFragmentBinding
import com.ellenia.direto.databinding.PizzaItemSearchViewHolderBinding
import com.ellenia.direto.databinding.SchedulerDateViewHolderBinding
import com.ellenia.direto.databinding.SchedulerHourViewHolderBinding

/** The mapper DataBindingUtil loads by name, written by hand for the app's data-bound layouts. */
class DataBinderMapperImpl : DataBinderMapper() {
    /**
     * Keys follow the "layout/<name>_0" form of a layout's root tag; a null or unknown tag falls
     * through to 0 in getLayoutId.
     */
    private val layouts = mapOf(
        "layout/payment_methods_fragment_0" to R.layout.payment_methods_fragment,
        "layout/pizza_item_search_view_holder_0" to R.layout.pizza_item_search_view_holder,
        "layout/scheduler_date_view_holder_0" to R.layout.scheduler_date_view_holder,
        "layout/scheduler_hour_view_holder_0" to R.layout.scheduler_hour_view_holder
    )

    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? = when (layoutId) {
        R.layout.payment_methods_fragment -> PaymentMethodsFragmentBinding(component, view)
        R.layout.pizza_item_search_view_holder -> PizzaItemSearchViewHolderBinding(component, view)
        R.layout.scheduler_date_view_holder -> SchedulerDateViewHolderBinding(component, view)
        R.layout.scheduler_hour_view_holder -> SchedulerHourViewHolderBinding(component, view)
        else -> null
    }

    /**
     * Uses only the first view, so the array must hold at least one; an empty array throws.
     */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? =
        getDataBinder(component, views[0], layoutId)

    override fun getLayoutId(tag: String?) = layouts[tag] ?: 0

    /**
     * Only variable id 1 has a name, vm, matching the single variable that BaseBinding holds; any
     * other id gives null.
     */
    override fun convertBrIdToString(id: Int): String? = if (id == 1) "vm" else null
}
