/*
 * A click listener that asks the location presenter to retry, passing the index it was built with.
 */
package callbacks

import android.view.View
import com.ellenia.direto.presenters.MyLocationPresenter

class PresenterErrorCallback(private val presenter: MyLocationPresenter, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View) = presenter.retry(index)
}
