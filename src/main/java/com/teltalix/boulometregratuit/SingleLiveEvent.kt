package com.teltalix.boulometregratuit

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A LiveData for one-off commands: each value set is handed to an observer once, so a command is
 * not replayed when the screen observes again.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) {
            // Whichever observer runs first clears the flag, so with several observers only one
            // receives each value.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        }
    }

    override fun setValue(value: T?) {
        // Set before super.setValue, which calls the observers at once.
        pending.set(true)
        super.setValue(value)
    }
}
