// Stand-in for AMap's location fix (a device; not rebuilt): a Parcelable copy of an Android fix.
package com.amap.api.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike the SDK's AMapLocation, which extends android.location.Location, this class copies only
 * position, altitude, speed, bearing and time from a fix, so Location methods such as getAccuracy
 * are not available.
 */
public class AMapLocation implements Parcelable {
    private double latitude;
    private double longitude;
    private double altitude;
    private float speed;
    private float bearing;
    private long time;
    private int errorCode;
    private String description = "";

    /**
     * The error code stays 0 and the description stays empty for every fix built here; the SDK
     * fills both from its own locating result.
     */
    public AMapLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        speed = location.getSpeed();
        bearing = location.getBearing();
        time = location.getTime();
    }

    protected AMapLocation(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readDouble();
        speed = in.readFloat();
        bearing = in.readFloat();
        time = in.readLong();
        errorCode = in.readInt();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(altitude);
        dest.writeFloat(speed);
        dest.writeFloat(bearing);
        dest.writeLong(time);
        dest.writeInt(errorCode);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AMapLocation> CREATOR = new Creator<AMapLocation>() {
        @Override
        public AMapLocation createFromParcel(Parcel in) {
            return new AMapLocation(in);
        }

        @Override
        public AMapLocation[] newArray(int size) {
            return new AMapLocation[size];
        }
    };

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public double getAltitude() { return altitude; }
    public float getSpeed() { return speed; }
    public float getBearing() { return bearing; }
    public long getTime() { return time; }
    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public String getDescription() { return description; }
}
