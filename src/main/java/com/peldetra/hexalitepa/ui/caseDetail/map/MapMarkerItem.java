package com.peldetra.hexalitepa.ui.caseDetail.map;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One case point for the maps (breakdown or repair shop): position, type, name, address text and
 * icon. Parcelable, so a list of them travels in an intent (DriveRouteActivity.KEY_MARKER_ITEMS).
 * Coordinates are kept as float, which DriveRouteActivity's LatLng conversion takes.
 */
public class MapMarkerItem implements Parcelable {

    private final String id;
    private final float latitude;
    private final float longitude;
    private MarkerType type;
    private String name;
    private String address;
    private int icon;

    public MapMarkerItem(String id, double latitude, double longitude) {
        this.id = id;
        this.latitude = (float) latitude;
        this.longitude = (float) longitude;
    }

    protected MapMarkerItem(Parcel in) {
        id = in.readString();
        latitude = in.readFloat();
        longitude = in.readFloat();
        String typeName = in.readString();
        type = typeName != null ? MarkerType.valueOf(typeName) : null;
        name = in.readString();
        address = in.readString();
        icon = in.readInt();
    }

    public static final Creator<MapMarkerItem> CREATOR = new Creator<MapMarkerItem>() {
        @Override
        public MapMarkerItem createFromParcel(Parcel in) {
            return new MapMarkerItem(in);
        }

        @Override
        public MapMarkerItem[] newArray(int size) {
            return new MapMarkerItem[size];
        }
    };

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public MarkerType getType() {
        return type;
    }

    public void setType(MarkerType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeString(type != null ? type.name() : null);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(icon);
    }
}
