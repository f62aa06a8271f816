/*
 * Binds the home screen layout to a HomeContentFragment handler, so that three image views forward
 * their clicks to its service center, contact and profile methods. The constructor maps the
 * inflated views into a nine-slot array, keeps the root and three images, and marks everything
 * dirty. setHandler sets bit 0x1 and requests a rebind. executeBindings then reads and clears the
 * dirty bits under the object's lock and reattaches the listeners. mDirtyFlags is the state shared
 * between setters and the binding pass.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.baseui.HomeContentFragment;

public class HomeScreenBindingImpl extends HomeScreenBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Keys are view ids and values are slots in the bindings array; slots 4 to 8 are cast to
        // the base class's named views, and slots 0 to 3 hold the root and the three image views.
        sViewsWithIds.put(2131296790, 4);
        sViewsWithIds.put(2131296756, 5);
        sViewsWithIds.put(2131296755, 6);
        sViewsWithIds.put(2131296754, 7);
        sViewsWithIds.put(2131296369, 8);
    }

    private final LinearLayout mboundView0;
    private final ImageView mboundView1;
    private final ImageView mboundView2;
    private final ImageView mboundView3;
    /**
     * Each listener is created once, on the first pass with a non-null handler, and reused
     * afterwards; later passes only swap its target handler.
     */
    private ContactClickListener mHandlersOpenContactAndroidViewViewOnClickListener;
    private ProfileClickListener mHandlersOpenProfileAndroidViewViewOnClickListener;
    private ServiceClickListener mHandlersOpenServiceAndroidViewViewOnClickListener;
    /**
     * Starting at -1 (all bits set) makes the binding count as pending before invalidateAll
     * narrows it to 0x2; bit 0x1 means the handler changed.
     */
    private long mDirtyFlags = -1L;

    public HomeScreenBindingImpl(DataBindingComponent bindingComponent, View
            root) {
        // The 9 is the total slot count and matches indexes 0 through 8 used by the private
        // constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private HomeScreenBindingImpl(DataBindingComponent bindingComponent, View root, java.lang.Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.LinearLayout) bindings[8]
                , (android.widget.Switch) bindings[7]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[5]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
        );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // This guarantees that the first pass sees 0x2, so the listener step runs even if
        // setHandler is never called, leaving the images with null listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, dropping a pending 0x1; 0x2 alone still passes the 0x3
            // mask in executeBindings.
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
        // Any id other than 4 returns false, which tells the caller the value was not applied.
        if (4 == variableId) {
            setHandler((com.peldetra.hexalitepa.baseui.HomeContentFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setHandler(HomeContentFragment Handler) {
        this.handler = Handler;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static class ServiceClickListener implements android.view.View.OnClickListener {
        private HomeContentFragment value;

        public ServiceClickListener setValue(HomeContentFragment value) {
            this.value = value;
            // Returning null for a null handler makes the view's listener cleared instead of set
            // to a listener with no target.
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // The listener is only installed after setValue received a non-null handler, so value
            // is set here.
            this.value.onServiceCenterClicked(arg0);
        }
    }

    public static class ContactClickListener implements android.view.View.OnClickListener {
        private HomeContentFragment value;

        public ContactClickListener setValue(HomeContentFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onContactClicked(arg0);
        }
    }

    public static class ProfileClickListener implements android.view.View.OnClickListener {
        private HomeContentFragment value;

        public ProfileClickListener setValue(HomeContentFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.value.onProfileClicked(arg0);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking the snapshot and resetting it under the lock means a setHandler that arrives
            // during this pass sets a fresh bit and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        HomeContentFragment handler = this.handler;
        HomeScreenBindingImpl.ServiceClickListener serviceClickListener = null;
        HomeScreenBindingImpl.ProfileClickListener profileClickListener;
        HomeScreenBindingImpl.ContactClickListener contactClickListener;

        // Example: after setHandler(fragment), dirtyFlags is 0x1; 0x1 & 0x3 is nonzero, so with a
        // non-null handler each listener is fetched or created and pointed at the fragment.
        if ((dirtyFlags & 0x3L) != 0 && handler != null) {
            HomeScreenBindingImpl.ContactClickListener HandlersOpenContactAndroidViewViewOnClickListenerValue = mHandlersOpenContactAndroidViewViewOnClickListener;
            if (HandlersOpenContactAndroidViewViewOnClickListenerValue == null) {
                HandlersOpenContactAndroidViewViewOnClickListenerValue = new HomeScreenBindingImpl.ContactClickListener();
                this.mHandlersOpenContactAndroidViewViewOnClickListener = HandlersOpenContactAndroidViewViewOnClickListenerValue;
            }
            contactClickListener = HandlersOpenContactAndroidViewViewOnClickListenerValue.setValue(handler);

            HomeScreenBindingImpl.ProfileClickListener HandlersOpenProfileAndroidViewViewOnClickListenerValue = mHandlersOpenProfileAndroidViewViewOnClickListener;
            if (HandlersOpenProfileAndroidViewViewOnClickListenerValue == null) {
                HandlersOpenProfileAndroidViewViewOnClickListenerValue = new HomeScreenBindingImpl.ProfileClickListener();
                this.mHandlersOpenProfileAndroidViewViewOnClickListener = HandlersOpenProfileAndroidViewViewOnClickListenerValue;
            }
            profileClickListener = HandlersOpenProfileAndroidViewViewOnClickListenerValue.setValue(handler);

            HomeScreenBindingImpl.ServiceClickListener HandlersOpenServiceAndroidViewViewOnClickListenerValue = mHandlersOpenServiceAndroidViewViewOnClickListener;
            if (HandlersOpenServiceAndroidViewViewOnClickListenerValue == null) {
                HandlersOpenServiceAndroidViewViewOnClickListenerValue = new HomeScreenBindingImpl.ServiceClickListener();
                this.mHandlersOpenServiceAndroidViewViewOnClickListener = HandlersOpenServiceAndroidViewViewOnClickListenerValue;
            }
            serviceClickListener = HandlersOpenServiceAndroidViewViewOnClickListenerValue.setValue(handler);
        } else {
            contactClickListener = null;
            profileClickListener = null;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Image 1 goes to the service center, image 2 to contacts and image 3 to the profile;
            // each passes the clicked view to the handler.
            this.mboundView1.setOnClickListener(serviceClickListener);
            this.mboundView2.setOnClickListener(contactClickListener);
            this.mboundView3.setOnClickListener(profileClickListener);
        }
    }
}
