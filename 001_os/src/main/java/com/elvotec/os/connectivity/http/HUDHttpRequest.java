/*
 * Holds a web request as three strings, which cross Binder through writeToParcel and CREATOR. The
 * request can perform itself with HttpURLConnection on whichever device calls send();
 * HUDConnectivityPhoneConnection calls it over the phone's own network.
 */
package com.elvotec.os.connectivity.http;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A web request sent through the HUD's connectivity: its method, URL and body (UTF-8 text, or
 * null for none).
 */
public class HUDHttpRequest implements Parcelable {
    private String mMethod;
    private String mURL;
    private String mBody;

    public HUDHttpRequest(String method, String url, String body) {
        mMethod = method;
        mURL = url;
        mBody = body;
    }

    /**
     * Fields are read in the order writeToParcel writes them (method, URL, body), and changing one
     * order without the other shifts every field.
     */
    public HUDHttpRequest(Parcel in) {
        mMethod = in.readString();
        mURL = in.readString();
        mBody = in.readString();
    }

    public String getURL() { return mURL; }

    /**
     * Does the request over this device's own network and waits for the response. An error
     * status is a response too; only a failed exchange throws.
     */
    public HUDHttpResponse send() throws IOException {
        // A malformed URL throws MalformedURLException, which is an IOException, before any
        // connection is made.
        HttpURLConnection connection = (HttpURLConnection) new URL(mURL).openConnection();
        try {
            connection.setRequestMethod(mMethod);
            if (mBody != null) {
                // Only a non-null body turns on output, so an empty string still opens the stream
                // and sends zero bytes.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(mBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // A status of 400 or above is read from the error stream; for example, a 404 gives its
            // error page as the body. getErrorStream can return null when the server sent no body,
            // and that case becomes an empty body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return new HUDHttpResponse(code, "");
            }
            try (InputStream stream = in) {
                return new HUDHttpResponse(code, new String(stream.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMethod);
        dest.writeString(mURL);
        dest.writeString(mBody);
    }

    public static final Parcelable.Creator<HUDHttpRequest> CREATOR = new Parcelable.Creator<HUDHttpRequest>() {
        public HUDHttpRequest createFromParcel(Parcel in) {
            return new HUDHttpRequest(in);
        }

        public HUDHttpRequest[] newArray(int size) {
            return new HUDHttpRequest[size];
        }
    };
}
