/*
 * Realm record for one captured picture: image bytes, location, capture time, type name, upload
 * flag and file path. Public getters read through the realmGet$ accessors, and the type is kept as
 * a string that getPictureType converts on each call.
 */
package com.peldetra.hexalitepa.entity.upload;

import com.peldetra.hexalitepa.api.DocumentType;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Picture extends RealmObject {
    /**
     * Primary key, so each picture id maps to a single stored record.
     */
    @PrimaryKey
    private String id;
    /**
     * Raw image bytes, stored next to the file path.
     */
    private byte[] image;
    /**
     * Coordinates are plain doubles and default to 0.0 when never set.
     */
    private double latitude;
    private double longitude;
    /**
     * Capture time is kept as text and is not parsed here.
     */
    private String timeTaken;
    private String pictureType;
    private boolean uploaded;
    private String path;

    /**
     * Converts the stored type string with DocumentType.valueOf on every call, so the string must
     * be a name DocumentType accepts.
     */
    public DocumentType getPictureType() {
        return DocumentType.valueOf(realmGet$pictureType());
    }

    public boolean isUploaded() {
        return realmGet$uploaded();
    }

    public String getPath() {
        return realmGet$path();
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    public String getId() {
        return realmGet$id();
    }

    public String getTimeTaken() {
        return realmGet$timeTaken();
    }

    public byte[] getImage() {
        return realmGet$image();
    }

    public void setImage(byte[] image) {
        realmSet$image(image);
    }

    public void realmSet$timeTaken(String timeTaken) {
        this.timeTaken = timeTaken;
    }

    public String realmGet$timeTaken() {
        return timeTaken;
    }

    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    public double realmGet$latitude() {
        return latitude;
    }

    public double realmGet$longitude() {
        return longitude;
    }

    public void realmSet$pictureType(String type) {
        this.pictureType = type;
    }

    public String realmGet$pictureType() {
        return pictureType;
    }

    public boolean realmGet$uploaded() {
        return uploaded;
    }

    public void realmSet$uploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    /**
     * Public setter routed through realmSet$uploaded, the counterpart of isUploaded for reads.
     */
    public void setUploaded(boolean uploaded) {
        realmSet$uploaded(uploaded);
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public String realmGet$id() {
        return id;
    }

    public byte[] realmGet$image() {
        return image;
    }

    public void realmSet$image(byte[] image) {
        this.image = image;
    }

    public void realmSet$path(String path) {
        this.path = path;
    }

    public String realmGet$path() {
        return path;
    }
}
