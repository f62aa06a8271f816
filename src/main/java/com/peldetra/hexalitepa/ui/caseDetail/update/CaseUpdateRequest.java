/*
 * JSON request body shared by the case status calls, carrying the case id, driver location and
 * address, distance, reject reason and status date. Gson maps each field to the name in its
 * SerializedName annotation, so renaming a Java field leaves the JSON key unchanged.
 */
package com.peldetra.hexalitepa.ui.caseDetail.update;

import com.google.gson.annotations.SerializedName;

public class CaseUpdateRequest {
  @SerializedName("caseId")
  private String caseId;

  /**
   * Typed as Object but set only through a Boolean setter; starts null until setCaseSuccess is
   * called.
   */
  @SerializedName("caseSuccess")
  private Object  caseSuccess = null;

  @SerializedName("cityName")
  private String  cityName;

  @SerializedName("districtName")
  private String  districtName;

  @SerializedName("driverAddress")
  private String  driverAddress;

  /**
   * Primitive fields cannot be null, so they are sent as 0 unless set.
   */
  @SerializedName("driverDistance")
  private float   optionalDriverDistance;

  @SerializedName("driverETA")
  private long    optionalDriverETA;

  @SerializedName("provinceName")
  private String  provinceName;

  /**
   * Reason id and free text for a refusal, under the driverRefuseReason JSON keys.
   */
  @SerializedName("driverRefuseReasonId")
  private String  reasonId;

  @SerializedName("driverRefuseReasonText")
  private String  rejectType;

  @SerializedName("statusDate")
  private String  status_date;

  @SerializedName("statusLocation")
  private GeoPoint statusLocation;

  public void setCaseId(String caseId) {
    this.caseId = caseId;
  }

  public void setCaseSuccess(Boolean caseSuccess) {
    this.caseSuccess = caseSuccess;
  }

  public void setCityName(String cityName) {
    this.cityName = cityName;
  }

  public void setDistrictName(String districtName) {
    this.districtName = districtName;
  }

  public void setDriverAddress(String driverAddress) {
    this.driverAddress = driverAddress;
  }

  public void setOptionalDriverDistance(float optionalDriverDistance) {
    this.optionalDriverDistance = optionalDriverDistance;
  }

  public void setProvinceName(String provinceName) {
    this.provinceName = provinceName;
  }

  public void setReasonId(String reasonId) {
    this.reasonId = reasonId;
  }

  public void setRejectType(String rejectType) {
    this.rejectType = rejectType;
  }

  public void setStatusLocation(GeoPoint statusLocation) {
    this.statusLocation = statusLocation;
  }

  public void setStatusDate(String status_date) {
    this.status_date = status_date;
  }
}
