/*
 * Small helpers used across the app: showing or hiding a view with an optional slide animation,
 * opening the Play Store page for a package name held in a string resource, and flipping a Boolean
 * LiveData.
 */
package com.teltalix.boulometregratuit

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.animation.AnimationUtils
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData

fun View.show(animate: Boolean = false) {
    if (animate) {
        this.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in))
        this.visibility = View.VISIBLE
    } else {
        this.visibility = View.VISIBLE
    }
}

fun View.hide(animate: Boolean = false) {
    if (animate) {
        // Visibility is set to GONE right after starting the animation; the parent still draws a
        // child while it animates, so the slide-out is seen.
        this.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out))
        this.visibility = View.GONE
    } else {
        this.visibility = View.GONE
    }
}

fun Context.goToPlayStore(@StringRes packageNameRes: Int) {
    val packageName = this.getString(packageNameRes)
    // Tries the market: scheme first; when no app handles it, the ActivityNotFoundException leads
    // to the web URL instead, and that second startActivity is not guarded.
    try {
        this.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    } catch (anfe: ActivityNotFoundException) {
        this.startActivity(
            Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            )
        )
    }
}

fun MutableLiveData<Boolean>.toggle() {
    // Throws NullPointerException if the LiveData holds no value, so it is only meant for LiveData
    // created with an initial value, such as isFlashActive.
    value = !value!!
}
