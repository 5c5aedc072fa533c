/*
 * Shows one image full-screen in a zoomable PhotoView on black system bars, loading the URL from
 * the fragment arguments with Glide. setupViews darkens the bars, shows the spinner and starts the
 * load. Both Glide callbacks hide the spinner and call resumePostponedTransition, which gives the
 * image the shared transition name and starts the activity's postponed enter transition on the
 * next frame. Back, the close button and a downward fling all exit through finishWithTransition.
 */
package com.ellenia.direto.fragments

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ellenia.brasaBurger.R
import com.ellenia.direto.base.BasePresenterFragment
import com.ellenia.direto.interfaces.presenters.BasePresenter
import com.ellenia.direto.presenters.PhotoPresenter
import com.ellenia.direto.utils.ImageUrlHandler
import com.ellenia.direto.utils.StatusBarColor
import com.github.chrisbanes.photoview.PhotoView

import icepick.State

import kotlinx.android.synthetic.main.fragment_photo.*

class PhotoFragment : BasePresenterFragment() {
    // Kept across state restore by Icepick; set by showLoading and setupViews, cleared only by
    // hideLoading.
    @JvmField @State var isLoading = true

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_photo, container, false)
    }

    override fun setupViews() {
        activity!!.window.navigationBarColor = ResourcesCompat.getColor(activity!!.resources, R.color.black, appCompatActivity.theme)

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity!!.window.decorView.apply {
                // ANDing with the inverted flag clears only the light-navigation-bar bit and keeps
                // the other UI flags, so the navigation icons draw light on the black bar.
                systemUiVisibility = systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
            }
        }

        StatusBarColor.setColor(appCompatActivity, ContextCompat.getColor(appCompatActivity, R.color.black), false)

        // Throws if the fragment was created without arguments; the value goes through
        // ImageUrlHandler.toUrl before Glide loads it.
        val imageUrl = arguments!!.getString("image_url")
        isLoading = true
        loading.visibility = View.VISIBLE

        Glide.with(this).load(ImageUrlHandler.toUrl(imageUrl)).into(object : SimpleTarget<Drawable>() {
            // On failure a broken-image icon is shown unscaled in the centre, and the transition
            // is still resumed so the enter animation is not left waiting.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                hideLoading()
                imageView.setImageDrawable(AppCompatResources.getDrawable(context!!, R.drawable.ic_broken_image_black_96dp))
                (imageView as PhotoView).scaleType = ImageView.ScaleType.CENTER

                resumePostponedTransition(this@PhotoFragment)
            }

            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                imageView.setImageDrawable(resource)

                if (resource is BitmapDrawable) {
                    // Shrinking to 10x10 without filtering and then centre-cropping it to full
                    // size turns the photo into a coarse backdrop of its own colours.
                    val scaledBitmap = Bitmap.createScaledBitmap(resource.bitmap, 10, 10, false)
                    background.setImageDrawable(BitmapDrawable(resources, scaledBitmap))
                    (background as ImageView).scaleType = ImageView.ScaleType.CENTER_CROP
                } else {
                    // Drawables that are not bitmaps get a black tint on the background instead;
                    // this is skipped if the fragment has no context.
                    context?.let {
                        background.setColorFilter(ContextCompat.getColor(it, R.color.black))
                    }

                }


                hideLoading()
                resumePostponedTransition(this@PhotoFragment)
            }
        })

        imageView.setOnSingleFlingListener { _, _, _, velocityY ->
            if(velocityY >= 1500) {
                finishWithTransition()
                return@setOnSingleFlingListener true
            }
            return@setOnSingleFlingListener false
        }

        close.setOnClickListener {
            finishWithTransition()
        }
    }

    override fun showLoading() {
        isLoading = true
        loading.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        isLoading = false
        loading.visibility = View.GONE
    }

    override fun showError(message: String?) {}

    override fun onBackPressed(): Boolean {
        // Returning true marks the back press as handled here.
        finishWithTransition()
        return true
    }

    fun finishWithTransition() {
        // The name is set here as well so the return animation can still match the image when the
        // user leaves before either Glide callback has run.
        imageView.transitionName = getString(R.string.item_image_transition_name)
        appCompatActivity.supportFinishAfterTransition()
    }

    override fun createPresenter(): BasePresenter {
        return PhotoPresenter()
    }

    companion object {
        fun resumePostponedTransition(fragment: PhotoFragment) {
            fragment.imageView.transitionName = fragment.getString(R.string.item_image_transition_name)
            // The listener removes itself, so it fires once; returning false skips that one frame,
            // and the transition starts from the laid-out image.
            fragment.imageView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    fragment.imageView.viewTreeObserver.removeOnPreDrawListener(this)
                    // Throws if the fragment is detached by the time the frame is drawn.
                    ActivityCompat.startPostponedEnterTransition(fragment.activity!!)
                    return false
                }
            })
        }
    }
}
