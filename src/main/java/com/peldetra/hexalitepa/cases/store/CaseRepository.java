/*
 * Stores and queries the photo categories and images of cases in the default Realm instance, which
 * the constructor opens. It turns CategoryModel and ImageModel objects into CaseCategoryRecord and
 * CaseImageRecord rows. Each public data method begins a transaction unless one is already open
 * and commits at the end, even when the caller began it. Results are tied to this instance, so
 * close should come only after callers are done with them, and openRealm reopens it.
 */
package com.peldetra.hexalitepa.cases.store;

import com.peldetra.hexalitepa.cases.model.CaseCategoryRecord;
import com.peldetra.hexalitepa.cases.model.CaseImageRecord;
import com.peldetra.hexalitepa.cases.ui.CategoryModel;
import com.peldetra.hexalitepa.cases.ui.ImageModel;
import com.peldetra.hexalitepa.cases.ui.ImageViewType;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;
import java.util.UUID;

public class CaseRepository {
  private Realm realm;

  public CaseRepository() {
    openRealm();
  }

  /**
   * Callers must hold an open transaction, because Realm's createObject requires one.
   */
  private CaseCategoryRecord createCaseRecord(CategoryModel categoryList, int caseId) {
    CaseCategoryRecord caseCategoryRecord =
        realm.createObject(CaseCategoryRecord.class, UUID.randomUUID().toString());
    caseCategoryRecord.setCaseId(caseId);
    caseCategoryRecord.setCategoryId(categoryList.getCategoryId());
    caseCategoryRecord.setCategoryName(categoryList.getCategoryName());
    caseCategoryRecord.setImageDocTypeName(categoryList.getImageDocTypeName());
    caseCategoryRecord.setOrderIndex(categoryList.getOrderIndex());
    RealmList<CaseImageRecord> imageRecords = new RealmList<>();
    List<ImageModel> imageModels = categoryList.getListImages();
    for (ImageModel model : imageModels) {
      // Only images whose view type is IMAGE_SELECTED are stored; a category with none selected
      // gets an empty list.
      if (model.getImageViewType().equals(ImageViewType.IMAGE_SELECTED)) {
        String imagePath = model.getThumbnailDrawable();
        String imageTimeTaken = model.getTimeTaken();
        // The random UUID alone keeps the key unique; the timestamp suffix records the creation
        // time.
        String id = UUID.randomUUID().toString() + ":" + System.currentTimeMillis();
        CaseImageRecord imageRecord = realm.createObject(CaseImageRecord.class, id);
        imageRecord.setImagePath(imagePath);
        imageRecord.setImageByteArray(model.getImageByteArray());
        imageRecord.setImageLatitude(model.getLatitude());
        imageRecord.setImageLongitude(model.getLongitude());
        imageRecord.setImageTimeTaken(imageTimeTaken);
        imageRecord.setFitOrderId(model.getFitOrderId());
        imageRecord.setUploaded(model.isUploaded());
        imageRecords.add(imageRecord);
      }
    }
    caseCategoryRecord.setImageModelList(imageRecords);
    return caseCategoryRecord;
  }

  /**
   * Removes every category record of the case; an empty match skips the delete but still commits.
   */
  public void deleteCase(int caseId) {
    if (!realm.isInTransaction()) {
      realm.beginTransaction();
    }
    RealmResults<CaseCategoryRecord> results = realm.where(CaseCategoryRecord.class)
        .equalTo("caseId", caseId)
        .findAll();
    if (!results.isEmpty()) {
      results.deleteAllFromRealm();
    }
    realm.commitTransaction();
  }

  public void close() {
    if (realm != null) {
      realm.close();
    }
  }

  /**
   * Categories come back in ascending orderIndex, as live Realm results that stop being usable
   * once this repository is closed.
   */
  public RealmResults<CaseCategoryRecord> findCases(int caseId) {
    if (!realm.isInTransaction()) {
      realm.beginTransaction();
    }
    RealmResults<CaseCategoryRecord> results = realm.where(CaseCategoryRecord.class)
        .equalTo("caseId", caseId)
        .sort("orderIndex", Sort.ASCENDING)
        .findAll();
    realm.commitTransaction();
    return results;
  }

  public void openRealm() {
    realm = Realm.getDefaultInstance();
  }

  /**
   * True only when the case has at least one PICTURES_OF_ENVIRONMENT category and at least one
   * VCRF_CANCELLATION category; either one alone gives false.
   */
  public boolean hasRequiredImages(int caseId) {
    if (!realm.isInTransaction()) {
      realm.beginTransaction();
    }
    RealmResults<CaseCategoryRecord> units = realm.where(CaseCategoryRecord.class)
        .equalTo("caseId", caseId)
        .equalTo("imageDocTypeName", "PICTURES_OF_ENVIRONMENT")
        .findAll();
    RealmResults<CaseCategoryRecord> stateRight = realm.where(CaseCategoryRecord.class)
        .equalTo("caseId", caseId)
        .equalTo("imageDocTypeName", "VCRF_CANCELLATION")
        .findAll();
    boolean hasRequiredImages = !units.isEmpty() && !stateRight.isEmpty();
    realm.commitTransaction();
    return hasRequiredImages;
  }

  /**
   * Deletes all records for this case and category id before adding a fresh one, so the pair ends
   * with exactly one record built from the given model.
   */
  public void replaceCategory(int caseId, CategoryModel category) {
    if (!realm.isInTransaction()) {
      realm.beginTransaction();
    }
    RealmResults<CaseCategoryRecord> caseRecord = realm.where(CaseCategoryRecord.class)
        .equalTo("caseId", caseId)
        .equalTo("categoryId", category.getCategoryId())
        .findAll();
    if (!caseRecord.isEmpty()) {
      caseRecord.deleteAllFromRealm();
    }
    CaseCategoryRecord caseCategoryRecord = createCaseRecord(category, caseId);
    realm.copyToRealm(caseCategoryRecord);
    realm.commitTransaction();
  }

  /**
   * Marks only the first image in the category whose path equals imagePath; an unknown category id
   * or an unmatched path leaves the data unchanged.
   */
  public void markImageUploaded(String caseCategoryId, String imagePath) {
    if (!realm.isInTransaction()) {
      realm.beginTransaction();
    }
    CaseCategoryRecord caseCategoryRecord = realm.where(CaseCategoryRecord.class)
        .equalTo("id", caseCategoryId)
        .findFirst();
    if (caseCategoryRecord != null) {
      for (CaseImageRecord caseImageRecord : caseCategoryRecord.getImageModelList()) {
        if (caseImageRecord.getImagePath().equals(imagePath)) {
          caseImageRecord.setUploaded(true);
          realm.copyToRealm(caseCategoryRecord);
          break;
        }
      }
    }
    realm.commitTransaction();
  }
}
