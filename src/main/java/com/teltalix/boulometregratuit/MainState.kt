/*
 * One-shot commands that MainViewModel sends to the screen through its dispatch event.
 */
package com.teltalix.boulometregratuit

sealed class MainState {
    class UpdateConstraints(val stepEnum: StepEnum): MainState()
    object TakePhoto: MainState()
    object NoAdsDialog: MainState()
    object RateAppDialog: MainState()
}
