package com.peldetra.hexalitepa.ui.caseDetail.update;

import com.google.gson.annotations.SerializedName;

/**
 * Position sent with a status change (CaseUpdateRequest.statusLocation): latitude and longitude as
 * decimal strings, e.g. {"latitude":"31.2304","longitude":"121.4737"}.
 */
public class GeoPoint {

  @SerializedName("latitude")
  private String latitude;

  @SerializedName("longitude")
  private String longitude;

  public void setLatitude(String latitude) {
    this.latitude = latitude;
  }

  public void setLongitude(String longitude) {
    this.longitude = longitude;
  }
}
