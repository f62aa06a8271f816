/*
 * Realm-persisted photo category of one case, holding its captured images in display order.
 * CaseRepository creates these records and queries them by caseId, categoryId or imageDocTypeName,
 * sorting by orderIndex.
 */
package com.peldetra.hexalitepa.cases.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CaseCategoryRecord extends RealmObject {
  /**
   * Random UUID passed to createObject when the record is made; there is no setter because Realm
   * fixes the primary key at creation.
   */
  @PrimaryKey private String id;
  private int caseId;
  private int categoryId;
  private int orderIndex;
  private String categoryName;
  private String imageDocTypeName;
  /**
   * Holds only the images that were selected when the record was built.
   */
  private RealmList<CaseImageRecord> imageModelList;

  public CaseCategoryRecord() {
  }

  public String getId() {
    return id;
  }

  public void setCaseId(int caseId) {
    this.caseId = caseId;
  }

  public void setCategoryId(int categoryId) {
    this.categoryId = categoryId;
  }

  public void setCategoryName(String categoryName) {
    this.categoryName = categoryName;
  }

  public void setImageDocTypeName(String imageDocTypeName) {
    this.imageDocTypeName = imageDocTypeName;
  }

  public void setImageModelList(RealmList<CaseImageRecord> imageModelList) {
    this.imageModelList = imageModelList;
  }

  public void setOrderIndex(int orderIndex) {
    this.orderIndex = orderIndex;
  }

  public int getCategoryId() {
    return categoryId;
  }

  public String getCategoryName() {
    return this.categoryName;
  }

  public String getImageDocTypeName() {
    return imageDocTypeName;
  }

  public RealmList<CaseImageRecord> getImageModelList() {
    return imageModelList;
  }
}
