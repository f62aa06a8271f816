/*
 * Routes a case into the right photo-capture screen and then steps it through the follow-up
 * screens. onCreate reads the photo type and the case from the launching intent. The case comes
 * from a parcelable extra, or otherwise from a lookup by id. It then starts either the upload
 * screen or a category screen. Each category screen is started with a request code equal to the
 * case list type it is given. onActivityResult uses that code to pick the next screen. The fields
 * inProgressCase and photoType carry the case and mode across these steps, and any result other
 * than RESULT_OK ends the flow as cancelled.
 */
package com.peldetra.hexalitepa.cases;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.RequestStatus;
import com.peldetra.hexalitepa.cases.ui.CaseCategoryPhotoActivity;
import com.peldetra.hexalitepa.cases.ui.UploadPhotoActivity;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationActivityNew;
import com.peldetra.hexalitepa.ui.caseDetail.CaseViewModelTransform;
import com.peldetra.hexalitepa.util.IncidentCaseUtils;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.ProductType;
import com.peldetra.hexalitepa.vo.ServiceStatus;
import com.peldetra.hexalitepa.vo.ServiceType;

public class BaseCaseUIFlowActivity extends AppCompatActivity {
  private static final String TAG = BaseCaseUIFlowActivity.class.getSimpleName();

  public static final String EXTRA_IS_CASE_CANCEL = "isCaseCancel";
  public static final String EXTRA_PHONE_NUMBERS = "phoneNumbers";
  public static final String EXTRA_CASE_NUMBER = "externalCaseNumber2";
  public static final String EXTRA_CASE_LIST_TYPE = "caseListType";
  public static final String EXTRA_CASE_ID = "caseId";
  public static final String EXTRA_CATEGORY_CONFIG_FILE = "categoryConfigFile";
  public static final String EXTRA_INCIDENT_CASE_VO = "incidentCaseVO";
  public static final String EXTRA_PHOTO_TYPE = "photoType";
  public static final String EXTRA_VEHICLE_DETAILS = "vehicleDetails";

  /**
   * Case id taken from the last OK result that carried data; openUploadPhoto uses it only when
   * there is no inProgressCase.
   */
  private int cancelCaseId;
  /**
   * Raw photo type from the intent, -1 when the extra is absent; it is forwarded unchanged to
   * every category screen.
   */
  private int photoUploadId;
  private CaseStatus photoType;
  private IncidentCaseVO inProgressCase;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    photoUploadId = getIntent().getIntExtra(EXTRA_PHOTO_TYPE, -1);
    photoType = CaseStatus.fromType(photoUploadId);

    int caseId = getIntent().getIntExtra(EXTRA_CASE_ID, -1);
    String externalCaseNumber2 = getIntent().getStringExtra(EXTRA_CASE_NUMBER);

    // A case passed in the intent takes priority over the stored copy looked up by id.
    if (getIntent().hasExtra(EXTRA_INCIDENT_CASE_VO)) {
      inProgressCase = getIntent().getParcelableExtra(EXTRA_INCIDENT_CASE_VO);
    } else {
      inProgressCase = IncidentCaseUtils.findIncidentCaseById(this, caseId);
    }
    // For the cancellation photo type, the text status is overwritten before any screen receives
    // the case.
    if (CaseStatus.CanceledStatus.equals(photoType)) {
      if (inProgressCase != null) {
        inProgressCase.setTextCaseStatus(RequestStatus.CANCELLED_BY_AGA.getRequestStatus());
      }
    }

    // Screens are launched only on first creation; after a recreation the child screen from the
    // earlier launch is still running, and launching again would start the flow twice.
    if (savedInstanceState == null) {
      if (!CaseStatus.None.equals(photoType) && inProgressCase != null) {
        // A completed case skips category capture and goes straight to upload.
        if (inProgressCase.getRequestStatus().equals(RequestStatus.COMPLETED)) {
          openUploadPhoto();
        } else {
          openCategoryPhoto(inProgressCase, photoType);
        }
      } else {
        // When no case is found, a placeholder with the given id and external number is built and
        // marked Cancelled, so openCategoryPhoto takes its cancel branch.
        if (inProgressCase == null) {
          IncidentCaseVO incidentCaseVO = new IncidentCaseVO();
          incidentCaseVO.setCaseId(caseId);
          incidentCaseVO.setCaseType("RSA");
          incidentCaseVO.setExternalRequestId2(externalCaseNumber2);
          incidentCaseVO.setCaseStatus(ServiceStatus.Cancelled);
          openCategoryPhoto(incidentCaseVO, photoType);
        } else {
          // With photo type None and an existing case there is nothing to capture, so the screen
          // returns OK at once.
          setResult(RESULT_OK);
          finish();
        }
      }
    }
  }

  private void openUploadPhoto() {
    Intent intent = new Intent(BaseCaseUIFlowActivity.this, UploadPhotoActivity.class);
    if (inProgressCase == null) {
      IncidentCaseVO cancelledCase = new IncidentCaseVO();
      cancelledCase.setCaseId(cancelCaseId);
      cancelledCase.setCaseStatus(ServiceStatus.Cancelled);
      cancelledCase.setTextCaseStatus(RequestStatus.CANCELLED_BY_AGA.getRequestStatus());
      intent.putExtra(EXTRA_INCIDENT_CASE_VO, cancelledCase);
    } else {
      intent.putExtra(EXTRA_INCIDENT_CASE_VO, inProgressCase);
    }
    startActivity(intent);
    overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    // This screen is finished so that leaving the upload screen does not come back here.
    this.finish();
  }

  /**
   * The branch order decides the config file. Cancelled is tested first, so a cancelled RSA case
   * still gets the cancel config. RSA and special assistance cases then match regardless of
   * status. After that, InProgress leads to towing step 1, TowingLoad leads to case information,
   * and every other status leads to towing step 2. An OEM product type selects the oem_ variant of
   * each config.
   */
  private void openCategoryPhoto(final IncidentCaseVO incidentCaseVO,
      CaseStatus caseStatus) {
    final Intent categoryPhotoIntent = new Intent(this, CaseCategoryPhotoActivity.class);
    categoryPhotoIntent.putExtra(EXTRA_INCIDENT_CASE_VO, incidentCaseVO);
    categoryPhotoIntent.putExtra(EXTRA_PHOTO_TYPE, photoUploadId);
    if (incidentCaseVO.getCaseStatus().equals(ServiceStatus.Cancelled)) {
      categoryPhotoIntent.putExtra(EXTRA_CATEGORY_CONFIG_FILE, "cancel_case_category_event");
      categoryPhotoIntent.putExtra(EXTRA_CASE_LIST_TYPE, 0);
      this.startActivityForResult(categoryPhotoIntent, 0);
    } else if ((incidentCaseVO.getCaseType().equalsIgnoreCase(ServiceType.RSA.toString()) || incidentCaseVO.getCaseType()
        .equalsIgnoreCase(ServiceType.SPECIAL_ASSISTANCE.toString()))) {
      categoryPhotoIntent.putExtra(EXTRA_CATEGORY_CONFIG_FILE,
          incidentCaseVO.getProductType() == ProductType.OEM ? "oem_rsa_case_category_event"
              : "rsa_case_category_event");
      categoryPhotoIntent.putExtra(EXTRA_CASE_LIST_TYPE, 1);
      this.startActivityForResult(categoryPhotoIntent, 1);
    } else if (incidentCaseVO.getCaseStatus().equals(ServiceStatus.InProgress)) {
      categoryPhotoIntent.putExtra(EXTRA_CATEGORY_CONFIG_FILE,
          incidentCaseVO.getProductType() == ProductType.OEM ? "oem_towing_case_category_event1"
              : "towing_case_category_event1");
      categoryPhotoIntent.putExtra(EXTRA_CASE_LIST_TYPE, 2);
      this.startActivityForResult(categoryPhotoIntent, 2);
    } else if (incidentCaseVO.getCaseStatus().equals(ServiceStatus.TowingLoad)) {
      openCaseInformation(incidentCaseVO);
    } else {
      categoryPhotoIntent.putExtra(EXTRA_CATEGORY_CONFIG_FILE,
          incidentCaseVO.getProductType() == ProductType.OEM ? "oem_towing_case_category_event2"
              : "towing_case_category_event2");
      categoryPhotoIntent.putExtra(EXTRA_CASE_LIST_TYPE, 3);
      this.startActivityForResult(categoryPhotoIntent, 3);
    }
  }

  private void openCaseInformation(IncidentCaseVO incidentCaseVO) {
    Intent caseInformationIntent = new Intent(this, CaseInformationActivityNew.class);
    // The passed case is mutated, so a later openCategoryPhoto on the same object no longer sees
    // InProgress or TowingLoad.
    incidentCaseVO.setCaseStatus(ServiceStatus.ArriveDeliveryPoint);
    caseInformationIntent.putExtra("KEY_VIEW_MODEL", CaseViewModelTransform.toCaseViewModelFromVo(this, incidentCaseVO));
    caseInformationIntent.putExtra("caseStatus", ServiceStatus.ArriveDeliveryPoint.getCode());
    this.startActivityForResult(caseInformationIntent, 4);
    overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    boolean isCancelledCase = false;
    if (resultCode == RESULT_OK) {
      if (data != null) {
        Bundle bundle = data.getExtras();
        cancelCaseId = bundle.getInt(EXTRA_CASE_ID);
      }

      if (data != null) {
        Bundle bundle = data.getExtras();
        // This int is scoped to the block; the photoType passed at the later openCategoryPhoto
        // calls is the CaseStatus field.
        int photoType = bundle.getInt(EXTRA_PHOTO_TYPE);
        if (photoType == CaseStatus.CanceledStatus.getType()) {
          isCancelledCase = true;
        }
      }

      // A cancellation result reloads the case by the returned id and restarts category capture in
      // cancel mode; if the lookup finds nothing, no screen is started.
      if (isCancelledCase) {
        IncidentCaseVO incidentCaseVO = IncidentCaseUtils.findIncidentCaseById(this, data.getExtras().getInt(EXTRA_CASE_ID));
        if (incidentCaseVO != null) {
          incidentCaseVO.setCaseStatus(ServiceStatus.Cancelled);
          openCategoryPhoto(incidentCaseVO, CaseStatus.CanceledStatus);
        }
      } else if (data != null && data.getExtras().getBoolean(EXTRA_IS_CASE_CANCEL)) {
        inProgressCase.setCaseStatus(ServiceStatus.Cancelled);
        openCategoryPhoto(inProgressCase, photoType);
      } else {
        // Request codes: 0 cancel, 1 RSA, 2 and 3 towing steps, 4 case information
        switch (requestCode) {
          case 1:
          case 0:
          case 3:
            openUploadPhoto();
            break;
          // Trace for a towing case: code 2 leads to case information, which sets
          // ArriveDeliveryPoint. Its result, code 4, reopens category capture, which now falls to
          // towing step 2, code 3. Code 3 then leads to upload.
          case 2:
            openCaseInformation(inProgressCase);
            break;
          case 4:
            openCategoryPhoto(inProgressCase, photoType);
            break;
        }
      }
    } else {
      // Any non-OK result from any step ends the whole flow.
      cancelAndFinish();
    }
  }

  private void cancelAndFinish() {
    Intent data = new Intent();
    setResult(RESULT_CANCELED, data);

    this.finish();
  }
}
