/*
 * Carries an HTTP status code and body across Binder. writeToParcel writes the code, then the
 * body, and the Parcel constructor, reached through CREATOR, reads them back in that order.
 */
package com.elvotec.os.connectivity.http;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to a HUDHttpRequest: its HTTP status code and body as UTF-8 text.
 */
public class HUDHttpResponse implements Parcelable {
    private int mResponseCode;
    private String mBody;

    public HUDHttpResponse(int responseCode, String body) {
        mResponseCode = responseCode;
        mBody = body;
    }

    /**
     * The read order must match writeToParcel's, with the int first, since a Parcel keeps no field
     * names.
     */
    public HUDHttpResponse(Parcel in) {
        mResponseCode = in.readInt();
        mBody = in.readString();
    }

    public int getResponseCode() { return mResponseCode; }

    public String getBody() { return mBody; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mResponseCode);
        dest.writeString(mBody);
    }

    public static final Parcelable.Creator<HUDHttpResponse> CREATOR = new Parcelable.Creator<HUDHttpResponse>() {
        public HUDHttpResponse createFromParcel(Parcel in) {
            return new HUDHttpResponse(in);
        }

        public HUDHttpResponse[] newArray(int size) {
            return new HUDHttpResponse[size];
        }
    };
}
