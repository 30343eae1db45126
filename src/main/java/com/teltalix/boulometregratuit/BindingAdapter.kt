/*
 * Lets layouts bind a dotStep attribute, passing each new value on to DotCustomView.setActualStep.
 */
package com.teltalix.boulometregratuit

import androidx.databinding.BindingAdapter
import com.teltalix.boulometregratuit.views.DotCustomView

@BindingAdapter("dotStep")
fun setDotCustomViewStep(view: DotCustomView, step: DotCustomView.Step) {
    view.setActualStep(step)
}
