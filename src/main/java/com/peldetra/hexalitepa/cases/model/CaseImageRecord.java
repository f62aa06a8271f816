/*
 * Realm-persisted single photo of a case category, with its location, capture time, file path,
 * image bytes, ordering id and upload flag. It lives in a CaseCategoryRecord image list.
 */
package com.peldetra.hexalitepa.cases.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CaseImageRecord extends RealmObject {
  /**
   * Built by CaseRepository as a random UUID, a colon and the creation time in milliseconds.
   */
  @PrimaryKey private String id;
  private double imageLatitude;
  private double imageLongitude;
  private String imageTimeTaken;
  /**
   * CaseRepository.markImageUploaded finds the image to update by matching this path exactly.
   */
  private String imagePath;
  private byte[] imageByteArray;
  private int fitOrderId;
  /**
   * Starts false, then is copied from the source model at creation and set true by
   * markImageUploaded.
   */
  private boolean isUploaded;

  public CaseImageRecord() {
    isUploaded = false;
  }

  public void setImageByteArray(byte[] imageByteArray) {
    this.imageByteArray = imageByteArray;
  }

  public void setImageLatitude(double imageLatitude) {
    this.imageLatitude = imageLatitude;
  }

  public void setImageLongitude(double imageLongitude) {
    this.imageLongitude = imageLongitude;
  }

  public void setImageTimeTaken(String imageTimeTaken) {
    this.imageTimeTaken = imageTimeTaken;
  }

  public void setImagePath(String imagePath) {
    this.imagePath = imagePath;
  }

  public void setFitOrderId(int fitOrdreId) {
    this.fitOrderId = fitOrdreId;
  }

  public String getId() {
    return id;
  }

  public double getImageLatitude() {
    return imageLatitude;
  }

  public double getImageLongitude() {
    return imageLongitude;
  }

  public String getImageTimeTaken() {
    return imageTimeTaken;
  }

  public String getImagePath() {
    return imagePath;
  }

  public void setUploaded(boolean uploaded) {
    isUploaded = uploaded;
  }

  public boolean isUploaded() {
    return isUploaded;
  }

  public int getFitOrderId() {
    return this.fitOrderId;
  }
}
