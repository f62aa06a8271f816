/*
 * Serializable holder of one case's display data: vehicle, fault, ETA, requester, repair shop and
 * breakdown details, plus the case-type strings the case info screen chooses between. Being
 * Serializable lets it travel in a fragment argument Bundle. Apart from two derived checks, each
 * member just stores or returns one field.
 */
package com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model;

import java.io.Serializable;

public class CaseInformation implements Serializable {
  /**
   * String fields start as "", so getters return "" rather than null unless a setter was given
   * null.
   */
  private String caseType = "";
  private String eta = "";
  private String etaDatetime = "";
  private String fault = "";
  private String vehicle = "";
  private String plate = "";
  private String vinNumber = "";
  private String gearType = "";
  private String fuelType = "";
  private String requester = "";
  private String comment = "";
  private String repairShopName = "";
  private String repairShopAddress = "";

  private String breakdownName = "";
  private String breakdownAddress = "";
  /**
   * caseId and caseWithVehicleResource default to 0 until set.
   */
  private int caseId;

    /**
     * Case-type text the info screen shows when specialCaseType is null or not one of its known
     * types.
     */
    private String caseWithVehicle = "";
  private int caseWithVehicleResource;
  private String subFault = "";
  private String specialCaseType = "";

  public void setBreakdownAddress(String breakdownAddress) {
    this.breakdownAddress = breakdownAddress;
  }

  public void setCaseId(int caseId) {
    this.caseId = caseId;
  }

  public void setCaseType(String caseType) {
    this.caseType = caseType;
  }

  public void setCaseWithVehicle(String caseWithVehicle) {
    this.caseWithVehicle = caseWithVehicle;
  }

  public void setCaseWithVehicleResource(int caseWithVehicleResource) {
    this.caseWithVehicleResource = caseWithVehicleResource;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public void setEta(String eta) {
    this.eta = eta;
  }

  public void setEtaDatetime(String etaDatetime) {
    this.etaDatetime = etaDatetime;
  }

  public void setFault(String fault) {
    this.fault = fault;
  }

  public void setFuelType(String fuelType) {
    this.fuelType = fuelType;
  }

  public void setGearType(String gearType) {
    this.gearType = gearType;
  }

  public void setPlate(String plate) {
    this.plate = plate;
  }

  public void setRepairShopAddress(String repairShopAddress) {
    this.repairShopAddress = repairShopAddress;
  }

  public void setRepairShopName(String repairShopName) {
    this.repairShopName = repairShopName;
  }

  public void setRequester(String requester) {
    this.requester = requester;
  }

  public void setSpecialCaseType(String specialCaseType) {
    this.specialCaseType = specialCaseType;
  }

  public void setSubFault(String subFault) {
    this.subFault = subFault;
  }

  public void setVehicle(String vehicle) {
    this.vehicle = vehicle;
  }

  public void setVinNumber(String vinNumber) {
    this.vinNumber = vinNumber;
  }

  public String getCaseType() {
    return caseType;
  }

  /**
   * A repair shop is known when it has a name.
   */
  public boolean hasRepairShop() {
    // Checks null as well as empty, since setRepairShopName can store null; "" or null gives
    // false, any other name gives true.
    return repairShopName != null && !repairShopName.isEmpty();
  }

  public String getBreakdownAddress() {
    return breakdownAddress;
  }

  public int getCaseId() {
    return caseId;
  }

  public String getCaseWithVehicle() {
    return caseWithVehicle;
  }

  public int getCaseWithVehicleResource() {
    return caseWithVehicleResource;
  }

  public String getComment() {
    return comment;
  }

  public String getEta() {
    return eta;
  }

  public String getEtaDatetime() {
    return etaDatetime;
  }

  public String getFault() {
    return fault;
  }

  public String getFuelType() {
    return fuelType;
  }

  public String getGearType() {
    return gearType;
  }

  public String getPlate() {
    return plate;
  }

  public String getRepairShopAddress() {
    return repairShopAddress;
  }

  public String getRepairShopName() {
    return repairShopName;
  }

  public String getRequester() {
    return requester;
  }

  /**
   * May be null if setSpecialCaseType stored null; the info screen checks for that before matching
   * it.
   */
  public String getSpecialCaseType() {
    return specialCaseType;
  }

  public String getSubFault() {
    return subFault;
  }

  public boolean isTowing() {
    // Literal first, so a null caseType yields false instead of throwing; "TOWING" or "Towing"
    // both yield true.
    return "towing".equalsIgnoreCase(caseType);
  }

  public String getVehicle() {
    return vehicle;
  }

  public String getVinNumber() {
    return vinNumber;
  }
}
