/*
 * Keeps a presenter alive across configuration changes by storing it in a process-wide map under a
 * key built from a saved instance id and the class name. In onCreate the id is assigned or
 * restored, and the presenter is reused or created. In onViewCreated setupViews runs, the view is
 * attached and initSubject fires. onStop detaches the view and onStart reattaches it, and
 * onDestroy drops the presenter unless the activity is changing configuration. Errors appear as a
 * connection snackbar that collects retry actions, or as a retry snackbar routed through a per-key
 * SnackbarManager.
 */
package com.ellenia.direto.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.collection.ArrayMap
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ellenia.brasaBurger.R
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.interfaces.views.BaseView
import com.ellenia.direto.utils.AppSettings
import com.ellenia.direto.widgets.ConnectionErrorSnackBar
import com.ellenia.direto.widgets.Snackbar
import com.ellenia.direto.widgets.SnackbarContentLayout
import com.ellenia.direto.widgets.SnackbarManager
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.BaseTransientBottomBar.BaseCallback
import icepick.Icepick
import icepick.State
import rx.Subscriber
import rx.subjects.BehaviorSubject

abstract class BasePresenterFragment : Fragment(), BaseView {
    /**
     * Set in onCreate; the presenter property reads it as null until then, so it is safe to query
     * before creation.
     */
    lateinit var mPresenter: BasePresenter

    private var messageReceiver: BroadcastReceiver? = null

    private var connectionErrorSnackBar: ConnectionErrorSnackBar? = null

    @JvmField
    @State
    var mInstanceId: Long = 0


    /**
     * Set in onStop so that onStart can tell a restart from the first start, where onViewCreated
     * does the attaching.
     */
    var wasStopped = false


    open val presenter: BasePresenter?
        get() = if (::mPresenter.isInitialized) mPresenter else null

    /**
     * Id followed by class name. For example, id 3 on AddressSecondStepFragment gives
     * "3com.ellenia.direto.fragments.AddressSecondStepFragment", so fragments of different types
     * never share a key.
     */
    open val instanceKey: String
        get() = "" + mInstanceId + javaClass.name

    val appCompatActivity: AppCompatActivity
        get() = activity as AppCompatActivity

    /**
     * Subclasses return the view that snackbars hang from. With null, showConnectionError falls
     * back to a plain message and showRetrySnackbar shows nothing.
     */
    open val anchorView: View?
        get() = null

    /**
     * Emits true and then completes in onDestroy, so subscribers can end work tied to this
     * fragment.
     */
    val destroySubject = BehaviorSubject.create<Boolean>()

    private val actions = ArrayList<rx.functions.Action1<out Void>>()

    /**
     * Only one connection snackbar is kept per fragment. A later error adds its retry action to
     * the existing snackbar's list and shows it again, so pending retries build up instead of
     * stacking snackbars.
     */
    open fun showConnectionError(throwable: Throwable, retryAction: () -> Unit) {
        val view = anchorView
        if (view != null) {
            var snackBar = connectionErrorSnackBar
            if (snackBar != null) {
                snackBar.retryActions.add(retryAction)
                connectionErrorSnackBar?.show()
            } else {
                snackBar = ConnectionErrorSnackBar(
                        appCompatActivity,
                        view,
                        retryAction
                )
                connectionErrorSnackBar = snackBar
                snackBar.show()
            }
        } else {
            showMessage(getString(R.string.generic_error))
        }
    }


    var initSubject = BehaviorSubject.create<Boolean>()

    /**
     * initSubject is a BehaviorSubject, so the action runs at once if the view was already
     * initialized, and again on every later onViewCreated. Subscribers end when onDestroy
     * completes the subject.
     */
    fun whenInitialized(action: () -> Unit) {
        initSubject.subscribe(object : Subscriber<Boolean>() {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable) {
            }

            override fun onNext(initialized: Boolean) {
                action()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        if (savedInstanceState == null) {
            // A fresh fragment takes the next id before Icepick runs. A restored one keeps the id
            // Icepick reads back.
            mInstanceId = nextInstanceId++
        }
        super.onCreate(savedInstanceState)
        Icepick.restoreInstanceState(this, savedInstanceState)

        // After process death the static counter restarts at 1 while restored ids may be higher.
        // With a restored id of 5, the counter moves to 6 so new fragments never reuse that key.
        if (mInstanceId >= nextInstanceId) {
            nextInstanceId = mInstanceId + 1
        }


        // After a rotation the same id and class give the same key, so the retained presenter is
        // found instead of building a new one.
        mPresenter = presenters[instanceKey] ?: createPresenter()

        presenters[instanceKey] = mPresenter

        // Called on a reused presenter too, with the new saved state and arguments.
        mPresenter.onCreate(savedInstanceState)
        mPresenter.handleArguments(arguments)
    }


    protected abstract fun createPresenter(): BasePresenter

    override fun onDestroy() {
        destroySubject.onNext(true)
        destroySubject.onCompleted()
        // A fresh subject replaces the completed one so that later whenInitialized calls on this
        // instance still subscribe to something live.
        initSubject.onCompleted()
        initSubject = BehaviorSubject.create()
        super.onDestroy()
        // During a configuration change the presenter and its map entry stay for the recreated
        // fragment. Otherwise both are released.
        if (!activity!!.isChangingConfigurations) {
            mPresenter.onDestroy()
            presenters.remove(instanceKey)
        }
    }

    override fun onResume() {
        super.onResume()
        mPresenter.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        mPresenter.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
        // Saves mInstanceId so the recreated fragment rebuilds the same instanceKey.
        Icepick.saveInstanceState(this, outState)
    }


    override fun onStart() {
        super.onStart()
        // On the first start the view is attached in onViewCreated instead; this restores what
        // onStop detached.
        if (wasStopped) {
            mPresenter.attachView(this)
        }
        val filter = IntentFilter()

        filter.addAction("message_received")

        messageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
            }
        }

        // A receiver for "message_received" local broadcasts stays registered only between onStart
        // and onStop.
        LocalBroadcastManager.getInstance(appCompatActivity)
            .registerReceiver(messageReceiver!!, filter)
    }

    override fun onStop() {
        if (messageReceiver != null) {
            LocalBroadcastManager.getInstance(appCompatActivity)
                .unregisterReceiver(messageReceiver!!)
            messageReceiver = null
        }
        mPresenter.detachView()
        wasStopped = true
        super.onStop()
    }

    open fun onBackPressed(): Boolean = false


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()


        // The view is attached only after setupViews, so presenter callbacks find the widgets
        // ready.
        mPresenter.attachView(this)

            initSubject.onNext(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    protected abstract fun setupViews()

    open fun showRetrySnackbar(@StringRes errorMessage: Int, onRetryClick: View.OnClickListener) {
        // With no anchor view no snackbar is shown.
        var view: View = anchorView ?: return
        val key = instanceKey
        val text = view.resources.getText(errorMessage)
        // Walks up to a CoordinatorLayout, the content view, or else the topmost FrameLayout found
        var parentGroup: ViewGroup? = null
        while (true) {
            if (view is CoordinatorLayout) {
                parentGroup = view
                break
            }
            if (view is FrameLayout) {
                if (view.id == android.R.id.content) {
                    parentGroup = view
                    break
                }
                parentGroup = view
            }
            val parent = view.parent
            if (parent is View) {
                view = parent
            } else {
                break
            }
        }
        // Reached only when no CoordinatorLayout or FrameLayout lies on the path from the anchor
        // to the root.
        if (parentGroup == null) {
            throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")
        }
        val content = LayoutInflater.from(parentGroup.context)
                .inflate(R.layout.layout_snackbar_include, parentGroup, false) as SnackbarContentLayout
        // The snackbar carries this fragment's instanceKey, which selects its SnackbarManager
        // below.
        val snackbar = Snackbar(parentGroup, content, content, key)
        (snackbar.view.getChildAt(0) as SnackbarContentLayout).messageView!!.text = text
        // Stays visible until dismissed
        snackbar.duration = BaseTransientBottomBar.LENGTH_INDEFINITE
        val actionText = snackbar.context.getText(R.string.retry)
        val actionView = (snackbar.view.getChildAt(0) as SnackbarContentLayout).actionView!!
        // If the retry string is empty the action button is hidden and its listener cleared.
        if (!TextUtils.isEmpty(actionText)) {
            actionView.visibility = View.VISIBLE
            actionView.text = actionText
            actionView.setOnClickListener {
                onRetryClick.onClick(it)
            }
        } else {
            actionView.visibility = View.GONE
            actionView.setOnClickListener(null)
        }
        val actionColor = AppSettings.instance.primaryColor
        (snackbar.view.getChildAt(0) as SnackbarContentLayout).actionView!!.setTextColor(actionColor)

        // Hands the snackbar to the manager: refreshes it if already current or queued, otherwise queues it
        val manager = SnackbarManager.getInstance(snackbar.key)
        val duration = snackbar.duration
        val callback = snackbar.managerCallback
        synchronized(manager.lock) {
            if (manager.isCurrentSnackbar(callback)) {
                manager.currentSnackbar!!.duration = duration
                manager.handler.removeCallbacksAndMessages(manager.currentSnackbar)
                manager.scheduleTimeout(manager.currentSnackbar!!)
            } else {
                if (manager.isNextSnackbar(callback)) {
                    manager.nextSnackbar!!.duration = duration
                } else {
                    manager.nextSnackbar = SnackbarManager.SnackbarRecord(duration, callback)
                }
                val current = manager.currentSnackbar
                // When nothing is current, or cancelling the current snackbar returns false, the
                // queued record is shown at once; otherwise it waits as the next one.
                if (current == null || !manager.cancelSnackbar(current, BaseCallback.DISMISS_EVENT_CONSECUTIVE)) {
                    manager.currentSnackbar = null
                    manager.showNextSnackbar()
                }
            }
        }
    }

    companion object {
        /**
         * Only onCreate advances it, giving each fresh fragment a distinct id within the process.
         */
        var nextInstanceId: Long = 1
            private set

        /**
         * Lives for the whole process; entries are removed only in onDestroy outside configuration
         * changes.
         */
        private val presenters = ArrayMap<String, BasePresenter>()
    }
}
