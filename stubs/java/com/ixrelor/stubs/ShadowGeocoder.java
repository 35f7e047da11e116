/*
 * Each address carries only a country code, a latitude and a longitude, in the default locale,
 * even when the Geocoder was created with another locale, which the platform's geocoder would use.
 */
package com.ixrelor.stubs;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's geocoder, which Robolectric doesn't provide: a shadow of
 * android.location.Geocoder that asks the stand-in server's /geocode (stubs/server.js) at the
 * address in the system property geocoder.url. An unknown place gives an empty list, and a server
 * that can't be reached an IOException, as a device's geocoder does.
 */
@Implements(Geocoder.class)
public class ShadowGeocoder {

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        List<Address> addresses = new ArrayList<>();
        if (maxResults < 1) {
            return addresses;
        }
        URL url = new URL(System.getProperty("geocoder.url", "http://127.0.0.1:8089/geocode")
                + "?q=" + URLEncoder.encode(locationName, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            return addresses;
        }
        try (InputStream in = connection.getInputStream()) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Address address = new Address(Locale.getDefault());
            address.setCountryCode(json.getString("countryCode"));
            address.setLatitude(json.getDouble("latitude"));
            address.setLongitude(json.getDouble("longitude"));
            addresses.add(address);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return addresses;
    }
}
