/*
 * Fills a driver row with the driver's name, truck plate, a distance badge and a status text.
 * setViewModel and setStatusFormatter each store their value, set their own dirty bit and request
 * a rebind; executeBindings then takes the bits and refreshes only the views that depend on what
 * changed. The status text needs both variables: the view model supplies the DriverStatus and the
 * StatusTextProvider turns it into words, so a change to either one rewords it.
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

import com.peldetra.hexalitepa.BR;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.ui.driverlist.assign.StatusTextProvider;
import com.peldetra.hexalitepa.ui.driverlist.viewmodels.DriverViewModel;

/**
 * Binds a DriverViewModel and the StatusTextProvider that words its status into a driver row. The
 * dirty bits are 0x1 for the view model, 0x2 for the status formatter and 0x4 for a full rebind.
 */
public class DriverItemBinding extends DriverItemBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Views with ids but no expressions take slots 5 to 8; slots 0 to 4 hold the root and the
        // views that carry expressions.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tb_info, 5);
        sViewsWithIds.put(R.id.lblName, 6);
        sViewsWithIds.put(R.id.lblTruckPlateNo, 7);
        sViewsWithIds.put(R.id.lblDriverStatus, 8);
    }

    @NonNull
    private final LinearLayout mboundView0;

    /**
     * Every bit is set at construction; the constructor's invalidateAll then narrows the flags to
     * the full-rebind bit 0x4.
     */
    private long mDirtyFlags = -1L;

    public DriverItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the root, four views with expressions and four views mapped only by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private DriverItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the base constructor's parameter order, not slot order: badgeEta is
        // slot 1, the three bound texts are 2 to 4, tbInfo is 5 and the three labels are 6 to 8.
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
        // Clears the tags that mapBindings read on the root and on each view that takes an
        // expression.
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
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids other than viewModel and statusFormatter return false.
        if (BR.viewModel == variableId) {
            setViewModel((DriverViewModel) variable);
        } else if (BR.statusFormatter == variableId) {
            setStatusFormatter((StatusTextProvider) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable DriverViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setStatusFormatter(@Nullable StatusTextProvider StatusFormatter) {
        this.mStatusFormatter = StatusFormatter;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.statusFormatter);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Read and cleared under the lock, so a setter called during a bind leaves its bit for the
        // next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DriverViewModel viewModel = this.mViewModel;
        StatusTextProvider statusFormatter = this.mStatusFormatter;
        String viewModelName = null;
        String viewModelTruckPlateNo = null;
        String viewModelDistanceKm = null;
        String badgeEtaText = null;
        DriverStatus viewModelDriverStatus = null;
        String statusText = null;

        if ((dirtyFlags & 0x7L) != 0) {
            // The view-model bit and the full-rebind bit refresh name, plate and distance; a new
            // formatter alone only rewords the status.
            if ((dirtyFlags & 0x5L) != 0) {
                if (viewModel != null) {
                    viewModelName = viewModel.getName();
                    viewModelTruckPlateNo = viewModel.getTruckPlateNo();
                    viewModelDistanceKm = viewModel.getDistanceKm();
                }
                // The badge is formatted even when the view model is null, and then the distance
                // argument is null.
                badgeEtaText = badgeEta.getResources().getString(R.string.driver_list_distance_format, viewModelDistanceKm);
            }
            // The status is read on every pass that reaches here, including a pass set off only by
            // a new formatter, because the formatter needs the current status.
            if (viewModel != null) {
                viewModelDriverStatus = viewModel.getDriverStatus();
            }
            // With no formatter the status text stays null and the view is cleared; with no view
            // model the formatter is asked about a null status.
            if (statusFormatter != null) {
                statusText = statusFormatter.getStatusText(viewModelDriverStatus);
            }
        }
        // Setting only the formatter leaves the flags at 0x2, and 0x2 & 0x5 is 0, so name, plate
        // and badge keep their text while only the status line below is rewritten.
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.badgeEta, badgeEtaText);
            TextViewBindingAdapter.setText(this.txtName, viewModelName);
            TextViewBindingAdapter.setText(this.txtTruckPlateNo, viewModelTruckPlateNo);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            TextViewBindingAdapter.setText(this.txtDriverStatus, statusText);
        }
    }
}
