/*
 * Shows the pay-on-delivery screen: a list of payment methods from PaymentMethodAdapter, a
 * change-amount input, and a finish button that asks PaymentMethodsPresenter to validate the
 * order. The no-change checkbox, the include view and ChangeInputWatcher push the change amount to
 * the presenter. The dialog methods here show order errors, missing profile fields and fee
 * changes. Completing the profile comes back through onActivityResult with request code 7. The
 * adapter shows the loading state, and views are found through a cache that is emptied when the
 * view is destroyed.
 */
package com.ellenia.direto.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.brasaBurger.R
import com.ellenia.direto.adapters.PaymentMethodAdapter
import com.ellenia.direto.base.BasePresenterFragment
import com.ellenia.direto.base.IntentsFactory
import com.ellenia.direto.behaviors.NonSwipeAbleSnackBar
import com.ellenia.direto.databinding.PaymentMethodsFragmentBinding
import com.ellenia.direto.helpers.DialogHelper
import com.ellenia.direto.interfaces.CheckoutDialogMakerInterface
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.model.wrapper.MissingField
import com.ellenia.direto.presenters.PaymentMethodsPresenter
import com.ellenia.direto.utils.AppSettings
import com.ellenia.direto.utils.ColorUtil
import com.ellenia.direto.utils.DialogBuilder
import com.ellenia.direto.widgets.MoneyInput
import com.google.android.material.snackbar.Snackbar
import icepick.State
import java.util.LinkedHashMap

class PaymentMethodsFragment : BasePresenterFragment(), CheckoutDialogMakerInterface {

    /**
     * Color string for the toolbar background, passed to ColorUtil.parseColor in setupViews.
     */
    @State @JvmField var mToolbarColor: String = ""
    @State @JvmField var mVoucherCode: String = ""

    var adapter: PaymentMethodAdapter? = null
    /**
     * Dismissed and set back to null by enableControls and onDestroyView.
     */
    var dialog: Dialog? = null
    /**
     * True while the change input is disabled after the checkbox is checked, and false once it is
     * unchecked.
     */
    var changeInputShown : Boolean = false

    companion object {
        const val DEFAULT_STEP_INDEX = 0
    }

    /**
     * Anchor for CheckoutDialogMakerInterface: the offline payment layout, or null while there is
     * no view.
     */
    override val anchorView: View? get() = findCachedViewById(R.id.offlinePaymentLayout)

    override fun setupViews() {

        (findCachedViewById(R.id.toolbar) as Toolbar).apply {
            setTitle(this@PaymentMethodsFragment.resources.getString(R.string.pay_on_delivery_with))
            setBackgroundColor(ColorUtil.parseColor(mToolbarColor))
            // Makes this toolbar the activity's action bar; the up arrow enabled next leads to the
            // navigation listener, which finishes the activity.
            appCompatActivity.setSupportActionBar(this)
            appCompatActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            setNavigationOnClickListener {
                appCompatActivity.finish()

            }
        }

        (findCachedViewById(R.id.recyclerView) as RecyclerView).apply {
            // The adapter is built with this fragment and the RecyclerView, and it must exist
            // before the next block attaches it.
            this@PaymentMethodsFragment.adapter = PaymentMethodAdapter(this@PaymentMethodsFragment, this)
        }

        (findCachedViewById(R.id.recyclerView) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(appCompatActivity)
            this.adapter = this@PaymentMethodsFragment.adapter
        }

        (findCachedViewById(R.id.finishOrderBtn) as Button).apply {
            text = this@PaymentMethodsFragment.resources.getString(R.string.finish_order)
        }

        (findCachedViewById(R.id.noChangeCheckbox) as CheckBox).apply {
            // When checked, shows the include and change_for views, clears the change input, sends
            // "0.0" to the presenter and disables the input. When unchecked, hides those views,
            // enables the input with a minimum-value hint, and attaches a ChangeInputWatcher so
            // each edit reaches the presenter.
            this.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    findCachedViewById(R.id.include)?.visibility = View.VISIBLE
                    findCachedViewById(R.id.change_for)?.visibility = View.VISIBLE
                    findCachedViewById(R.id.change)?.let {
                        it as MoneyInput
                        it.setText("")
                    }

                    (findCachedViewById(R.id.change) as MoneyInput?).apply {
                        // Sets the presenter's change value to "0.0" while the input is disabled.
                        changeInputShown = true
                        (presenter as PaymentMethodsPresenter).setChangeValue("0.0")
                        this?.isEnabled = false
                    }

                } else {
                    findCachedViewById(R.id.include)?.visibility = View.GONE
                    findCachedViewById(R.id.change_for)?.visibility = View.GONE

                    (findCachedViewById(R.id.change) as MoneyInput?).apply {
                        changeInputShown = false
                        this?.isEnabled = true
                        this?.hint = this@PaymentMethodsFragment.resources.getString(R.string.fill_min_value)
                        this?.addTextChangedListener(ChangeInputWatcher((this@PaymentMethodsFragment)))

                    }
                }
            }
        }


        // The !! throws if the include view is absent; a click sends the change input's current
        // rawText to the presenter.
        findCachedViewById(R.id.include)!!.setOnClickListener {
            (presenter as PaymentMethodsPresenter).setChangeValue((findCachedViewById(R.id.change) as MoneyInput).rawText)
        }

        (findCachedViewById(R.id.finishOrderBtn) as Button).apply {
            // Starts offline validation in the presenter.
            setOnClickListener {
                (presenter as PaymentMethodsPresenter).validateOffline()
            }
        }

        (findCachedViewById(R.id.change) as MoneyInput).apply {
            // Moves the cursor to the end of the text whenever the input gains focus, so typing
            // appends to the amount.
            onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) (view as MoneyInput).setSelection(view.length())
            }
        }
    }

    override fun createPresenter(): BasePresenter = PaymentMethodsPresenter()

    /**
     * Re-enables the list and finish button and dismisses any open dialog, dropping the reference
     * so it is not dismissed again.
     */
    fun enableControls() {
        (findCachedViewById(R.id.recyclerView) as RecyclerView).isEnabled = true
        (findCachedViewById(R.id.finishOrderBtn) as Button).isEnabled = true
        dialog?.let {
            it.dismiss()
            dialog = null
        }
    }

    override fun showOrderError(errorMap: Map<String, CharSequence?>) {
        // Missing keys fall back to generic strings; for example, a map with only "title" shows
        // that title with the generic_error message.
        val title = errorMap["title"] ?: getString(R.string.order_not_finished)
        val message = errorMap["description"] ?: getString(R.string.generic_error)
        // Nothing is shown while the fragment has no context.
        context?.let {
            DialogBuilder(it, false)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok) { dialogInterface, _ -> dialogInterface.dismiss() }
                    .show()
        }
    }

    override fun hideLoading() {
        adapter?.hideLoading()
    }

    override fun openOrderDetails(orderId: Long) {
        context?.let {
            startActivity(IntentsFactory.getOrderForm(it, orderId,
                    AppSettings.instance.appOptions))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 7 is the request code used by showMissingFields; only a RESULT_OK answer reaches the
        // presenter, so a cancelled profile form changes nothing.
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            (presenter as PaymentMethodsPresenter).onActivityResultOk()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated through data binding; only the root is returned, and the binding is not kept.
        val binding = DataBindingUtil.inflate<PaymentMethodsFragmentBinding>(
                inflater, R.layout.payment_methods_fragment, container, false)
        return binding.root
    }


    override fun onDestroyView() {
        // Dismisses the dialog before the view is torn down so it does not outlive the view.
        dialog?.let {
            it.dismiss()
            dialog = null
        }
        super.onDestroyView()
        viewCache.clear()
    }

    override fun showMissingFields(missingFields: List<MissingField>) {
        // The dialog cannot be cancelled by back or an outside touch; Cancel dismisses it, and the
        // other button opens the complete-profile screen for a result with code 7.
        context?.also { ctx ->
            DialogBuilder(ctx, false)
                    .setCancelable(false)
                    .setTitle(R.string.incomplete_profile)
                    .setPositiveButton(R.string.complete_profile) { _, _ ->
                        startActivityForResult(IntentsFactory.getCompleteProfile(ctx, missingFields), 7)
                    }
                    .setNegativeButton(R.string.cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
                    .show()
        }
    }

    override fun showFeeMismatchError(errorMap: Map<String, CharSequence?>) {
        context?.let { ctx ->
            val message = errorMap["description"] ?: getString(R.string.generic_delivery_fee_has_changed_description)
            // Closing the error confirms the new fee with the presenter; a missing description
            // falls back to the generic fee-changed text.
            DialogHelper.showSimpleErrorWithMessage(ctx, message) {
                val presenter = presenter as PaymentMethodsPresenter
                presenter.confirmFeeChange()
            }
        }
    }

    override fun showLoading() {
        // Loading is delegated to the adapter, and nothing happens before setupViews has created
        // it.
        adapter?.showLoading()
    }

    override fun showError(errorMessage: String?) {
        // The cast requires offlinePaymentLayout to be a CoordinatorLayout; the Snackbar gets a
        // NonSwipeAbleSnackBar behavior, and a null message shows empty text.
        Snackbar.make(
                findCachedViewById(R.id.offlinePaymentLayout) as CoordinatorLayout, errorMessage?: "", Snackbar.LENGTH_LONG)
                .apply {
                    setBehavior(NonSwipeAbleSnackBar())
                }
                .show()
    }


    override fun clearViews() {
        // Empties the cache so the next lookups search the view again.
        viewCache.clear()
}
/**
 * Maps resource ids to views already found in the current view hierarchy; onDestroyView empties
 * it.
 */
var viewCache: MutableMap<Int, View> = LinkedHashMap()

/**
 * Keeps each view once it is found; a miss is not cached, so the next call searches again, and the
 * result is null while the fragment has no view.
 */
open fun findCachedViewById(resId: Int): View? {
    var cachedView: View? = viewCache[resId]
    if (cachedView == null) {
        cachedView = view?.findViewById(resId)
        if (cachedView != null) {
            viewCache[resId] = cachedView
        }
    }
    return cachedView
}
}
