/*
 * Older result screen for a truck assignment, built entirely from fragment arguments: a success
 * flag, an optional error message and the assigned truck. showResult sets the title and back
 * button from the flag, fills driver name and plate, and wires the close button. Close stores the
 * truck in the session and navigates on after success, or pops the back stack after failure.
 */
package com.peldetra.hexalitepa.baseui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.util.MessageHelper;
import com.peldetra.hexalitepa.util.SessionHelper;
import com.peldetra.hexalitepa.vo.TruckInfoVO;

@Deprecated
public class TruckResultAssignmentFragment extends BaseFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_truck_assignment_result_form, null, false);
        showResult(rootView);
        return rootView;
    }

    protected void showResult(View rootView) {
        // Requires arguments to be set; a missing flag counts as success.
        final boolean success = getArguments().getBoolean("com.peldetra.hexlaitepa.common.KEY_ASSIGN_TRUCK_SUCCESS", true);
        setTitle2(getString(R.string.placeholder__title_truck_assign) + " " +
                getString(success ? R.string.placeholder__name_assign_success : R.string.placeholder__name_assign_failed));

        final String errorMessage = getArguments().getString("com.peldetra.hexlaitepa.common.KEY_ASSIGN_TRUCK_ERROR_MSG");
        // The back button is shown only on failure.
        setShowBack(!success);

        if (!success) {
            // On failure the indicator gets a grey circle fill.
            View closeView = rootView.findViewById(R.id.signedIn);
            closeView.setBackgroundResource(R.drawable.shape_circle_grey_fill);
        }
        // Without a message the layout's own text stays.
        if (errorMessage != null) {
            TextView txtErrorMessage = (TextView) rootView.findViewById(R.id.truckAssignResultMessage);
            txtErrorMessage.setText(errorMessage);
        }

        TextView txtLabel = (TextView) rootView.findViewById(R.id.txtLabel);
        txtLabel.setText(getString(R.string.placeholder__name_driver));

        TextView drivingInstructorName = (TextView) rootView.findViewById(R.id.drivingInstructorName);
        TextView drivingInstructorTruckNumber = (TextView) rootView.findViewById(R.id.drivingInstructorTruckNumber);

        final TruckInfoVO truckInfo = getArguments().getParcelable("com.peldetra.hexalite.enpoint.common.KEY_TRUCK_INF_VO");
        if (truckInfo != null) {
            // Null driver name or plate shows as empty text.
            drivingInstructorName.setText(truckInfo.getDriverName() != null ? truckInfo.getDriverName() : "");
            drivingInstructorTruckNumber.setText(truckInfo.getPlateNumber() != null ? truckInfo.getPlateNumber() : "");
        } else {
            // Returns before the close button gets a listener, so without truck info that button
            // does nothing.
            MessageHelper.show(getActivity(), MessageHelper.MessageType.ERROR, "Truck is empty pls try again");
            return;
        }

        Button btnClose = (Button) rootView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (success) {
                    // Same session writes as saveAssignedTruck in MyProfileFragment: the assigned
                    // flag, then the plate.
                    SessionHelper.setTruckAssigned(getActivity(), true);
                    SessionHelper.saveTruckPlate(getActivity(), truckInfo.getPlateNumber());
                    if (getOperationCallback() != null) {
                        getOperationCallback().navigate(true, TruckResultAssignmentFragment.this, getFragmentTag());
                    }
                } else {
                    // On failure the user goes back to the previous screen.
                    popBackStackSafely();
                }
            }
        });
    }

    @Override protected void onPostStarted() {
    }

    @Override protected void onPostStatusComplete(boolean successful, String productId) {
    }

}
