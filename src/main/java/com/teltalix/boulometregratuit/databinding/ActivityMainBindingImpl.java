/*
 * Binds the main activity layout to a MainViewModel, keeping button icons, the dot view and click
 * handling in step with it. The constructor maps the inflated views, creates five click callbacks
 * and marks everything dirty. setViewModel and changes to the view model's two LiveData fields set
 * bits in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits,
 * re-subscribes to the LiveData and updates only the views whose bits are set. Button clicks come
 * back through _internalCallbackOnClick with a source id and reach the view model only while one
 * is set.
 */
package com.teltalix.boulometregratuit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.teltalix.boulometregratuit.BR;
import com.teltalix.boulometregratuit.R;

public class ActivityMainBindingImpl extends ActivityMainBinding implements com.teltalix.boulometregratuit.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression land at indices 7 to 11 of the bindings
        // array, which the private constructor then casts.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.camera_view, 7);
        sViewsWithIds.put(R.id.captured_image, 8);
        sViewsWithIds.put(R.id.gyroscop_indicator, 9);
        sViewsWithIds.put(R.id.place_cochonnet_view, 10);
        sViewsWithIds.put(R.id.validate_jack_text, 11);
    }
    @NonNull
    private final android.view.View.OnClickListener mCallback4;
    @NonNull
    private final android.view.View.OnClickListener mCallback2;
    @NonNull
    private final android.view.View.OnClickListener mCallback5;
    @NonNull
    private final android.view.View.OnClickListener mCallback3;
    @NonNull
    private final android.view.View.OnClickListener mCallback1;
    // runtime flag for dirty flags of outdated properties
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the root hierarchy into a 12-slot array: tagged binding views fill slots 0
     * to 6 and the id-only views from sViewsWithIds fill 7 to 11.
     */
    public ActivityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of local observable fields, the LiveData ids 0 and 1 used by
        // onFieldChange. Each array index must match the layout tag or the sViewsWithIds entry, or
        // the cast fails.
        super(bindingComponent, root, 2
            , (io.fotoapparat.view.CameraView) bindings[7]
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.ImageView) bindings[8]
            , (com.teltalix.boulometregratuit.views.DotCustomView) bindings[1]
            , (android.widget.ImageButton) bindings[5]
            , (com.teltalix.boulometregratuit.views.GyroscopIndicator) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.view.View) bindings[10]
            , (android.widget.ImageButton) bindings[6]
            , (com.google.android.material.button.MaterialButton) bindings[2]
            , (com.google.android.material.button.MaterialButton) bindings[3]
            , (android.widget.TextView) bindings[11]
            );
        // The tags mapBindings used to find these views are cleared once the views are held in
        // fields.
        this.cancelPhotoButton.setTag(null);
        this.dotCustomView.setTag(null);
        this.flashButton.setTag(null);
        this.layout.setTag(null);
        this.removeAdsButton.setTag(null);
        this.takePhoto.setTag(null);
        this.validateJackButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new com.teltalix.boulometregratuit.generated.callback.OnClickListener(this, 4);
        // Each callback carries a source id that _internalCallbackOnClick switches on: 1 take
        // photo, 2 validate jack, 3 cancel, 4 flash, 5 remove ads.
        mCallback2 = new com.teltalix.boulometregratuit.generated.callback.OnClickListener(this, 2);
        mCallback5 = new com.teltalix.boulometregratuit.generated.callback.OnClickListener(this, 5);
        mCallback3 = new com.teltalix.boulometregratuit.generated.callback.OnClickListener(this, 3);
        mCallback1 = new com.teltalix.boulometregratuit.generated.callback.OnClickListener(this, 1);
        // This must run after the callbacks exist, because the first pass with bit 0x8 attaches
        // them to the buttons.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 is in both section masks and is the only bit for the listener block, so
                // a full invalidation reruns every part of executeBindings.
                mDirtyFlags = 0x8L;
        }
        // This only schedules executeBindings, so several changes before the next frame collapse
        // into one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit means executeBindings has not yet consumed a change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // viewModel is the only variable here; any other id returns false to show the value was
        // not applied.
        if (BR.viewModel == variableId) {
            setViewModel((com.teltalix.boulometregratuit.MainViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.teltalix.boulometregratuit.MainViewModel ViewModel) {
        // Bit 0x4 is in both masks, so a new view model makes both LiveData sections re-read and
        // re-register.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateLiveDataRegistration: 0 is the flash LiveData and
        // 1 is the step LiveData. Unknown ids return false, so no rebind follows.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsFlashActive((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelDotCustomViewStep((androidx.lifecycle.MutableLiveData<com.teltalix.boulometregratuit.views.DotCustomView.Step>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsFlashActive(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsFlashActive, int fieldId) {
        // Only a whole-value change (BR._all) marks bit 0x1. Returning true asks the base class to
        // schedule a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDotCustomViewStep(androidx.lifecycle.MutableLiveData<com.teltalix.boulometregratuit.views.DotCustomView.Step> ViewModelDotCustomViewStep, int fieldId) {
        // As for flash, but the step LiveData marks bit 0x2.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the same lock means a change that arrives during this pass
        // sets fresh bits for the next pass and is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean viewModelIsFlashActiveGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsFlashActive = null;
        androidx.lifecycle.MutableLiveData<com.teltalix.boulometregratuit.views.DotCustomView.Step> viewModelDotCustomViewStep = null;
        com.teltalix.boulometregratuit.views.DotCustomView.Step viewModelDotCustomViewStepGetValue = null;
        com.teltalix.boulometregratuit.MainViewModel viewModel = mViewModel;
        boolean viewModelIsFlashActiveJavaLangObjectBoolean = false;
        android.graphics.drawable.Drawable flashButtonAndroidDrawableDrawableIcFlashOnFlashButtonContextGetDrawableFlashButtonAndroidDrawableDrawableIcFlashOff = null;

        // 0xd is 0x1 (flash value), 0x4 (view model) and 0x8 (full). For example, when only the
        // step changed (0x2) this block is skipped.
        if ((dirtyFlags & 0xdL) != 0) {

                if (viewModel != null) {
                    // read ViewModel.isFlashActive
                    viewModelIsFlashActive = viewModel.isFlashActive();
                }
                // With a null LiveData this replaces any earlier observation. Otherwise, later
                // value changes reach onFieldChange with id 0.
                updateLiveDataRegistration(0, viewModelIsFlashActive);

            if (viewModelIsFlashActive != null) {
                // read ViewModel.isFlashActive.getValue()
                viewModelIsFlashActiveGetValue = viewModelIsFlashActive.getValue();
            }

            // safeUnbox maps null to false, so a missing view model, a missing LiveData or an
            // unset value all show the flash-off icon.
            viewModelIsFlashActiveJavaLangObjectBoolean = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsFlashActiveGetValue);
            if((dirtyFlags & 0xdL) != 0) {
                if(viewModelIsFlashActiveJavaLangObjectBoolean) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


            // read ViewModel.isFlashActive.getValue() ? @drawable/ic_flash_on : @drawable/ic_flash_off
            flashButtonAndroidDrawableDrawableIcFlashOnFlashButtonContextGetDrawableFlashButtonAndroidDrawableDrawableIcFlashOff = viewModelIsFlashActiveJavaLangObjectBoolean ? androidx.appcompat.content.res.AppCompatResources.getDrawable(flashButton.getContext(), R.drawable.ic_flash_on) : androidx.appcompat.content.res.AppCompatResources.getDrawable(flashButton.getContext(), R.drawable.ic_flash_off);
        }
        // 0xe is 0x2 (step value), 0x4 and 0x8, mirroring the flash mask.
        if ((dirtyFlags & 0xeL) != 0) {



                if (viewModel != null) {
                    // read ViewModel.dotCustomViewStep
                    viewModelDotCustomViewStep = viewModel.getDotCustomViewStep();
                }
                // The observer is registered under id 1, which onFieldChange routes to the step
                // handler.
                updateLiveDataRegistration(1, viewModelDotCustomViewStep);


                // The step stays null when there is no view model or no LiveData, and that null is
                // still passed on below.
                if (viewModelDotCustomViewStep != null) {
                    // read ViewModel.dotCustomViewStep.getValue()
                    viewModelDotCustomViewStepGetValue = viewModelDotCustomViewStep.getValue();
                }
        }
        // Listeners are attached only on a full invalidation. Swapping the view model needs no
        // reattach because the callbacks read mViewModel at click time.
        if ((dirtyFlags & 0x8L) != 0) {

            this.cancelPhotoButton.setOnClickListener(mCallback3);
            this.flashButton.setOnClickListener(mCallback4);
            this.removeAdsButton.setOnClickListener(mCallback5);
            this.takePhoto.setOnClickListener(mCallback1);
            this.validateJackButton.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // The binding adapter receives the current step, or null when it was not read above.
            com.teltalix.boulometregratuit.BindingAdapterKt.setDotCustomViewStep(this.dotCustomView, viewModelDotCustomViewStepGetValue);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // View writes happen after all reads, so each view is set at most once per pass.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.flashButton, flashButtonAndroidDrawableDrawableIcFlashOnFlashButtonContextGetDrawableFlashButtonAndroidDrawableDrawableIcFlashOff);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.teltalix.boulometregratuit.MainViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // A source id with no case is ignored, and a null view model makes every click a no-op.
        switch(sourceId) {
            case 1: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onClickTakePhoto();
                }
                break;
            }
            case 2: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onClickNextStep();
                }
                break;
            }
            case 3: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onClickCancel();
                }
                break;
            }
            case 4: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onClickFlash();
                }
                break;
            }
            case 5: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onClickNoAds();
                }
                break;
            }
        }
    }
}
