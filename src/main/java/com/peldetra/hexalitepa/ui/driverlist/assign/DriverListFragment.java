/*
 * Shows the drivers available for a case and drives assigning or reassigning one through a
 * DriverListPresenter. onCreateView reads the case id, status and reassign flag from the
 * arguments. It creates one driverList that both the adapter and the presenter receive, and starts
 * the first load when the id is positive. The presenter calls back through the DriverListView
 * methods to show loading, dialogs and messages, to refresh the list or to open case information.
 * Row taps pass through mListener, which checks the static case status before choosing snackbar,
 * reassign or confirm dialog.
 */
package com.peldetra.hexalitepa.ui.driverlist.assign;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.RequestStatus;
import com.peldetra.hexalitepa.databinding.RecyclerRefreshBinding;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationActivityNew;
import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model.CaseInformation;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseListService;
import com.peldetra.hexalitepa.ui.centerservice.dispatchlist.DriverResponseStatus;
import com.peldetra.hexalitepa.ui.driverlist.DriverService;
import com.peldetra.hexalitepa.ui.driverlist.SpaceItemDecoration;
import com.peldetra.hexalitepa.ui.driverlist.viewmodels.DriverViewModel;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.DriverDialogs;
import com.peldetra.hexalitepa.util.SnackbarHelper;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;

import java.util.ArrayList;
import java.util.List;

public class DriverListFragment extends Fragment implements DriverListView {

    public static final String KEY_CASE_ID = "KEY_CASE_ID";
    public static final String KEY_CASE_STATUS = "KEY_CASE_STATUS";
    public static final String KEY_REASSIGN = "DriverListItemFragment";
    public static final String KEY_ASSIGNED_DRIVER_ID = "KEY_ASSIGNED_DRIVER_ID";
    public int mCaseId;
    private boolean mReAssign;

    /**
     * Static, so the value is shared by every instance of this fragment and outlives any one of
     * them; setCaseStatus ignores null, so a null status keeps whatever an earlier call stored.
     */
    private static StringBuilder caseStatusStringBuilder;
    private DriverListListener mInterActionWithActivity;

    private DriverListAdapter mDriverListItemRecyclerViewAdapter;

    private DriverListPresenter mPresenter;
    private DriverSelectListener mListener = new DriverSelectListener() {
        @Override
        public void onDriverSelected(DriverViewModel driverViewModel) {
            // Outside reassign mode a driver may be picked only when the lowercased status equals
            // accepted, driver timeout, rejected by driver or one of the Chinese status texts. For
            // example, "Driver Timeout" passes to the confirm dialog, while "Pending" shows the
            // snackbar. In reassign mode the check is skipped and the presenter reassigns at once.
            if (!mReAssign && !caseStatusStringBuilder.toString().toLowerCase().equals(DriverResponseStatus.ACCEPTED.toString().toLowerCase())
                    && !caseStatusStringBuilder.toString().toLowerCase().equals("Driver Timeout".toLowerCase())
                    && !caseStatusStringBuilder.toString().toLowerCase().equals(DriverResponseStatus.REJECTED_BY_DRIVER.toString().toLowerCase())
                    && !caseStatusStringBuilder.toString().toLowerCase().equals("Rejected by driver".toLowerCase())
                    /*status zh*/
                    && !caseStatusStringBuilder.toString().toLowerCase().equals("接受任务") && !caseStatusStringBuilder.toString().toLowerCase().equals("技师超时")
                    && !caseStatusStringBuilder.toString().toLowerCase().equals("技师拒绝")) {
                SnackbarHelper.showSnackbar(getActivity(), getString(R.string.only_driver_timeout_status_can_reassign), null);
            } else if (mReAssign) {
                mPresenter.reassignDriver(AppPreferences.getLoginDisplayName(getActivity()), mCaseId, driverViewModel);
            } else {
                showConfirmDialog(driverViewModel);
            }
        }
    };

    public static void setCaseStatus(String caseStatus) {
        if (caseStatus != null) {
            DriverListFragment.caseStatusStringBuilder = new StringBuilder(caseStatus);
        }
    }

    private RecyclerRefreshBinding mFragmentDriverList;

    private List<DriverViewModel> driverList;

    private androidx.appcompat.app.AlertDialog mDialogAssignedCaseSuccess;

    private CaseListService mCaseListService;


    private ProgressDialog mDialog;


    private void onCancelClicked(View view) {
        // Records that the reassign flow was dismissed before the dialog closes and the host
        // activity finishes.
        AppPreferences.setDismissReassignCase(getActivity(), true);
        DriverDialogs.dismissDialog();
        getActivity().finish();
    }


    private void reloadDriverList() {
        mPresenter.loadDriverList(mCaseId, AppPreferences.getLoginDisplayName(getActivity()));
    }

    private void finishWithSuccess(View view) {
        dismissSuccessDialog();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();

    }


    private void loadCaseList(View v) {
        // A fresh CaseListService is created on each button press and handed to the presenter with
        // the login display name.
        mCaseListService = RestServiceFactory.create2(CaseListService.class);
        mPresenter.loadCaseList(AppPreferences.getLoginDisplayName(getActivity()), mCaseListService);

    }

    private void confirmDriverAssignment(DriverViewModel driverViewModel, View view) {
        DriverDialogs.dismissDialog();
        // Reassign mode sends the chosen driver through completingCase; otherwise the presenter
        // runs assignDriver.
        if (mReAssign) {
            mPresenter.completingCase(AppPreferences.getLoginDisplayName(getActivity()), mCaseId, driverViewModel);
        } else {
            mPresenter.assignDriver(AppPreferences.getLoginDisplayName(getActivity()), mCaseId, driverViewModel);
        }
    }

    private void assignDriverDirectly(DriverViewModel driverViewModel, View view) {
        DriverDialogs.dismissDialog();
        // Reached from the driver details dialog that confirmDriverSelection shows in reassign
        // mode, so it always goes through completingCase.
        mPresenter.completingCase(AppPreferences.getLoginDisplayName(getActivity()), mCaseId, driverViewModel);
    }

    private void exitActivity(View view) {
        AppPreferences.setDismissReassignCase(getActivity(), true);
        DriverDialogs.dismissDialog();
        getActivity().finish();
    }

    public static DriverListFragment newInstance(int caseId, String caseStatus, boolean reAssign) {
        DriverListFragment fragment = new DriverListFragment();
        // These three arguments are read back in onCreateView; the status is also copied into the
        // static builder there.
        Bundle args = new Bundle();
        args.putInt(KEY_CASE_ID, caseId);
        args.putString(KEY_CASE_STATUS, caseStatus);
        args.putBoolean(KEY_REASSIGN, reAssign);
        fragment.setArguments(args);
        return fragment;
    }

    public void showActionDialog(Context context, String name, String truckPlateNumber, View.OnClickListener onClickListener) {


        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_assigned_case_success, null, false);
        // Not cancelable, so the dialog can be closed only through its button listener or
        // dismissSuccessDialog.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(view);

        TextView nameTv = view.findViewById(R.id.txt_assigned_case_success);
        TextView truckPlateNumberTv = view.findViewById(R.id.txt_driver_desc);
        Button confirm = view.findViewById(R.id.btn_ok);

        if (nameTv != null) {
            nameTv.setText(name);
        }
        if (truckPlateNumberTv != null) {
            truckPlateNumberTv.setText(truckPlateNumber);
        }

        if (confirm != null) {
            confirm.setOnClickListener(onClickListener);
        }
        // Each call builds a new dialog and overwrites the stored reference, so
        // dismissSuccessDialog closes only the most recent one.
        mDialogAssignedCaseSuccess = builder.show();

    }

    @Override
    public void refreshList() {
        // Needs the adapter, which onCreateView creates only for a positive case id. The same
        // driverList instance is then handed to the host activity.
        mDriverListItemRecyclerViewAdapter.notifyDataSetChanged();
        mInterActionWithActivity.onDriversLoaded(driverList);
    }

    @Override
    public void showMessage(String message) {
        SnackbarHelper.showSnackbar(getActivity(), message, null);
    }

    @Override
    public void showMessageById(int messageId) {
        showMessage(getString(messageId));
    }

    @Override
    public void showCancelDialog() {
        // The dialog's button runs onCancelClicked, which flags the reassign as dismissed and
        // finishes the activity.
        DriverDialogs.showSingleButtonDialog(getActivity(), view -> onCancelClicked(view));
    }

    @Override
    public void dismissProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void showDriverDialog(DriverViewModel driverViewModel) {
        // The dialog's button loads the case list through the presenter instead of closing the
        // activity.
        showActionDialog(getActivity(), driverViewModel.getName(), driverViewModel.getTruckPlateNo(),
                (view) -> loadCaseList(view));


    }

    @Override
    public void navigateToCaseInformation(String curCaseStatus, CaseInformation caseInfo) {
        Intent gotoMain = new Intent(getActivity(), CaseInformationActivityNew.class);
        gotoMain.putExtra("KEY_VIEW_MODEL", caseInfo);
        // The status text is turned into a RequestStatus, then into an IncidentCaseVO status whose
        // code travels as the "caseStatus" extra.
        RequestStatus requestStatus = RequestStatus
                .fromString(curCaseStatus);
        gotoMain.putExtra("caseStatus", IncidentCaseVO.mapCaseStatus(requestStatus).getCode());
        startActivity(gotoMain);
        // After the new screen starts, the host activity is finished with RESULT_OK so its caller
        // sees success.
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.fade_out, R.anim.another_fadeout);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }

    }


    @Override
    public void hideLoading() {
        // Loading state in this fragment is the pull-to-refresh spinner, separate from the
        // ProgressDialog behind showProgress.
        mFragmentDriverList.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement DriverListListener; refreshList reports loaded
            // drivers through this reference.
            mInterActionWithActivity = (DriverListListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentDriverList = DataBindingUtil.inflate(inflater, R.layout.fragment_driver_list, container, false);
        View rootView = mFragmentDriverList.getRoot();
        // getArguments() is expected to be set, as newInstance does; the id, status and flag are
        // read before the presenter is built.
        mCaseId = getArguments().getInt(KEY_CASE_ID);
        setCaseStatus(getArguments().getString(KEY_CASE_STATUS));
        mReAssign = getArguments().getBoolean(KEY_REASSIGN);
        Context context = rootView.getContext();
        mFragmentDriverList.list.setLayoutManager(new LinearLayoutManager(context));
        driverList = new ArrayList<>();
        DriverService driverService = RestServiceFactory.create2(DriverService.class);
        // The presenter gets the same list object the adapter shows, so entries it adds appear
        // after refreshList.
        mPresenter = new DriverListPresenterImpl(this, driverList, driverService);
        // With a case id of 0 or less no adapter is set and nothing loads, yet pull-to-refresh
        // below still calls loadDriverList with that id.
        if (mCaseId > 0) {
            mDriverListItemRecyclerViewAdapter = new DriverListAdapter(driverList, mListener);
            mFragmentDriverList.list.setAdapter(mDriverListItemRecyclerViewAdapter);
            mPresenter.loadDriverList(mCaseId, AppPreferences.getLoginDisplayName(getActivity()));

        }
        int dividerSize = getActivity().getResources().getDimensionPixelOffset(R.dimen.divider_height);
        // Bottom padding is the divider height plus twice the left margin; for example 2 px and 16
        // px give 34 px below the last row.
        dividerSize += getActivity().getResources().getDimensionPixelOffset(R.dimen.divider_margin_left) * 2;

        mFragmentDriverList.list.addItemDecoration(new SpaceItemDecoration(dividerSize));
        mFragmentDriverList.swipeRefresh.setOnRefreshListener(() -> reloadDriverList());
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is closed once the view is gone, so any teardown it does follows the
        // view's life rather than the fragment's.
        mPresenter.close();
    }

    @Override
    public void showProgress() {
        // The first call creates and shows the dialog; later calls dismiss the existing one and
        // then show it again below.
        if (mDialog == null) {
            mDialog = ProgressDialog.show(getActivity(), "",
                    getString(R.string.loading));

        } else {
            mDialog.dismiss();
        }
        mDialog.show();
    }

    @Override
    public void showLoading() {
        mFragmentDriverList.swipeRefresh.setRefreshing(true);

    }

    @Override
    public void showAssignSuccessDialog(DriverViewModel driverViewModel) {
        // Unlike showDriverDialog, this button finishes the activity with RESULT_OK.
        showActionDialog(getActivity(), driverViewModel.getName(), driverViewModel.getTruckPlateNo(),
                (view) ->  finishWithSuccess(view));
    }

    @Override
    public void dismissSuccessDialog() {
        if (mDialogAssignedCaseSuccess != null) {
            mDialogAssignedCaseSuccess.dismiss();
        }
    }

    @Override
    public void confirmDriverSelection(final DriverViewModel driverViewModel, boolean reAssign) {
        // Dialogs are built only while the fragment is attached, since they need the activity.
        if(isAdded() && getActivity() != null) {
            if (reAssign) {
                DriverDialogs.showDriverDetailsDialog(getActivity(), driverViewModel, (view) -> assignDriverDirectly(driverViewModel, view),
                        (view) -> exitActivity(view));
            } else {
                showConfirmDialog(driverViewModel);
            }
        }
    }

    public void showConfirmDialog(final DriverViewModel driverViewModel) {
        if(isAdded() && getActivity() != null) {
            // Confirming runs confirmDriverAssignment with this driver; cancelling only closes the
            // dialog.
            DriverDialogs.showDriverConfirmDialog(getActivity(), driverViewModel, (view) -> confirmDriverAssignment(driverViewModel, view),
                    (view) -> DriverDialogs.dismissDialog());
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface DriverListListener {
        void onDriversLoaded(List<DriverViewModel> driverViewModelList);
    }

    /**
     * Implemented by mListener and called by DriverListAdapter when a driver row is tapped.
     */
    public interface DriverSelectListener {
        void onDriverSelected(DriverViewModel item);
    }
}
