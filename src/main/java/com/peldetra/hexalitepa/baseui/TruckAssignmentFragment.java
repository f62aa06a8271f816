/*
 * Older screen where the user types or picks a plate and requests a truck assignment.
 * createContentView inflates the layout and wires listeners; setupListeners binds views through
 * initActionBarHandler first, because the listeners use them. Tapping assign validates the plate,
 * resets the result fields and sends the request, handing the response and the dialog to
 * TruckAssignCallback. plateNo keeps the last submitted plate and onResume writes it back into the
 * input.
 */
package com.peldetra.hexalitepa.baseui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.ApiService;
import com.peldetra.hexalitepa.data.TruckAssignRequest;
import com.peldetra.hexalitepa.network.ServiceLocator;
import com.peldetra.hexalitepa.util.DialogHelper2;
import com.peldetra.hexalitepa.util.FieldValidator;
import com.peldetra.hexalitepa.util.MessageHelper;
import com.peldetra.hexalitepa.util.SessionHelper;
import com.peldetra.hexalitepa.vo.TruckInfoVO;

import retrofit2.Call;

@Deprecated
public class TruckAssignmentFragment extends BaseFragment {

    public static final String TAG_DO_ASSIGN_TRUCK_COMPLETE = "DO_ASSIGN_TRUCK_COMPLETE";

    /**
     * Reset before each request so an earlier result does not carry over.
     */
    public String assignTruckErrorMessage;
    public boolean assignTruckSuccess;

    private static final String TAG_TRUCK_VO = "TAG_TRUCK_VO";

    private EditText inputPlateNumber;
    private View rootView;
    private Button btnAssign, btnTruckSelect;
    private TruckInfoVO truckInfoVO;
    private String plateNo;

    /**
     * Binds the input and both buttons from rootView; must run before any listener is set.
     */
    private void initActionBarHandler() {
        inputPlateNumber = (EditText) rootView.findViewById(R.id.message_input);
        btnTruckSelect = (Button) rootView.findViewById(R.id.btn_truck_select);
        btnAssign = (Button) rootView.findViewById(R.id.btn_assign_truck);
    }

    private void setupListeners() {
        initActionBarHandler();

        setTitleRes(R.string.placeholder__title_truck_list_assign);

        btnTruckSelect.setOnClickListener(v -> {
            if (getOperationCallback() != null) {
                // Navigates with this fragment's own tag.
                getOperationCallback().navigate(true, this, getFragmentTag());
            }
        });

        btnAssign.setOnClickListener(v -> {
            // Nothing is sent when the plate field fails validation.
            if (FieldValidator.validate(getActivity(), new FieldValidator(inputPlateNumber, R.string.placeholder__empty__plate_number))) {

                plateNo = inputPlateNumber.getText().toString().trim();
                final ProgressDialog progressDialog = DialogHelper2.createProgressDialog(getActivity(), R.string.placeholder__loading);

                ApiService apiService = ServiceLocator.get(ApiService.class);
                TruckAssignRequest truckAssignRequest = new TruckAssignRequest();
                truckAssignRequest.setPlateNo(plateNo);
                Call<TruckInfoVO> call = apiService.assignTruck(SessionHelper.getAuthToken(getActivity()), truckAssignRequest);

                assignTruckSuccess = false;
                assignTruckErrorMessage = null;

                try {
                    progressDialog.show();
                    // Inside the lambda this is the fragment itself, so the callback receives the
                    // fragment and the dialog it should close.
                    call.enqueue(new TruckAssignCallback(this, progressDialog));
                } catch (final Exception e) {
                    // Catches only exceptions thrown while showing the dialog or enqueuing.
                    MessageHelper.show(getActivity(), MessageHelper.MessageType.ERROR, e.getMessage());
                }
            }
        });

    }

    @Override protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                               @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_truck_assignment_form, container, false);
        if (rootView != null) {
            setupListeners();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // inputPlateNumber is bound in createContentView, which runs before onResume, and plateNo
        // holds the last submitted plate.
        inputPlateNumber.setText(plateNo);
    }

    @Override protected void onPostStarted() {
    }

    @Override protected void onPostStatusComplete(boolean successful, String productId) {
    }
}
