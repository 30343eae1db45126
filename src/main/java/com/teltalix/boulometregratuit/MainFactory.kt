/*
 * Hands the ViewModel machinery a MainViewModel built on the given preferences; modelClass is
 * never checked, so only ask it for MainViewModel.
 */
package com.teltalix.boulometregratuit

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes MainViewModel with the preferences it is given.
 */
class MainFactory(private val sharedPreferences: SharedPreferences) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MainViewModel(sharedPreferences) as T
}
