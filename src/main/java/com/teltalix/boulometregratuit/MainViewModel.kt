/*
 * Drives a step-by-step measuring screen. The current StepEnum lives in a private LiveData, and
 * each change is announced to the view as an UpdateConstraints command on dispatch, next to the
 * one-off TakePhoto, NoAdsDialog and RateAppDialog commands. Gyroscope circle events come in
 * through a debounced subject and only switch between START and TAKE_PHOTO. Button callbacks move
 * the flow through PLACE_DOT and GROW_CIRCLE and back to START. A launch counter in
 * SharedPreferences decides, at creation, whether to ask for a rating.
 */
package com.teltalix.boulometregratuit

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.teltalix.boulometregratuit.views.DotCustomView.Step
import com.teltalix.boulometregratuit.views.GyroscopIndicator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Launch count from which the rate prompt is dispatched; because the check uses >=, every later
 * launch prompts as well.
 */
const val LAUNCHES_UNTIL_PROMPT = 3

class MainViewModel(sharedPreferences: SharedPreferences) : ViewModel(), GyroscopIndicator.Listener {

    private val step = MutableLiveData<StepEnum>(StepEnum.START)
    val isFlashActive = MutableLiveData(false)
    val dispatch = SingleLiveEvent<MainState>()
    val dotCustomViewStep = MutableLiveData(Step.STEP_PLACE_JACK)
    private val stepEnumPublishSubject = PublishSubject.create<StepEnum>()
    private val compositeDisposable = CompositeDisposable()

    init {
        // A sensor state must hold for 300 ms to count: inside at 0 ms and outside at 100 ms
        // yields only START, at 400 ms. Sensor input is ignored once the step is past TAKE_PHOTO,
        // and values equal to the current step are dropped. Results come back on the main thread
        // because LiveData.value may only be set there.
        stepEnumPublishSubject.debounce(300L, TimeUnit.MILLISECONDS)
                .filter { step.value!!.ordinal <= StepEnum.TAKE_PHOTO.ordinal }
                .filter { it != step.value }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { se ->
                    step.value = se
                    dispatch.value = MainState.UpdateConstraints(step.value!!)
                }.addTo(compositeDisposable)

        // Counts launches and shows the RateAppDialog once LAUNCHES_UNTIL_PROMPT is reached, unless the user opted out
        if (!sharedPreferences.getBoolean("dontshowagain", false)) {
            val editor = sharedPreferences.edit()
            // The count is only read and incremented while the opt-out flag is false, so it stops
            // growing once the user opts out.
            val launchCount = sharedPreferences.getInt("launch_count", 0) + 1
            editor.putInt("launch_count", launchCount)
            editor.apply()
            if (launchCount >= LAUNCHES_UNTIL_PROMPT) dispatch.value = MainState.RateAppDialog
        }
    }

    /**
     * Sets PLACE_DOT directly; from then on the debounced sensor path ignores input, since
     * PLACE_DOT comes after TAKE_PHOTO.
     */
    fun photoTaken() {
        step.value = StepEnum.PLACE_DOT
        dispatch.value = MainState.UpdateConstraints(step.value!!)
    }

    fun onClickTakePhoto() {
        dispatch.value = MainState.TakePhoto
    }

    /**
     * PLACE_DOT advances to GROW_CIRCLE; GROW_CIRCLE returns to START and resets the dot view to
     * the jack step; all other steps ignore the click.
     */
    fun onClickNextStep() {
        when (step.value) {
            StepEnum.PLACE_DOT -> {
                dotCustomViewStep.value = Step.STEP_GROW_CIRCLE
                step.value = StepEnum.GROW_CIRCLE
                dispatch.value = MainState.UpdateConstraints(step.value!!)
            }
            StepEnum.GROW_CIRCLE -> {
                dotCustomViewStep.value = Step.STEP_PLACE_JACK
                step.value = StepEnum.START
                dispatch.value = MainState.UpdateConstraints(step.value!!)
            }
            StepEnum.START, StepEnum.TAKE_PHOTO, null -> Unit
        }
    }

    fun onClickFlash() {
        isFlashActive.toggle()
    }

    fun onClickCancel() {
        step.value = StepEnum.START
        dispatch.value = MainState.UpdateConstraints(step.value!!)
    }

    fun onClickNoAds() {
        dispatch.value = MainState.NoAdsDialog
    }

    /**
     * Only real transitions are forwarded: inside maps to TAKE_PHOTO and outside maps to START.
     */
    override fun onCircleChanged(isInside: Boolean, valueHasChanged: Boolean) {
        if (valueHasChanged) {
            stepEnumPublishSubject.onNext(if (isInside) StepEnum.TAKE_PHOTO else StepEnum.START)
        }
    }

    /**
     * Disposes the sensor subscription so that the subject no longer updates this cleared view
     * model.
     */
    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}
