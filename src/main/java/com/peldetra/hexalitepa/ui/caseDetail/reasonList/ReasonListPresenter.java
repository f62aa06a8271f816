/*
 * Loads refuse reasons for a case and routes the result to a ReasonListView. loadRejectReasons
 * shows loading and enqueues the request, and the callback hides loading on every outcome. A
 * transport failure shows a generic error and a 2xx response hands the list to the view. Any other
 * response is parsed as an error body, which either starts the canceled-case screen or shows the
 * server's message.
 */
package com.peldetra.hexalitepa.ui.caseDetail.reasonList;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.ErrorResponse;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.cases.BaseCaseUIFlowActivity;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.ui.rejectCase.RefuseReason;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReasonListPresenter {
  private static final String TAG = "ReasonListPresenter";
  private ReasonListView mView;
  private ReasonListApi mReasonRejectCaseInterface;

  public ReasonListPresenter(ReasonListView view, ReasonListApi reasonRejectCaseInterface) {
    this.mView = view;
    this.mReasonRejectCaseInterface = reasonRejectCaseInterface;
  }

  /**
   * Starts BaseCaseUIFlowActivity with the canceled status type as "photoType" and the case id as
   * an int extra, using the view's Context.
   */
  private void startCanceledCaseFlow(int caseId) {
    Context context = mView.getContext();

    Intent intentCanceled = new Intent(context, BaseCaseUIFlowActivity.class);
    intentCanceled.putExtra("photoType", CaseStatus.CanceledStatus.getType());
    intentCanceled.putExtra("caseId", caseId);
    context.startActivity(intentCanceled);
  }

  public void handleRejectError(int caseId, Response<List<RefuseReason>> response) {

    mView.hideLoading();
    try {

      // Any exception here, from parsing the error body or from a null code on the next line, ends
      // in the catch and shows the generic error resource.
      ErrorResponse errorResponse = RestServiceFactory.parseBodyOrThrow(ErrorResponse.class, response.errorBody());
      String code = errorResponse.getCode();
      // Only this one server code leads to the canceled-case flow; any other code shows the
      // server's message.
      if (code.equalsIgnoreCase("exception.constants.driver.invalidStatusTransition.CANCELLED_BY_AGA.error.message")) {
        startCanceledCaseFlow(caseId);
      } else {
        mView.showMessage(errorResponse.getMessage());
      }
    } catch (Exception e) {
      Log.e(TAG, e.toString(), e);
      mView.showErrorResource(R.string.error_grid);
    }
  }

  public void handleRejectSuccess(int caseId, Response<List<RefuseReason>> response) {

    mView.hideLoading();
    mView.showReasons(caseId, response.body());
  }

  public void loadRejectReasons(int caseId, String token) {

    mView.showLoading();
    mReasonRejectCaseInterface.getRejectReasons(token)
        .enqueue(new Callback<List<RefuseReason>>() {
          @Override
          public void onFailure(@NotNull Call<List<RefuseReason>> call, @NotNull Throwable t) {
            mView.hideLoading();
            mView.showErrorResource(R.string.error_grid);
          }

          @Override
          public void onResponse(@NotNull Call<List<RefuseReason>> call,
              @NotNull Response<List<RefuseReason>> response) {

            // isSuccessful means an HTTP status from 200 to 299.
            if (response.isSuccessful()) {
              handleRejectSuccess(caseId, response);
            } else {
              handleRejectError(caseId, response);
            }
          }
        });
  }
}
