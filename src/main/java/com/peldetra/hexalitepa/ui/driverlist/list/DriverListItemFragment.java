/*
 * Lists drivers for one case and runs the assign or reassign flow for the driver tapped.
 * onCreateView reads the case id, case status and reassign flag from the arguments, builds
 * DriverListPresenterImpl around a shared driverList, and only attaches the adapter and loads
 * drivers for a positive case id. A tap goes through mListener: outside reassign mode it is
 * refused unless the stored status matches an allowed value; in reassign mode the presenter checks
 * the driver's service type, and the answer comes back through handleAssignResult. Confirmation
 * dialogs end in presenter assignDriver or reassignDriver calls. The presenter reports back
 * through the DriverListView methods, and the host must implement DriverListListener to receive
 * the driver list.
 */
package com.peldetra.hexalitepa.ui.driverlist.list;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.databinding.DriverListBinding;
import com.peldetra.hexalitepa.constants.CaseStatusCode;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationActivityNew;
import com.peldetra.hexalitepa.ui.caseDetail.detail.viewmodels.CaseDetailViewModel;
import com.peldetra.hexalitepa.ui.centerservice.cases.CaseDetailService;
import com.peldetra.hexalitepa.ui.centerservice.dispatcher.DispatchStatus;
import com.peldetra.hexalitepa.ui.driverlist.DriverService;
import com.peldetra.hexalitepa.ui.driverlist.SpacesItemDecoration;
import com.peldetra.hexalitepa.ui.driverlist.viewmodels.DriverViewModel;
import com.peldetra.hexalitepa.util.AlertDialogHelper;
import com.peldetra.hexalitepa.util.DialogHelper;
import com.peldetra.hexalitepa.util.SessionHelper;
import com.peldetra.hexalitepa.api.ServiceLocator;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;

import java.util.ArrayList;
import java.util.List;

public class DriverListItemFragment extends Fragment implements DriverListView {

    public static final String KEY_CASE_ID = "KEY_CASE_ID";
    public static final String KEY_ASSIGNED_DRIVER_ID = "KEY_ASSIGNED_DRIVER_ID";
    public static final String KEY_CASE_STATUS = "KEY_CASE_STATUS";
    /**
     * Argument key for the reassign flag; its string value differs from the constant's name, so
     * read and write it only through this constant.
     */
    public static final String KEY_REASSIGN = "DriverListItemFragment";
    /**
     * Case id from the arguments; it is 0 when the argument is absent, in which case no adapter is
     * attached and no initial load runs.
     */
    public int mCaseId;
    private boolean mReAssign;
    private DriverListBinding mFragmentDriverList;
    private ProgressDialog mDialog;
    private List<DriverViewModel> driverList;
    private DriverListPresenter mPresenter;
    private DriverListItemRecyclerViewAdapter mDriverListItemRecyclerViewAdapter;
    private CaseDetailService mCaseListService;
    private DriverListListener mInterActionWithActivity;
    private AlertDialog mDialogAssignedCaseSuccess;
    /**
     * Static, so it is shared by all instances; setCaseStatus ignores null, so a null status keeps
     * whatever an earlier instance stored. It must hold a value before a non-reassign tap, because
     * the click handler reads it without a null check.
     */
    private static StringBuilder caseStatusStringBuilder;

    private DriverClickListener mListener = new DriverClickListener() {
        @Override
        public void onDriverClicked(DriverViewModel item) {
            // Case-insensitive match of the status against the toString of DispatchStatus.ACCEPTED
            // and REJECTED_BY_DRIVER, "Driver Timeout", "Rejected by driver" and three further
            // literal strings. E.g. status "Driver Timeout" outside reassign mode reaches
            // confirmAssign, any unmatched status shows cant_assign_now, and reassign mode skips
            // the check entirely.
            if (!mReAssign && !caseStatusStringBuilder.toString().toLowerCase().equals(DispatchStatus.ACCEPTED.toString().toLowerCase()) && !caseStatusStringBuilder.toString().toLowerCase().equals("Driver Timeout".toLowerCase())
                    && !caseStatusStringBuilder.toString().toLowerCase().equals(DispatchStatus.REJECTED_BY_DRIVER.toString().toLowerCase()) && !caseStatusStringBuilder.toString().toLowerCase().equals("Rejected by driver".toLowerCase())
                    && !caseStatusStringBuilder.toString().toLowerCase().equals("\u63a5\u53d7\u4efb\u52a1") && !caseStatusStringBuilder.toString().toLowerCase().equals("\u6280\u5e08\u8d85\u65f6")
                    && !caseStatusStringBuilder.toString().toLowerCase().equals("\u6280\u5e08\u62d2\u7edd")) {

                AlertDialogHelper.show(getActivity(), getString(R.string.cant_assign_now), null);
            } else if (mReAssign) {
                mPresenter.checkDriverServiceType(SessionHelper.getToken(getActivity()), mCaseId, item);
            } else {
                confirmAssign(item);
            }
        }
    };

    @Override
    public void showSessionExpired() {
        // The dialog's button marks the session expired, closes the dialog and finishes the host
        // activity.
        DialogHelper.showSessionExpiredDialog(getActivity(), view -> {
            SessionHelper.setSessionExpired(getActivity(), true);
            DialogHelper.dismiss();
            getActivity().finish();
        });
    }

    @Override
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void showProgress() {
        // The first call creates and shows the dialog; later calls dismiss the existing one and
        // show it again, so one dialog instance is reused.
        if (mDialog == null) {
            mDialog = ProgressDialog.show(getActivity(), "", getString(R.string.txt_waiting));
        } else {
            mDialog.dismiss();
        }
        mDialog.show();
    }

    @Override
    public void dismissSuccessDialog() {
        if (mDialogAssignedCaseSuccess != null) {
            mDialogAssignedCaseSuccess.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement DriverListListener; otherwise attaching fails with a
        // ClassCastException.
        try {
            mInterActionWithActivity = (DriverListListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mFragmentDriverList = DataBindingUtil.inflate(inflater, R.layout.driver_list, container, false);
        View view = mFragmentDriverList.getRoot();
        // Requires the arguments set by newInstance; an instance built with the plain constructor
        // has none.
        mCaseId = getArguments().getInt(KEY_CASE_ID);
        // Stores the status statically for the click handler above.
        setCaseStatus(getArguments().getString(KEY_CASE_STATUS));
        mReAssign = getArguments().getBoolean(KEY_REASSIGN);
        // Set the adapter
        Context context = view.getContext();
        mFragmentDriverList.list.setLayoutManager(new LinearLayoutManager(context));
        driverList = new ArrayList<>();
        DriverService driverService = ServiceLocator.createService(DriverService.class);
        mPresenter = new DriverListPresenterImpl(this, driverList, driverService);
        // With a non-positive id the list stays empty and no adapter is set, although
        // swipe-to-refresh below still calls loadDrivers with that id.
        if (mCaseId > 0) {
            mDriverListItemRecyclerViewAdapter = new DriverListItemRecyclerViewAdapter(driverList, mListener);
            mFragmentDriverList.list.setAdapter(mDriverListItemRecyclerViewAdapter);
            mPresenter.loadDrivers(mCaseId, SessionHelper.getToken(getActivity()));

        }
        int spaceCase = getActivity().getResources().getDimensionPixelOffset(
                R.dimen.driver_list_item_divider_height);
        int spaceAddress = getActivity().getResources().getDimensionPixelOffset(
                R.dimen.driver_list_item_space_value);
        // Item spacing is the divider height plus twice the space value, e.g. a 2px divider and
        // 8px space give 18px.
        mFragmentDriverList.list.addItemDecoration(new SpacesItemDecoration(spaceCase + (2*spaceAddress)));
        mFragmentDriverList.swipeRefresh.setOnRefreshListener(() -> mPresenter.loadDrivers(mCaseId, SessionHelper.getToken(getActivity())));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the click listener reference and closes the presenter once the view is gone.
        mListener = null;
        mPresenter.close();
    }

    @Override
    public void refreshDriverList() {
        // Redraws the rows and hands the host the same list instance the presenter and adapter
        // share.
        mDriverListItemRecyclerViewAdapter.notifyDataSetChanged();
        mInterActionWithActivity.onDriversChanged(driverList);
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment DriverListItemFragment.
     */
    public static DriverListItemFragment newInstance(int mCaseId, String mAssignedDriverId, boolean reAssignDriver) {
        DriverListItemFragment fragment = new DriverListItemFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_CASE_ID, mCaseId);
        // The second parameter is stored under KEY_CASE_STATUS and read back as the case status,
        // not as a driver id.
        args.putString(KEY_CASE_STATUS, mAssignedDriverId);
        args.putBoolean(KEY_REASSIGN, reAssignDriver);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showAssignSuccess(final DriverViewModel driverViewModel) {
        // The dialog's button reports RESULT_OK and finishes the host.
        showCustomDialog(getActivity(), driverViewModel.getName(), driverViewModel.getContactNumber(), view -> {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        });
    }

    /**
     * Null is ignored, leaving any earlier status in place.
     */
    public static void setCaseStatus(String statusBuilder) {
        if (statusBuilder != null)
            caseStatusStringBuilder = new StringBuilder(statusBuilder);
    }

    @Override
    public void showLoading() {
        mFragmentDriverList.swipeRefresh.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        mFragmentDriverList.swipeRefresh.setRefreshing(false);
    }

    public void confirmAssign(final DriverViewModel driver) {
        // Only acts while attached; confirming dismisses the dialog and calls reassignDriver or
        // assignDriver according to mReAssign, while cancelling only dismisses.
        if (isAdded() && getActivity() != null) {
            DialogHelper.showAssignConfirmDialog(getActivity(), driver, view -> {
                DialogHelper.dismiss();
                if (mReAssign) {
                    mPresenter.reassignDriver(SessionHelper.getToken(getActivity()), mCaseId,
                            driver);
                } else {
                    mPresenter.assignDriver(SessionHelper.getToken(getActivity()), mCaseId,
                            driver);
                }

            }, view -> DialogHelper.dismiss());
        }
    }

    @Override
    public void showMessageRes(int resId) {
        showMessage(getString(resId));
    }

    @Override
    public void showMessage(String strMsg) {
        AlertDialogHelper.show(getActivity(), strMsg, null);
    }

    @Override
    public void onDriverSelected(DriverViewModel driver) {
        // The dialog's button creates a CaseDetailService and asks the presenter to load the case
        // detail with it.
        showCustomDialog(getActivity(), driver.getName(), driver.getContactNumber(), view -> {
            mCaseListService = ServiceLocator.createService(CaseDetailService.class);

            mPresenter
                    .loadCaseDetail(SessionHelper.getToken(getActivity()), mCaseListService);

        });
    }

    @Override
    public void navigateToCaseInfo(String strStatus, CaseDetailViewModel caseDetail) {
        Intent intent = new Intent(getActivity(),
                CaseInformationActivityNew.class);
        intent.putExtra("KEY_VIEW_MODEL", caseDetail);
        // The raw status string is mapped through CaseStatusCode.fromValue and
        // IncidentCaseVO.toCaseStatus, and the resulting value is sent as "caseStatus".
        intent.putExtra("caseStatus",
                IncidentCaseVO.toCaseStatus(CaseStatusCode.fromValue(strStatus)).getValue());
        startActivity(intent);
        // After starting the detail screen, the host plays the hold/shrink animation, reports
        // RESULT_OK and finishes.
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.hold, R.anim.shrink_to_middle);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void handleAssignResult(DriverViewModel mDriverSelected,
                                   boolean hasDriverServiceType) {
        // With a service type, the dialog's confirm reassigns directly without going through
        // confirmAssign; without one, confirmAssign picks assign or reassign from mReAssign.
        if (isAdded() && getActivity() != null) {
            if (hasDriverServiceType) {
                DialogHelper.showDriverServiceTypeDialog(getActivity(), mDriverSelected, view -> {
                    DialogHelper.dismiss();
                    mPresenter.reassignDriver(
                            SessionHelper
                                    .getToken(getActivity()),
                            mCaseId,
                            mDriverSelected);

                }, view -> {
                    DialogHelper.dismiss();
                });
            } else {
                confirmAssign(mDriverSelected);

            }
        }
    }

    /**
     * Builds a non-cancelable dialog, so only the dismiss button's listener can act; it does not
     * close the dialog itself. Views missing from the layout are skipped, and the dialog is kept
     * so dismissSuccessDialog can close it.
     */
    public void showCustomDialog(Context context, String mDriverName, String mDriverContact, final View.OnClickListener clickListener) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_driver_assign_success, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(view);
        TextView txtViewDriverName = (TextView) view
                .findViewById(R.id.assigned_driver_name);
        TextView txtViewContactNumber = (TextView) view
                .findViewById(R.id.assigned_driver_contact);

        Button btnDismiss = (Button) view.findViewById(R.id.btn_dismiss);
        if (txtViewDriverName != null)
            txtViewDriverName.setText(mDriverName);
        if (txtViewContactNumber != null)
            txtViewContactNumber.setText(mDriverContact);
        if (btnDismiss != null)
            btnDismiss.setOnClickListener(clickListener);
        mDialogAssignedCaseSuccess = builder.show();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated to
     * the activity.
     */
    public interface DriverListListener {

        /**
         * Receives the same list instance the fragment keeps, not a copy.
         */
        void onDriversChanged(List<DriverViewModel> driverList);
    }

    public interface DriverClickListener {

        void onDriverClicked(DriverViewModel item);
    }

}
