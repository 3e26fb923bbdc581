/*
 * Holds one float reading with the time it last changed, and carries it across Binder as a
 * Parcelable; NaN marks an empty reading, so isValidFloat is false after the no-argument
 * constructor, reset or setInvalidValue.
 */
package com.elvotec.os.metrics;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseValue implements Parcelable {

    /**
     * NaN is what isValidFloat tests for; a reading of 0 still counts as valid.
     */
    public float mValue = Float.NaN;
    public long mChangeTime = 0;

    public BaseValue() {
    }

    public BaseValue(float value, long changeTime) {
        mValue = value;
        mChangeTime = changeTime;
    }

    public void reset() {
        mValue = Float.NaN;
        mChangeTime = 0;
    }

    public BaseValue(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Field order must match writeToParcel: the float first, then the long.
     */
    public void readFromParcel(Parcel in) {
        mValue = in.readFloat();
        mChangeTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mValue);
        dest.writeLong(mChangeTime);
    }

    public static final Parcelable.Creator<BaseValue> CREATOR = new Parcelable.Creator<BaseValue>() {
        public BaseValue createFromParcel(Parcel source) {
            return new BaseValue(source);
        }

        public BaseValue[] newArray(int size) {
            return new BaseValue[size];
        }
    };

    public void setInvalidValue() {
        reset();
    }

    public boolean isValidFloat() {
        return !Float.isNaN(mValue);
    }

    /**
     * Copies both fields from v; a null v throws NullPointerException.
     */
    public void set(BaseValue v) {
        set(v.mValue, v.mChangeTime);
    }

    public void set(float value, long changeTime) {
        mValue = value;
        mChangeTime = changeTime;
    }

}
