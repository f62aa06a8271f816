/*
 * Shows a driver's name, truck plate number, distance badge and status text, taken from a
 * DriverViewModel and a StatusTextProvider. Setting either variable sets its own dirty bit and
 * requests a rebind. executeBindings then takes and clears the flags under the lock and updates
 * only the views that depend on the bits it found. The status text needs both variables: the model
 * supplies the DriverStatus and the provider turns it into a string.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.peldetra.hexalitepa.ui.driverlist.assign.StatusTextProvider;
import com.peldetra.hexalitepa.ui.driverlist.viewmodels.DriverViewModel;

public class DriverInfoBinding extends DriverDetailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Maps four ids to slots 5 to 8 of the nine-entry bindings array. Slots 1 to 4 hold the
        // views whose tags the constructor clears.
        sViewsWithIds.put(2131297165, 5);
        sViewsWithIds.put(2131296830, 6);
        sViewsWithIds.put(2131296836, 7);
        sViewsWithIds.put(2131296827, 8);
    }

    /**
     * Bit 0x1 marks the view model, 0x2 the listener and 0x4 a full invalidate. Starting at -1
     * sets every bit, so the first pass refreshes all views.
     */
    private long mDirtyFlags = -1L;

    /**
     * The root from slot 0, kept only so its tag can be cleared.
     */
    @NonNull
    private final LinearLayout mboundView0;

    public DriverInfoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the root at 0, the four tagged views at 1 to 4 and the four id-mapped views
        // at 5 to 8.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private DriverInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.peldetra.hexalitepa.view.AutofitTextView) bindings[1]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
                , (android.widget.TableLayout) bindings[5]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
        );
        this.badgeEta.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtDriverStatus.setTag(null);
        this.txtName.setTag(null);
        this.txtTruckPlateNo.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only 0x4 is set, but both tests in executeBindings (masks 0x5 and 0x7) include that
            // bit, so every bound view is refreshed.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids 5 and 9 go to setViewModel and setListener; any other id returns false and stores
        // nothing. A value of the wrong type under a matching id throws ClassCastException at the
        // cast.
        if (5 == variableId) {
            setViewModel((com.peldetra.hexalitepa.ui.driverlist.viewmodels.DriverViewModel) variable);
        }
        else if (9 == variableId) {
            setListener((StatusTextProvider) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable DriverViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of property 5 are notified at once, but the views change only in the pass that
        // requestRebind schedules.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setListener(@Nullable StatusTextProvider Listener) {
        this.listener = Listener;
        synchronized (this) {
            // With only bit 0x2 set, a pass passes the 0x7 test but not the 0x5 test. A new
            // listener therefore refreshes txtDriverStatus and leaves the name, plate and badge
            // alone.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock means a setter that runs during this pass marks
            // a new pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelTruckPlateNo = null;
        // Both variables are read into locals once, so the whole pass uses the same pair even if a
        // setter replaces them meanwhile.
        com.peldetra.hexalitepa.ui.driverlist.viewmodels.DriverViewModel viewModel = this.viewModel;
        java.lang.String viewModelDistanceKm = null;
        java.lang.String viewModelName = null;
        java.lang.String badgeEtaAndroidStringDistanceKm = null;
        com.peldetra.hexalitepa.ui.driverlist.assign.StatusTextProvider listener = this.listener;
        java.lang.String listenerGetStatusTextViewModelDriverStatus = null;
        com.peldetra.hexalitepa.api.DriverStatus viewModelDriverStatus = null;

        if ((dirtyFlags & 0x7L) != 0) {
            if ((dirtyFlags & 0x5L) != 0) {
                if (viewModel != null) {
                    // read viewModel.truckPlateNo
                    viewModelTruckPlateNo = viewModel.getTruckPlateNo();
                    // read viewModel.distanceKm
                    viewModelDistanceKm = viewModel.getDistanceKm();
                    // read viewModel.name
                    viewModelName = viewModel.getName();
                }

                // The format string is fetched and filled even when viewModel is null. In that
                // case the distance argument is null, and String.format writes it as the text
                // null.
                badgeEtaAndroidStringDistanceKm = badgeEta.getResources().getString(2131820728);

                badgeEtaAndroidStringDistanceKm = String.format(badgeEtaAndroidStringDistanceKm, viewModelDistanceKm);
            }
            // The status is read on any dirty bit because the status text depends on both the
            // model and the listener.
            if (viewModel != null) {
                // read viewModel.driverStatus
                viewModelDriverStatus = viewModel.getDriverStatus();
            }
            // Without a listener the status text stays null, and txtDriverStatus is set to it.
            // With a listener but no model, getStatusText receives null.
            if (listener != null) {
                // read listener.getStatusText(viewModel.driverStatus)
                listenerGetStatusTextViewModelDriverStatus = listener.getStatusText(viewModelDriverStatus);
            }
        }
        // Name, plate and badge change only when bit 0x1 or 0x4 is set; flags of 0x2 alone skip
        // this block.
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.badgeEta, badgeEtaAndroidStringDistanceKm);
            TextViewBindingAdapter.setText(this.txtName, viewModelName);
            TextViewBindingAdapter.setText(this.txtTruckPlateNo, viewModelTruckPlateNo);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            TextViewBindingAdapter.setText(this.txtDriverStatus, listenerGetStatusTextViewModelDriverStatus);
        }
    }
}
