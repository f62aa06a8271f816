/*
 * Shows the details of one roadside-assistance case and drives its status changes from the bottom
 * buttons, the menu and dialogs. onCreate reads a CaseViewModel and a status code from the
 * arguments. onViewCreated finds the stored IncidentCaseVO with the same id, overwrites its status
 * with that code, binds the views, fills them and builds the two presenters; onActivityCreated
 * then adds status-specific rows and the case type text. Accept, refuse, contact and map actions
 * go through CaseInformationPresenter, GetReasonsPresenter and dialer or map intents, and the
 * presenters answer through the ViewCaseInformation and GetReasonsView methods. mIncidentCaseVO is
 * shared mutable state: its status picks button labels, route flags and navigation targets, and
 * onCaseActionSelected changes it locally before the dial confirmation.
 */
package com.peldetra.hexalitepa.ui.caseDetail.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.ServiceLocator;
import com.peldetra.hexalitepa.cases.BaseCaseUIFlowActivity;
import com.peldetra.hexalitepa.data.PhotoType;
import com.peldetra.hexalitepa.location.LocationProvider;
import com.peldetra.hexalitepa.location.LocationValidator;
import com.peldetra.hexalitepa.model.CaseAction;
import com.peldetra.hexalitepa.model.ErrorResponse;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationActivityNew;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationPresenter;
import com.peldetra.hexalitepa.ui.caseDetail.ViewCaseInformation;
import com.peldetra.hexalitepa.ui.caseDetail.detail.viewmodel.CaseViewModel;
import com.peldetra.hexalitepa.ui.caseDetail.map.MapMarkerItem;
import com.peldetra.hexalitepa.ui.caseDetail.map.MarkerType;
import com.peldetra.hexalitepa.ui.caseDetail.reasons.GetReasonsPresenter;
import com.peldetra.hexalitepa.ui.caseDetail.reasons.GetReasonsView;
import com.peldetra.hexalitepa.ui.caseDetail.reasons.ReasonListService;
import com.peldetra.hexalitepa.ui.caseDetail.service.CaseInformationService;
import com.peldetra.hexalitepa.ui.driverRejectCase.DriverRejectCaseActivity;
import com.peldetra.hexalitepa.ui.rejectCase.RejectReason;
import com.peldetra.hexalitepa.ui.rejectCase.RejectReasonList;
import com.peldetra.hexalitepa.ui.routeMap.DriveRouteActivity;
import com.peldetra.hexalitepa.util.AlertDialogHelper;
import com.peldetra.hexalitepa.util.AppLog;
import com.peldetra.hexalitepa.util.AppSettings;
import com.peldetra.hexalitepa.util.CaseStorage;
import com.peldetra.hexalitepa.util.DialogHelper2;
import com.peldetra.hexalitepa.util.MessageHelper;
import com.peldetra.hexalitepa.util.StringUtil;
import com.peldetra.hexalitepa.vo.BreakdownLocationVO;
import com.peldetra.hexalitepa.vo.CaseStatus;
import com.peldetra.hexalitepa.vo.CaseStatusResponse;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.RepairShopVO;
import com.peldetra.hexalitepa.vo.ServiceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

public class CaseInformationFragmentNew extends Fragment implements ViewCaseInformation, GetReasonsView {
    /**
     * Argument key for the serialized CaseViewModel read in onCreate; KEY_VIEW_MODEL is the extra
     * name used when openCaseInformation reopens the detail activity.
     */
    public static final String KEY_CASE_INFORMATION = "KEY_CASE_INFORMATION";
    public static final String KEY_CASE_STATUS = "KEY_CASE_STATUS";
    public static final String KEY_VIEW_MODEL = "KEY_VIEW_MODEL";
    /**
     * Request codes that tell results apart in onActivityResult: a dial chooser result may reopen
     * the case screen, and a reject screen result closes the host activity.
     */
    public static final int REQUEST_DIAL_CALL_NUMBER = 0x2713;
    public static final int REQUEST_REJECT_CODE = 0x2711;
    public static final int REQUEST_PHOTO_UPLOAD = 0x2712;
    public static final String KEY_INCIDENT_CASE = "KEY_INCIDENT_CASE";
    private static final String TAG = "CaseInformationFragment";
    /**
     * Error key that onRequestError compares, ignoring case, with the key in the server error
     * body, to send the driver to the cancelled-status photo flow instead of only showing the
     * message.
     */
    public static final String EXCEPTION_CANCELLED_BY_AGA_ERROR_MESSAGE = "exception.constants.driver.invalidStatusTransition.CANCELLED_BY_AGA.error.message";
    /**
     * Loads reject reasons for the refuse button; the answers arrive through openRejectReasons,
     * onReasonsEmpty and onReasonsCancelled.
     */
    private GetReasonsPresenter mReasonListContractAction;
    private CaseViewModel caseViewModel;
    /**
     * Stored case chosen by applyCaseStatus; it stays null when no stored case matches the view
     * model id, and hasCase() then gates most binding and button handling.
     */
    private IncidentCaseVO mIncidentCaseVO;
    private TableRow trBreakdownLocation, trRepairShopName, trRepairShopAddress, trRejectReason, trVehicleOwner;
    private TextView tvRejectReason, lblRejectReason;
    private AppCompatButton btnUpdateStatus, btnDecline;
    private Toolbar toolbar2;

    private LinearLayout rootButtonBottom;
    private TextView tvCaseSource, tvCaseNumber, tvCaseType;
    private TextView tvCaseVin, tvCaseGearType, tvCasePlate, tvCaseVehicle, tvCaseFuel, tvCaseFault, tvCaseRequester;
    private TableRow trSummary;
    private TextView lblCaseSummary, tvCaseSummary, tvCaseBreakdownAddress, tvCaseEta, tvCaseRepairShopName, tvCaseRepairShopAddress, tvCaseComment;
    private CaseInformationPresenter mCaseInformationPresenter;
    private CollapsingToolbarLayout toolbar;
    /**
     * Status code from the arguments; it stays 0 when the argument is missing, and applyCaseStatus
     * turns it into a CaseStatus.
     */
    private int caseStatus;
    /**
     * Created lazily by showProgress and reused for every later request.
     */
    private ProgressDialog mProgressUpdateStatusDialog;
    private View rootView;
    private Button mapViewStartNavigation;
    /**
     * Default preferences, used here only to clear the "isDriverOnBreak" flag when a status update
     * starts.
     */
    private SharedPreferences sharedPreferences;

    public CaseInformationFragmentNew() {
        // Required empty public constructor
    }

    /*Asks for confirmation, then dials the breakdown phone number or the driver support service.*/
    private void showConfirmDialog() {
        final String number;
        final String message;

        // A breakdown phone number is dialed with the normal confirmation message; a null or empty
        // number falls back to the driver support title string as the dial target and to the
        // no-phone message.
        String tempNum = mIncidentCaseVO.getBreakdownLocation().getPhoneNumber();
        if (tempNum != null && !tempNum.isEmpty()) {
            number = mIncidentCaseVO.getBreakdownLocation().getPhoneNumber();
            message = getString(R.string.message_confirm_update_status);
        } else {
            number = getString(R.string.title_call_driver_support_service);
            message = getString(R.string.message_confirm_update_status_no_phone);
        }

        // The dial goes through dialNumberForResult, so onActivityResult runs when the chooser
        // returns.
        MessageHelper.showMessage(requireContext(), MessageHelper.MessageType.INFO, message, getString(R.string.title_button_call),
                (dialog, which) -> dialNumberForResult(number));
    }

    private void showContactDialog() {
        Log.e(TAG, "Case Status: " + mIncidentCaseVO.getStatus());
        // A null phone becomes empty, so the customer entry is skipped below.
        String customerNumber = mIncidentCaseVO.getBreakdownLocation().getPhoneNumber() != null ? mIncidentCaseVO.getBreakdownLocation().getPhoneNumber() : "";
        try {
            // Entries are "label,number" pairs.
            List<String> numbers = new ArrayList<>();
            Collections.addAll(numbers, getResources().getStringArray(R.array.contacts));
            // The customer entry goes after the resource contacts, and only while the case is
            // neither cancelled nor rejected and the phone is non-empty.
            if (!isCancelledOrRejected(mIncidentCaseVO) && customerNumber != null && !customerNumber.isEmpty()) {
                Collections.addAll(numbers, getResources().getString(R.string.title_customer) + "," + customerNumber);
            }

            final List<String> phoneNumbers = new ArrayList<>();
            final List<String> contacts = new ArrayList<>();
            // The text before the first comma becomes the visible label; the whole entry is kept
            // so the number after the comma can be read on tap.
            for (String number : numbers) {
                String[] s = number.split(",");
                phoneNumbers.add(s[0]);
                contacts.add(number);
            }

            final String[] labels = phoneNumbers.toArray(new String[0]);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_contact_dialog);
            builder.setCancelable(true);
            builder.setIcon(android.R.drawable.ic_menu_call);
            // Positions 0 and 1 dial the number part of the first two entries; position 2 dials
            // the customer number directly, and any later position matches no case and dials
            // nothing.
            builder.setItems(labels, (dialogInterface, i) -> {
                switch (i) {
                    case 0:
                        dialNumber(contacts.get(0).split(",")[1]);
                        break;
                    case 1:
                        dialNumber(contacts.get(1).split(",")[1]);
                        break;
                    case 2:
                        dialNumber(customerNumber);
                        break;
                }
            });

            builder.setNegativeButton(R.string.tvCancel, (dialog, which) -> dialog.dismiss());
            builder.show();

        } catch (Exception e) {
            AppLog.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Reopens the case screen as a new activity with the view model and the current status code,
     * then finishes this activity so it is not left behind it.
     */
    private void openCaseInformation() {
        Intent intent = new Intent(requireActivity(), CaseInformationActivityNew.class);
        intent.putExtra(KEY_VIEW_MODEL, caseViewModel);
        intent.putExtra("caseStatus", mIncidentCaseVO.getStatus().getCode());
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        requireActivity().finish();
    }

    private boolean hasCase() {
        return mIncidentCaseVO != null;
    }

    private void hideBottomButtons() {
        rootButtonBottom.setVisibility(View.GONE);
        btnUpdateStatus.setVisibility(View.GONE);
        btnDecline.setVisibility(View.GONE);
    }

    /**
     * Builds at most two markers from the stored case: the breakdown first, then the repair shop,
     * but only for towing service with a repair shop. The navigation button depends on this order
     * and reads index 1 as the repair shop. Without a case the list is empty.
     */
    private ArrayList<MapMarkerItem> buildMapMarkers() {
        ArrayList<MapMarkerItem> result = new ArrayList<>();
        if (hasCase()) {
            if (mIncidentCaseVO.getBreakdownLocation() != null) {
                double breakdownLat = mIncidentCaseVO.getBreakdownLocation().getLatitude();
                double breakdownLng = mIncidentCaseVO.getBreakdownLocation().getLongitude();
                MapMarkerItem marker = new MapMarkerItem(mIncidentCaseVO.getCaseNumber(), breakdownLat, breakdownLng);
                marker.setType(MarkerType.BREAKDOWN);
                marker.setTitle("Breakdown");
                marker.setIcon(R.drawable.ic_icon_red_marker);
                // The breakdown description uses plain text with the address and no bold tags:
                // label, location, newline, address.
                String breakdownText = buildBreakdownText(mIncidentCaseVO.getBreakdownLocation(), true, false);
                marker.setDescription(breakdownText);
                result.add(marker);
            }

            // The service type is compared with ServiceType.TOWING's value, ignoring case.
            if (ServiceType.TOWING.getValue().equalsIgnoreCase(mIncidentCaseVO.getServiceType())
                    && mIncidentCaseVO.getRepairShop() != null) {
                double repairLat = mIncidentCaseVO.getRepairShop().getLatitude();
                double repairLng = mIncidentCaseVO.getRepairShop().getLongitude();
                MapMarkerItem marker = new MapMarkerItem(mIncidentCaseVO.getCaseNumber(), repairLat, repairLng);
                marker.setType(MarkerType.REPAIR);
                marker.setTitle(mIncidentCaseVO.getRepairShop().getName());

                String repairText = buildRepairShopText(mIncidentCaseVO.getRepairShop(), false);
                marker.setIcon(R.drawable.ic_icon_blue_marker);
                marker.setDescription(repairText);
                result.add(marker);
            }
        }
        return result;
    }

    /**
     * Called last in onViewCreated, after bindViews, because initToolbar and
     * updateStatusButtonText write to the bound toolbar and buttons. The status presenter is tied
     * to the view model's case id.
     */
    private void initPresenters() {
        initToolbar();
        updateStatusButtonText();
        CaseInformationService service = ServiceLocator.createService(CaseInformationService.class);
        mCaseInformationPresenter = new CaseInformationPresenter(caseViewModel.getCaseId(), service, this);
        ReasonListService reasonListService = ServiceLocator.createService(ReasonListService.class);
        mReasonListContractAction = new GetReasonsPresenter(this, reasonListService);
    }

    /**
     * True for service type "rsa" (any letter case) in every status. For other service types it is
     * true unless the case is at TowingLoad, ArriveDeliveryPoint or TowingDeliver. Example: a
     * towing case at TowingLoad gives false; an "rsa" case at TowingLoad gives true. The value is
     * passed as KEY_SRC_BREAKDOWN.
     */
    private boolean needsBreakdownRoute() {
        return mIncidentCaseVO.getServiceType().equalsIgnoreCase("rsa")
                || (mIncidentCaseVO.getStatus() != CaseStatus.TowingLoad &&
                mIncidentCaseVO.getStatus() != CaseStatus.ArriveDeliveryPoint &&
                mIncidentCaseVO.getStatus() != CaseStatus.TowingDeliver);
    }

    /**
     * Sends DriveRouteActivity the same markers the navigation button uses, the route flag and the
     * case number as title.
     */
    private void openRouteMap() {
        AppLog.log("method_called :: Opening Map view from case detail to show the larger map with route.");
        ArrayList<MapMarkerItem> items = buildMapMarkers();
        if (items == null) return;
        Intent routeMapIntent = new Intent(getActivity(), DriveRouteActivity.class);
        routeMapIntent.putExtra(DriveRouteActivity.KEY_SRC_BREAKDOWN, needsBreakdownRoute());
        routeMapIntent.putExtra("KEY_MARKER_ITEMS", items);
        routeMapIntent.putExtra("KEY_TITLE", getCaseTitle(mIncidentCaseVO));
        startActivity(routeMapIntent);
        if (getActivity() != null)
            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Cleared on each accept tap and by showProgress; onNegative, an invalid location,
     * onUpdateFailed, onRequestError and showError turn it back on.
     */
    private void disableUpdateButton() {
        btnUpdateStatus.setEnabled(false);
    }

    private void enableUpdateButton() {
        btnUpdateStatus.setEnabled(true);
    }

    /**
     * The title is blanked only when a case was found; setToolbarTitle also installs the action
     * bar.
     */
    private void initToolbar() {
        if (hasCase()) {
            setToolbarTitle("");
        }
    }


    /**
     * Vehicle details are saved to AppSettings before binding. Null fields show as an empty value
     * after their label, e.g. the plate row reads "<plate hint>: " with nothing following.
     */
    private void bindCaseDetails() {
        AppSettings.saveVehicleDetails(requireContext(), caseViewModel.getVehicleDetails());

        String refNumber = getCaseTitle(mIncidentCaseVO) == null ? "" : getCaseTitle(mIncidentCaseVO);
        String vehicle = caseViewModel.getVehicleDetails() == null ? "" : caseViewModel.getVehicleDetails();
        String plate = caseViewModel.getPlate() == null ? "" : caseViewModel.getPlate();
        String vin = caseViewModel.getVin() == null ? "" : caseViewModel.getVin();
        String caseSource = mIncidentCaseVO.getSource() != null ? mIncidentCaseVO.getSource() : "";

        tvCaseNumber.setText(String.format("%s: %s", getString(R.string.title_hint_assistance_reference_number), refNumber));
        tvCaseSource.setText(String.format("%s: %s", getString(R.string.assistance_source), caseSource));
        tvCaseFault.setText(caseViewModel.getFault());
        tvCaseFuel.setText(caseViewModel.getFuel());
        tvCaseVehicle.setText(String.format("%s: %s", getString(R.string.vehicle_type_hint), vehicle));
        tvCaseGearType.setText(caseViewModel.getGearType());
        tvCasePlate.setText(String.format("%s: %s", getString(R.string.vehicle_plate_hint), plate));
        tvCaseVin.setText(String.format("%s: %s", getString(R.string.vehicle_vin_hint), vin));
        // The vehicle owner and breakdown rows are hidden for cancelled or rejected cases.
        trVehicleOwner.setVisibility(isCancelledOrRejected(mIncidentCaseVO) ? View.GONE : View.VISIBLE);
        trBreakdownLocation.setVisibility(isCancelledOrRejected(mIncidentCaseVO) ? View.GONE : View.VISIBLE);
        tvCaseRequester.setText(caseViewModel.getRequester());

        tvCaseBreakdownAddress.setText(caseViewModel.getBreakdownAddress());
        tvCaseEta.setText(caseViewModel.getEta());

        trRepairShopName.setVisibility(caseViewModel.hasRepairShop() ? View.VISIBLE : View.GONE);
        tvCaseRepairShopName.setText(caseViewModel.getRepairShopName());

        trRepairShopAddress.setVisibility(caseViewModel.hasRepairShop() ? View.VISIBLE : View.GONE);
        tvCaseRepairShopAddress.setText(caseViewModel.getRepairShopAddress());

        tvCaseComment.setText(caseViewModel.getComment());

        btnDecline.setOnClickListener(v -> onRefuseClicked());
        btnUpdateStatus.setOnClickListener(v -> onAcceptClicked());
        // Markers are built once here, so the navigation button uses the locations as they were at
        // bind time.
        ArrayList<MapMarkerItem> locations = buildMapMarkers();
        mapViewStartNavigation.setOnClickListener(v -> {
            try {
                AppLog.log("button_clicked :: Opening map navigation.");
                Uri intentUri;
                // While towing to the delivery point, navigate to the repair shop instead of the breakdown.
                if ((mIncidentCaseVO.getStatus().name().equals(CaseStatus.TowingLoad.name()) ||
                        mIncidentCaseVO.getStatus().name().equals(CaseStatus.ArriveDeliveryPoint.name()) ||
                        mIncidentCaseVO.getStatus().name().equals(CaseStatus.TowingDeliver.name())) && locations.size() > 1) {
                    // Example: a repair shop at 31.2, 121.5 gives "geo:0,0?q=31.2,121.5(label)",
                    // which a map app shows as a labelled pin. The size check above makes index 1
                    // present.
                    intentUri = Uri.parse("geo:0,0?q=" + locations.get(1).getLatitude() + ","
                            + locations.get(1).getLongitude() + "(" + getResources().getString(R.string.title_destination) + ")");
                } else {

                    // Any other status, or a single marker, targets the breakdown; an empty list
                    // makes get(0) throw, and the catch below absorbs it.
                    intentUri = Uri.parse("geo:0,0?q=" + locations.get(0).getLatitude() + ","
                            + locations.get(0).getLongitude() + "(" + getResources().getString(R.string.title_breakdown_location) + ")");


                }
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, intentUri);
                // When no installed app handles the geo URI, the tap does nothing.
                if (getActivity() == null || mapIntent.resolveActivity(getActivity().getPackageManager()) == null) {
                    return;
                }
                startActivity(mapIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Starts the case flow activity for the cancelled-status photo, passing the case id, breakdown
     * phone and vehicle details, then finishes this activity.
     */
    private void openPhotoUpload() {
        Intent intent = new Intent(requireActivity(), BaseCaseUIFlowActivity.class);

        intent.putExtra("caseId", caseViewModel.getCaseId());
        intent.putExtra("photoType", PhotoType.CanceledStatus.getValue());
        intent.putExtra("phoneNumbers", mIncidentCaseVO.getBreakdownLocation().getPhoneNumber());
        intent.putExtra("vehicleDetails", caseViewModel.getVehicleDetails());
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        requireActivity().finish();
    }

    /**
     * A null title does nothing; otherwise the plain-text clip replaces the current clipboard
     * content.
     */
    private void copyCaseNumber(String title) {
        if (title != null) {
            ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Case number", title);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Matches the case type name, ignoring case, against three localized type strings.
     * onActivityCreated shows such names as they are and maps any other name through the view
     * model's resource.
     */
    private boolean isNonStandardType(String message) {
        return message.equalsIgnoreCase(getResources().getString(R.string.case_type_arrive_pickup))
                || message.equalsIgnoreCase(getResources().getString(R.string.case_type_arrive_load))
                || message.equalsIgnoreCase(getResources().getString(R.string.case_type_flat_tire));
    }

    /**
     * Builds a Location from LocationProvider's last fix; with no fix it returns a new Location
     * with its default coordinates, and onAcceptClicked leaves the decision to LocationValidator.
     */
    public Location getCurrentLocation() {
        AMapLocation current = LocationProvider.getLastLocation();
        Location location = new Location("");
        if (current != null) {
            location.setLatitude(current.getLatitude());
            location.setLongitude(current.getLongitude());
        }
        return location;
    }

    public void onContactClicked() {
        AppLog.log("button_clicked :: Contact button in Case Detail screen clicked.");
        showContactDialog();
    }

    /**
     * Only starts a reasons request with the stored access token; the reject screen opens later
     * from openRejectReasons.
     */
    public void onRefuseClicked() {
        AppLog.log("button_clicked :: Refuse button in Case Detail screen clicked.");
        if (mIncidentCaseVO != null) {
            mReasonListContractAction.loadReasons(mIncidentCaseVO.getId(), AppSettings.getAccessToken(getContext()));
        }
    }

    /**
     * The enabled check, followed at once by a disable, keeps repeated taps from sending a second
     * request while one is pending.
     */
    public void onAcceptClicked() {
        AppLog.log("button_clicked :: Accept And Go button in Case Detail screen clicked.");
        if (hasCase() && btnUpdateStatus.isEnabled()) {
            disableUpdateButton();
            // InProgress needs an extra confirmation before the update; the break flag is cleared
            // before the dialog is answered.
            if (CaseStatus.InProgress == mIncidentCaseVO.getStatus()) {
                showAcceptConfirmation();
                sharedPreferences.edit().putBoolean("isDriverOnBreak", false).apply();
            } else {
                Location currentLocation = getCurrentLocation();
                // Any status other than InProgress needs a valid location; otherwise the button is
                // re-enabled and a location error is shown.
                if (LocationValidator.isValid(currentLocation)) {
                    // A new request goes straight through acceptAndGo when accept-and-go or
                    // auto-start is enabled. Every other case, including a new request without
                    // those settings, clears the break flag and uses updateStatus with the current
                    // status.
                    if (mIncidentCaseVO.getStatus() == CaseStatus.NewRequest &&
                            (AppSettings.isAcceptAndGoEnabled(HexaliteApplication.getAppContext()) ||
                                    AppSettings.isAutoStartEnabled(HexaliteApplication.getAppContext()))) {
                        mCaseInformationPresenter.acceptAndGo("" + mIncidentCaseVO.getId(),
                                currentLocation, mIncidentCaseVO.getStatus());
                    } else {
                        sharedPreferences.edit().putBoolean("isDriverOnBreak", false).apply();
                        mCaseInformationPresenter.updateStatus(String.valueOf(mIncidentCaseVO.getId()),
                                currentLocation, mIncidentCaseVO.getStatus());
                    }
                } else {
                    enableUpdateButton();
                    showLocationError();
                }
            }
        }
    }

    /**
     * Sets the accept button label for the next status step and hides decline for every listed
     * status after NewRequest; any status not listed hides the whole bottom bar. Example:
     * TowingLoad shows the delivery-location label and hides decline.
     */
    public void updateStatusButtonText() {
        if (hasCase()) {
            switch (mIncidentCaseVO.getStatus()) {
                case NewRequest:
                    // This label matches the branch onAcceptClicked takes with the same settings.
                    if ((AppSettings.isAcceptAndGoEnabled(HexaliteApplication.getAppContext()) ||
                            AppSettings.isAutoStartEnabled(HexaliteApplication.getAppContext()))) {
                        btnUpdateStatus.setText(R.string.action_accept_and_go);
                    } else {
                        btnUpdateStatus.setText(R.string.action_accept_pending_to_start);
                    }
                    break;
                case PendingToStart:
                    btnDecline.setVisibility(View.GONE);
                    btnUpdateStatus.setText(R.string.action_status_in_progress);
                    break;
                case InProgress:
                    btnDecline.setVisibility(View.GONE);
                    btnUpdateStatus.setText(R.string.action_status_repairing);
                    break;
                case Repair:
                    btnDecline.setVisibility(View.GONE);
                    btnUpdateStatus.setText(R.string.title_service_completed);
                    break;
                case ServiceOver:
                    btnDecline.setVisibility(View.GONE);
                    btnUpdateStatus.setText(R.string.strServiceCompletedScreenTitle);
                    break;
                case TowingLoad:
                    btnDecline.setVisibility(View.GONE);
                    btnUpdateStatus.setText(R.string.action_status_el_delivery_location);
                    break;
                case ArriveDeliveryPoint:
                    btnDecline.setVisibility(View.GONE);
                    btnUpdateStatus.setText(R.string.action_status_driver_downloaded);
                    break;
                case TowingDeliver:
                    btnDecline.setVisibility(View.GONE);
                    btnUpdateStatus.setText(R.string.action_status_depot_delivered);
                    break;
                default:
                    hideBottomButtons();
                    break;
            }
        }
    }

    /**
     * Skipped while the activity is finishing. The positive answer sends updateStatus with the
     * last location as it is, without the LocationValidator check; the negative answer only
     * re-enables the button.
     */
    public void showAcceptConfirmation() {
        if (!requireActivity().isFinishing()) {
            MessageHelper.showConfirmation(requireContext(), MessageHelper.MessageType.INFO, getString(R.string.strConfirmArriveAssistance),
                    new MessageHelper.ConfirmCallback() {
                        @Override
                        public void onNegative() {
                            enableUpdateButton();
                        }

                        @Override
                        public void onPositive() {
                            if(hasCase()) {
                                Location location = getCurrentLocation();
                                mCaseInformationPresenter.updateStatus("" + mIncidentCaseVO.getId(),
                                        location, mIncidentCaseVO.getStatus());
                            }
                        }
                    }, R.string.title_button_call, R.string.message_confirmation_yes);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so applyCaseStatus has already set mIncidentCaseVO and the
        // views are bound.
        if (mIncidentCaseVO != null) {
            updateStatusViews(mIncidentCaseVO);
        }

        // A null case type name, or one outside the three special types, falls back to
        // getCaseTypeRes.
        if (caseViewModel != null) {
            if (caseViewModel.getCaseTypeName() != null) {
                if (isNonStandardType(caseViewModel.getCaseTypeName())) {
                    tvCaseType.setText(caseViewModel.getCaseTypeName());
                } else {
                    tvCaseType.setText(getResources().getString(caseViewModel.getCaseTypeRes()));
                }
            } else {
                tvCaseType.setText(getResources().getString(caseViewModel.getCaseTypeRes()));
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser result ignores resultCode: when the case is InProgress or PendingToStart,
        // for example after onCaseActionSelected, the case screen is reopened.
        if (requestCode == REQUEST_DIAL_CALL_NUMBER) {
            Log.e(TAG, "requestCode: " + requestCode);
            if ((mIncidentCaseVO.getStatus().equals(CaseStatus.InProgress) || CaseStatus.PendingToStart.equals(mIncidentCaseVO.getStatus()))) {
                openCaseInformation();
            }
        } else if (requestCode == REQUEST_REJECT_CODE) {
            requireActivity().finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read once here; onViewCreated calls caseViewModel.getCaseId() directly, so
        // KEY_CASE_INFORMATION must be present.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        final Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(KEY_CASE_INFORMATION)) {
            caseViewModel = (CaseViewModel) bundle.getSerializable(KEY_CASE_INFORMATION);
        }
        if (bundle != null && bundle.containsKey(KEY_CASE_STATUS)) {
            caseStatus = bundle.getInt(KEY_CASE_STATUS, -1);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Existing menu items are cleared, so only menu_case_details remains.
        menu.clear();
        inflater.inflate(R.menu.menu_case_details, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_case_info_new, container, false);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be called.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.miActionContact: {
                onContactClicked();
                return true;
            }
            case R.id.miActionCopy: {
                copyCaseNumber(getCaseTitle(mIncidentCaseVO));
                return true;
            }
            case R.id.miActionMap: {
                openRouteMap();
                return true;
            }
            // The up arrow that setToolbarTitle enables goes to the activity's back handling.
            case android.R.id.home: {
                requireActivity().onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The case lookup runs before binding because bindCaseDetails and initPresenters read
        // mIncidentCaseVO.
        applyCaseStatus(caseStatus, caseViewModel.getCaseId());

        // Views are looked up in rootView from onCreateView, the same view passed in here.
        bindViews(rootView);
        if (hasCase()) {
            bindCaseDetails();
        }
        initPresenters();
    }

    @Override
    public void showLocationError() {
        MessageHelper.showMessage(requireContext(), MessageHelper.MessageType.ERROR, getString(R.string.loc_error_message));
    }

    @Override
    public void hideProgress() {
        // Does nothing when no dialog was created or it is already hidden.
        if (mProgressUpdateStatusDialog != null && mProgressUpdateStatusDialog.isShowing()) {
            mProgressUpdateStatusDialog.dismiss();
        }
    }

    @Override
    public void showProgress() {
        // The dialog is built on first use and is not cancelable, so it stays up while the request
        // runs; the accept button is disabled as well.
        if (mProgressUpdateStatusDialog == null) {
            mProgressUpdateStatusDialog = DialogHelper2.createProgressDialog(requireContext(), R.string.loading_progress_message);
            mProgressUpdateStatusDialog.setCancelable(false);
        }
        if (mProgressUpdateStatusDialog != null && !mProgressUpdateStatusDialog.isShowing()) {
            mProgressUpdateStatusDialog.show();
        }
        disableUpdateButton();
    }

    @Override
    public void onUpdateFailed() {
        enableUpdateButton();
        if (!requireActivity().isFinishing()) {
            MessageHelper.showMessage(requireContext(), MessageHelper.MessageType.ERROR, getString(R.string.error_msg_default));
        }
    }

    /**
     * Works like dialNumber, but starts the chooser for result with REQUEST_DIAL_CALL_NUMBER; when
     * no dialer resolves, an alert is shown instead.
     */
    private void dialNumberForResult(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (getActivity() != null) {
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(Intent.createChooser(intent, "Call?"), REQUEST_DIAL_CALL_NUMBER);
            } else {
                AlertDialogHelper.showAlert(getActivity(), R.string.alert_title_dial_activity_error, null);
            }
        }
    }

    /**
     * Every view field is looked up here; the binding, toolbar and status methods need this to run
     * first.
     */
    private void bindViews(View views) {
        mapViewStartNavigation = views.findViewById(R.id.mapViewStartNavigation);
        toolbar = views.findViewById(R.id.toolbar);
        toolbar2 = views.findViewById(R.id.toolbar1);

        tvCaseNumber = views.findViewById(R.id.tvCaseNumber);
        tvCaseSource = views.findViewById(R.id.tvCaseSource);
        tvCaseType = views.findViewById(R.id.tvCaseType);
        trRejectReason = views.findViewById(R.id.trRejectReason);
        lblRejectReason = views.findViewById(R.id.lblRejectReason);
        tvRejectReason = views.findViewById(R.id.tvRejectReason);
        trRepairShopName = views.findViewById(R.id.trRepairShopName);
        trBreakdownLocation = views.findViewById(R.id.trBreakdownLocation);
        tvCaseRepairShopName = views.findViewById(R.id.tvCaseRepairShopName);
        trRepairShopAddress = views.findViewById(R.id.trRepairShopAddress);
        tvCaseRepairShopAddress = views.findViewById(R.id.tvCaseRepairShopAddress);
        tvCaseComment = views.findViewById(R.id.tvCaseComment);
        trSummary = views.findViewById(R.id.trSummary);
        lblCaseSummary = views.findViewById(R.id.lblCaseSummary);
        tvCaseSummary = views.findViewById(R.id.tvCaseSummary);
        tvCaseBreakdownAddress = views.findViewById(R.id.tvCaseBreakdownAddress);
        tvCaseEta = views.findViewById(R.id.tvCaseEta);
        tvCaseVin = views.findViewById(R.id.tvCaseVin);
        tvCaseGearType = views.findViewById(R.id.tvCaseGearType);
        tvCasePlate = views.findViewById(R.id.tvCasePlate);
        tvCaseVehicle = views.findViewById(R.id.tvCaseVehicle);
        tvCaseFuel = views.findViewById(R.id.tvCaseFuel);
        tvCaseFault = views.findViewById(R.id.tvCaseFault);
        trVehicleOwner = views.findViewById(R.id.trVehicleOwner);
        tvCaseRequester = views.findViewById(R.id.tvCaseRequester);

        rootButtonBottom = views.findViewById(R.id.rootButtonBottom);
        btnUpdateStatus = views.findViewById(R.id.btnUpdateStatus);
        btnDecline = views.findViewById(R.id.btnDecline);
    }


    /**
     * Rejected shows the reason row only for a non-empty reason; ServiceComplete shows the summary
     * row with the case summary. Other statuses keep the layout's default visibility.
     */
    private void updateStatusViews(IncidentCaseVO caseVO) {
        String sCase;
        switch (caseVO.getStatus()) {
            case Rejected:
                if (caseVO.getRejectReason() != null && !caseVO.getRejectReason().isEmpty()) {
                    trRejectReason.setVisibility(View.VISIBLE);
                    lblRejectReason.setText(getString(R.string.reject_cause));
                    tvRejectReason.setText(caseVO.getRejectReason());
                }
                break;
            case ServiceComplete:
                trSummary.setVisibility(View.VISIBLE);
                sCase = caseVO.getSummary();
                lblCaseSummary.setText(getString(R.string.service_case_summary));
                tvCaseSummary.setText(sCase);
            default:
                break;
        }
    }

    /**
     * The case number is used as the title for the number row, the clipboard and the route map.
     */
    private String getCaseTitle(IncidentCaseVO caseVO) {
        return caseVO.getCaseNumber();
    }

    /*Picks the stored case with the given id and applies the status passed in the arguments.*/
    private void applyCaseStatus(int status, int caseNumber) {
        // The stored status is replaced by the argument code on the object returned by
        // CaseStorage; the loop stops at the first id match, and no match leaves mIncidentCaseVO
        // null.
        final List<IncidentCaseVO> storedCases = CaseStorage.getCases(getActivity());
        for (final IncidentCaseVO caseVO : storedCases) {
            if (caseNumber == caseVO.getId()) {
                mIncidentCaseVO = caseVO;
                CaseStatus newStatus = CaseStatus.fromCode(status);
                mIncidentCaseVO.setStatus(newStatus);
                break;
            }
        }
    }

    /**
     * The result starts with the label, wrapped in <b> tags when boldText is set, then the
     * location text, then, when plainText is set, a newline and the address; the whole string is
     * trimmed. Example: label "L", location "Highway 5" and address "Exit 3" give "LHighway
     * 5\nExit 3".
     */
    private String buildBreakdownText(BreakdownLocationVO breakdownLocationVO, boolean plainText, boolean boldText) {
        final StringBuilder text = new StringBuilder();
        if (boldText) {
            text.append("<b>" + getString(R.string.comment_breakdown_location) + "</b>");
        } else {
            text.append(getString(R.string.comment_breakdown_location));
        }

        if (breakdownLocationVO != null) {
            final String breakdownLocation = breakdownLocationVO.getLocation();
            final String breakdownAddress = breakdownLocationVO.getAddress();
            if (!StringUtil.isNullOrEmpty(breakdownLocation)) {
                text.append(breakdownLocation);
            }

            if (plainText && !StringUtil.isNullOrEmpty(breakdownAddress)) {
                text.append("\n" + breakdownAddress);
            }
        }
        return text.toString().trim();
    }

    /**
     * Opens the dialer through a chooser; unlike dialNumberForResult, no result comes back.
     */
    private void dialNumber(String phone) {
        final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (getActivity() != null) {
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, "Call?"));
            } else {
                AlertDialogHelper.showAlert(getActivity(), R.string.alert_title_dial_activity_error, null);
            }
        }
    }

    /**
     * The label gets a colon, or <b> tags and no colon, and is followed by the shop description;
     * unlike the breakdown text it is not trimmed. Example: label "Shop" and description "North
     * Garage" give "Shop:North Garage".
     */
    private String buildRepairShopText(RepairShopVO repairShopVO, boolean boldText) {
        final StringBuilder text = new StringBuilder();
        if (boldText) {
            text.append("<b>" + getString(R.string.comment_repair_shop) + "</b>");
        } else {
            text.append(getString(R.string.comment_repair_shop) + ":");
        }

        if (repairShopVO != null) {
            final String repairShopName = repairShopVO.getDescription();
            if (!StringUtil.isNullOrEmpty(repairShopName)) {
                text.append(repairShopName);
            }
        }
        return text.toString();
    }

    /**
     * False for a null case, so callers treat a missing case as active.
     */
    private boolean isCancelledOrRejected(IncidentCaseVO caseVO) {
        return (caseVO != null) && (caseVO.getStatus().equals(CaseStatus.Cancelled)
                || caseVO.getStatus().equals(CaseStatus.Rejected));
    }

    /**
     * Sets the collapsing toolbar title, installs toolbar1 as the activity's action bar, then
     * hides its title and shows the up arrow; the casts require the host to be an
     * AppCompatActivity.
     */
    public void setToolbarTitle(CharSequence title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }

        if (toolbar2 != null) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) requireActivity();
            appCompatActivity.setSupportActionBar(toolbar2);
        }

        if (((AppCompatActivity) requireActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onRequestError(Response<CaseStatusResponse> response) {
        // Every server error re-enables the button. A body that fails to parse, or one without an
        // error key, goes to the catch and shows the default message.
        enableUpdateButton();
        try {
            ErrorResponse error = ServiceLocator
                    .parseError(ErrorResponse.class, response.errorBody());
            // The dialog button for the cancellation error leads to the cancelled-status photo
            // flow, which also finishes this activity.
            if (error.getErrorKey().equalsIgnoreCase(EXCEPTION_CANCELLED_BY_AGA_ERROR_MESSAGE)) {
                MessageHelper.showMessage(requireContext(), MessageHelper.MessageType.ERROR, error.getMessage(), (dialog, which) -> {
                    openPhotoUpload();
                    requireActivity().finish();
                });
            } else {
                MessageHelper.showMessage(requireContext(), MessageHelper.MessageType.ERROR, error.getMessage());
            }
        } catch (Exception e) {
            Log.e(TAG, "showDialogError", e);
            MessageHelper.showMessage(requireContext(), MessageHelper.MessageType.ERROR, getString(R.string.error_msg_default));
        }
    }


    @Override
    public void showErrorRes(int textRes) {
        // Variant that takes a string resource; both variants re-enable the accept button before
        // showing the message.
        showError(getString(textRes));
    }

    @Override
    public void showError(String error) {
        enableUpdateButton();
        MessageHelper.showMessage(requireContext(), MessageHelper.MessageType.ERROR, error);
    }

    @Override
    public void openRejectReasons(int case_Reject, List<RejectReason> reasonVOList) {
        // Opens the reject screen with the case number and the reasons wrapped in
        // RejectReasonList; onActivityResult handles its return under REQUEST_REJECT_CODE.
        Intent intent = new Intent(requireActivity(), DriverRejectCaseActivity.class);
        intent.putExtra("KEY_EXT_CASE_NUMBER2", mIncidentCaseVO.getCaseNumber());
        intent.putExtra("com.peldetra.hexalitepa.ui.rejectCase.RejectCaseActivity.EXTRA_REASON_LIST",
                new RejectReasonList(case_Reject, reasonVOList));
        startActivityForResult(intent, REQUEST_REJECT_CODE);
        requireActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void onPhotoAction(PhotoType photoType) {
        // ArrivedOnSpot starts the photo flow; any other type returns RESULT_OK with the case id,
        // phone and vehicle details to the caller. Both paths finish the activity.
        if (photoType == PhotoType.ArrivedOnSpot) {
            Intent intent = new Intent(requireActivity(), BaseCaseUIFlowActivity.class);
            intent.putExtra("caseId", caseViewModel.getCaseId());
            intent.putExtra("photoType", photoType.getValue());
            intent.putExtra("phoneNumbers", mIncidentCaseVO.getBreakdownLocation().getPhoneNumber());
            intent.putExtra("vehicleDetails", caseViewModel.getVehicleDetails());
            startActivity(intent);
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("caseId", caseViewModel.getCaseId());
            resultIntent.putExtra("phoneNumbers", mIncidentCaseVO.getBreakdownLocation().getPhoneNumber());
            resultIntent.putExtra("vehicleDetails", caseViewModel.getVehicleDetails());
            requireActivity().setResult(Activity.RESULT_OK, resultIntent);
        }
        requireActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        requireActivity().finish();
    }

    @Override
    public void onCaseActionSelected(CaseAction action) {
        // Moves the local status to the step the action reaches, then asks to call the customer.
        // ACCEPT_BY_DRIVER gives PendingToStart, both start actions give InProgress, and other
        // actions keep the status; onActivityResult reopens the screen for those two statuses.
        switch (action) {
            case ACCEPT_BY_DRIVER:
                mIncidentCaseVO.setStatus(CaseStatus.PendingToStart);
                break;

            case START_ASSISTANCE:
            case ACCEPT_AND_START_ASSISTANCE:
                mIncidentCaseVO.setStatus(CaseStatus.InProgress);
                break;
        }
        showConfirmDialog();
    }

    /**
     * Empty: when no reasons come back, the screen stays as it is.
     */
    @Override
    public void onReasonsEmpty() {

    }

    /**
     * Empty: a cancelled reasons request also leaves the screen unchanged.
     */
    @Override
    public void onReasonsCancelled() {

    }
}
