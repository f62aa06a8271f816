/*
 * Fills one case monitor item from a MonitorCaseViewModel: case number, category, status, driver,
 * fault type, service name, times, an ETA badge and whether the scheduled-time row is visible.
 * setViewModel stores the model and sets dirty bit 0x1, and invalidateAll sets 0x2. When either
 * bit is set, executeBindings reads every value, derives the display strings and writes all the
 * views in one step. Bits 0x4 to 0x20 are set during the pass to record which branch each
 * condition took; only 0x4 is read back, to decide whether to fetch the fallback service name.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.Driver;
import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.FaultTypeActualViewModel;
import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.MonitorCaseViewModel;
import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.Service;

public class MonitorCaseBindingImpl extends CaseMonitorItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // These ids fill slots 11 through 19, which the constructor casts for the base class;
        // slots 0 to 10 are the root, the table row and the other text views.
        sViewsWithIds.put(2131297052, 11);
        sViewsWithIds.put(2131297296, 12);
        sViewsWithIds.put(2131296828, 13);
        sViewsWithIds.put(2131297324, 14);
        sViewsWithIds.put(2131296829, 15);
        sViewsWithIds.put(2131296836, 16);
        sViewsWithIds.put(2131297326, 17);
        sViewsWithIds.put(2131297318, 18);
        sViewsWithIds.put(2131297273, 19);
    }

    private long mDirtyFlags = -1L;
    private final LinearLayout mboundView0;
    private final TableRow mboundView8;

    public MonitorCaseBindingImpl(DataBindingComponent bindingComponent, View
            root) {
        // 20 slots, indexes 0 through 19.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    private MonitorCaseBindingImpl(DataBindingComponent bindingComponent, View root, java.lang.Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
                , (androidx.cardview.widget.CardView) bindings[11]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[19]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[18]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
        );
        // Besides the root, only the views this class writes to have their tags cleared; the rest
        // are only exposed through the base class.
        this.badgeEta.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView8 = (android.widget.TableRow) bindings[8];
        this.mboundView8.setTag(null);
        this.tvCaseCategoryValue.setTag(null);
        this.tvCaseStatus.setTag(null);
        this.tvDriverName.setTag(null);
        this.tvExcaseNo.setTag(null);
        this.tvFault.setTag(null);
        this.tvScheduledTimeValue.setTag(null);
        this.tvService.setTag(null);
        this.txtTime.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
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
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 6 is the only variable accepted; any other id returns false.
        if (6 == variableId) {
            setViewModel((MonitorCaseViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(MonitorCaseViewModel ViewModel) {
        // The model is not registered for change events, so the item refreshes only when
        // setViewModel or invalidateAll is called again.
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MonitorCaseViewModel viewModel = this.viewModel;
        boolean hasServiceName = false;
        String viewModelExCaseNumber;
        int scheduleTimeVisibility;
        String etaText;
        String viewModelFaultTypeName;
        String viewModelServiceStatus;
        String serviceName;
        String viewModelDriverName;
        String viewModelScheduleTimeText;
        String viewModelTimeText;
        String viewModelCaseCategory;

        // Bit 0x1 or 0x2 means recompute everything from the current model; with neither bit set,
        // the else branch leaves the values null or 0 and nothing is written.
        if ((dirtyFlags & 0x3L) != 0) {
            boolean hasScheduleTime;
            FaultTypeActualViewModel viewModelFaultType;
            String viewModelEtaMinutes;
            Service viewModelService;
            Driver viewModelDriver;
            String viewModelEtaHours;
            // A null model acts as an empty one: every getter result becomes null and
            // hasScheduleTime becomes false.
            if (viewModel != null) {
                viewModelExCaseNumber = viewModel.getExCaseNumber();
                hasScheduleTime = viewModel.hasScheduleTime();
                viewModelFaultType = viewModel.getFaultTypeActual();
                viewModelEtaMinutes = viewModel.getEtaMinutes();
                viewModelScheduleTimeText = viewModel.getScheduleTimeText();
                viewModelService = viewModel.getService();
                viewModelDriver = viewModel.getDriver();
                viewModelEtaHours = viewModel.getEtaHours();
                viewModelTimeText = viewModel.getTimeText();
                viewModelCaseCategory = viewModel.getCaseCategory();
            } else {
                viewModelExCaseNumber = null;
                hasScheduleTime = false;
                viewModelFaultType = null;
                viewModelEtaMinutes = null;
                viewModelScheduleTimeText = null;
                viewModelService = null;
                viewModelDriver = null;
                viewModelEtaHours = null;
                viewModelTimeText = null;
                viewModelCaseCategory = null;
            }

            if ((dirtyFlags & 0x3L) != 0) {
                if (hasScheduleTime) {
                    // Records the schedule-time branch; 0x10 and 0x20 are not read later in this
                    // method.
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            // Example: hasScheduleTime true gives View.VISIBLE for the table row and false gives
            // View.GONE, so a null model also hides the row.
            scheduleTimeVisibility = hasScheduleTime ? View.VISIBLE : View.GONE;

            // The ETA text is a format resource, looked up through badgeEta's Resources, filled
            // with another resource string and then the hours and minutes strings exactly as the
            // model returns them.
            etaText = badgeEta.getResources().getString(2131820755,
                    badgeEta.getResources().getString(2131821092), viewModelEtaHours, viewModelEtaMinutes);

            // Nested values are read only when their container is non-null, so a missing fault
            // type, service or driver clears its view instead of throwing.
            viewModelFaultTypeName = viewModelFaultType != null ? viewModelFaultType.getName() : null;

            if (viewModelService != null) {
                viewModelServiceStatus = viewModelService.getStatus();
                serviceName = viewModelService.getName();
            } else {
                viewModelServiceStatus = null;
                serviceName = null;
            }

            if (viewModelDriver != null) {
                viewModelDriverName = viewModelDriver.getName();
            } else {
                viewModelDriverName = null;
            }

            // hasServiceName is true only when the Service object has a non-null name; an empty
            // string still counts as a name.
            if (serviceName != null) {
                hasServiceName = true;
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (hasServiceName) {
                    // 0x8 marks that the service's own name is used; 0x4 marks the fallback, which
                    // the next statement reads.
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
            }
        } else {
            scheduleTimeVisibility = 0;
            etaText = null;
            viewModelDriverName = null;
            viewModelFaultTypeName = null;
            viewModelServiceStatus = null;
            viewModelExCaseNumber = null;
            serviceName = null;
            viewModelScheduleTimeText = null;
            viewModelTimeText = null;
            viewModelCaseCategory = null;
        }

        // Example: if the service or its name is null, 0x4 is set and the model's getServiceName()
        // is called; if the service has a name, 0x8 is set instead and that getter is skipped.
        String viewModelServiceName = (dirtyFlags & 0x4L) != 0 && viewModel != null ? viewModel.getServiceName() : null;
        if ((dirtyFlags & 0x3L) != 0) {
            // fall back to the view model's service name when the service has none
            if (!hasServiceName) {
                serviceName = viewModelServiceName;
            }
        } else {
            // With neither 0x1 nor 0x2 dirty, nothing is written, so this null is never displayed.
            serviceName = null;
        }

        // All ten writes happen together, so any model update rewrites the whole item, including
        // the table row's visibility.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.badgeEta, etaText);
            this.mboundView8.setVisibility(scheduleTimeVisibility);
            TextViewBindingAdapter.setText(this.tvCaseCategoryValue, viewModelCaseCategory);
            TextViewBindingAdapter.setText(this.tvCaseStatus, viewModelServiceStatus);
            TextViewBindingAdapter.setText(this.tvDriverName, viewModelDriverName);
            TextViewBindingAdapter.setText(this.tvExcaseNo, viewModelExCaseNumber);
            TextViewBindingAdapter.setText(this.tvFault, viewModelFaultTypeName);
            TextViewBindingAdapter.setText(this.tvScheduledTimeValue, viewModelScheduleTimeText);
            TextViewBindingAdapter.setText(this.tvService, serviceName);
            TextViewBindingAdapter.setText(this.txtTime, viewModelTimeText);
        }
    }

}
