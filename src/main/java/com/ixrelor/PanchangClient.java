/*
 * Fetches panchang data and time-zone data over HTTP and resolves place names with Android's
 * Geocoder, returning PanchangData and GeoInfo objects. Query parameters and headers accumulate in
 * two maps through addParam and addHeader and stay on the instance across calls, so they must be
 * set before a fetch, and clearParams resets only the parameters. Each HTTP fetch checks
 * connectivity, builds its URL with buildUrl, sends a POST with the parameters in the query
 * string, reads the whole body and parses the JSON fields it needs. Failures give null, logged in
 * the HTTP fetches.
 */
package com.ixrelor;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST API client for the vedicrishiastro and geonames APIs
 */

public class PanchangClient {
    /**
     * Insertion-ordered once created, so parameters appear in the URL in the order they were
     * added; null until the first addParam and again after clearParams.
     */
    private Map<String, Object> queryParams;
    /**
     * Shared by both fetches; a repeated key replaces its value, so adding the same headers on
     * each fetchPanchang call does not pile them up.
     */
    private Map<String, String> headers;

    /**
     * Returns true as soon as any network is in the CONNECTED state; this checks only the link,
     * not whether either API answers.
     */
    static public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From Lollipop on, networks are listed through getAllNetworks instead of the deprecated
        // getAllNetworkInfo used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connectivityManager.getAllNetworks();
            NetworkInfo networkInfo;
            for (Network network : networks) {
                networkInfo = connectivityManager.getNetworkInfo(network);
                if ((networkInfo != null) && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        } else {
            if (connectivityManager != null) {
                //noinspection deprecation
                NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                if (info != null) {
                    for (NetworkInfo anInfo : info) {
                        if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    // builds a URL
    public Uri buildUrl(int svc) {
        // svc 1 picks the panchang endpoint and svc 2 the geonames time-zone endpoint; each base
        // URL can be replaced through a JVM system property.
        Uri.Builder builder = null;

        if(svc == 1) {
            builder = Uri.parse(System.getProperty("panchang.url",
                    "https://api.vedicrishiastro.com/v1/basic_panchang")).buildUpon();
        } else if (svc == 2) {
            builder = Uri.parse(System.getProperty("timezone.url",
                    "http://api.geonames.org/timezoneJSON")).buildUpon();
        }

        // add query parameters
        if (queryParams != null) {
            for (String key : queryParams.keySet()) {
                Object value = queryParams.get(key);
                // An array value becomes one repeated parameter per element, so a key mapped to
                // {1, 2} yields key=1&key=2; other values use toString.
                if (value instanceof Object[]) {
                    Object[] arr = (Object[]) value;
                    for (Object item : arr) {
                        builder.appendQueryParameter(key, item.toString());
                    }
                } else {
                    builder.appendQueryParameter(key, value.toString());
                }
            }
        }
        return builder.build();
    }

    /**
     * Returns an object with status 1 when offline, and null when the URL, the connection or the
     * answer fails.
     */
    public PanchangData fetchPanchang(Context context) {
        URL url;
        // pdata_err is returned only when offline; every other failure returns null.
        PanchangData pdata = null, pdata_err =  new PanchangData();

        // return if no network
        if(!isNetworkAvailable(context)) {
            pdata_err.status = 1;
            return pdata_err;
        }

        // vedicrishiastro requires there to be a Basic authorization header
        addHeader("Content-Type", "application/json");
        String credentials = "YOUR_USER_ID:YOUR_API_KEY";
        // NO_WRAP keeps the Base64 text on one line, since a line break would corrupt the header
        // value.
        credentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        addHeader("authorization", "Basic "+credentials);

        try {
            // Whatever parameters were added before this call go into the query string.
            url = new URL(buildUrl(1).toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // open connection
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (headers != null) {
                for (String header : headers.keySet()) {
                    connection.setRequestProperty(header, headers.get(header));
                }
            }
            connection.setRequestProperty("Connection", "close");
            // setConnectTimeout limits only the opening of the connection, to 1000 ms.
            connection.setConnectTimeout(1000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");

            // try to get result from server
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // readLine drops line terminators, so the body is joined into one string, which JSON
            // parsing does not need.
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            reader.close();
            pdata =  new PanchangData();

           JSONObject json;
            try {
                // A parse error, such as an error answer without these fields, is logged and
                // gives null.
                json = new JSONObject(builder.toString());
                pdata.day = json.getString("day");
                pdata.tithi = json.getString("tithi");
                pdata.nakshatra = json.getString("nakshatra");
                pdata.yog = json.getString("yog");
                pdata.karan = json.getString("karan");
                pdata.sunrise = json.getString("sunrise");
                pdata.sunset = json.getString("sunset");
                // status 0 marks success, the same as the default of a new object.
                pdata.status = 0;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return pdata;
    }


    /**
     * Resolves a place name, taking at most one Geocoder match, into a GeoInfo holding country
     * code, latitude and longitude, with status left at 0 and timezoneId and dstOffset unset. No
     * match, or an IOException or IllegalArgumentException from the Geocoder, gives null.
     */
    public GeoInfo geocode(Context context, String address) {

        GeoInfo g = null;

        // return if no network
        if(!isNetworkAvailable(context)) {
            // Being offline is reported as status 1, with no Geocoder call.
            g = new GeoInfo();
            g.status = 1;
            return g;
        }

        Geocoder coder = new Geocoder(context);
        List<Address> addresses;
        try {
            addresses = coder.getFromLocationName(address,1);
            if(addresses != null && !addresses.isEmpty()) {
                Address location = addresses.get(0);
                g = new GeoInfo();
                g.countryCode = location.getCountryCode();
                g.latitude = location.getLatitude();
                g.longitude = location.getLongitude();
            }
        } catch (IOException | IllegalArgumentException ex) {
            g = null;
        }

        return g;
    }

    /**
     * Drops all query parameters, leaving headers in place.
     */
    public void clearParams() {
        queryParams = null;
    }

    public void addParam(String key, Object value) {
        if (queryParams == null) queryParams = new LinkedHashMap<>();
        queryParams.put(key, value);
    }
    public void addHeader(String key, String value) {
        if (headers == null) headers = new HashMap<>();
        headers.put(key, value);
    }

    /**
     * Reads dstOffset and timezoneId from the geonames answer for whatever parameters were added;
     * unlike the other calls, being offline gives null rather than a status 1 object.
     */
    public GeoInfo fetchTimezone(Context context) {
        GeoInfo g = null;
        URL url;

        // return if no network
        if(!isNetworkAvailable(context)) {
            return g;
        }

        try {
             url = new URL(buildUrl(2).toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // open connection
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (headers != null) {
                for (String header : headers.keySet()) {
                    // the vedicrishiastro authorization header is not meant for geonames
                    if ("authorization".equalsIgnoreCase(header)) {
                        continue;
                    }
                    connection.setRequestProperty(header, headers.get(header));
                }
            }
            connection.setRequestProperty("Connection", "close");
            connection.setConnectTimeout(1000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("authorization", null);

            // try to fetch result from server
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            reader.close();
            // status keeps its default 0 on success.
            g = new GeoInfo();

            JSONObject json;
            try {
                // As in fetchPanchang, a parse error is logged and gives null.
                json = new JSONObject(builder.toString());
                g.dstOffset = json.getDouble("dstOffset");
                g.timezoneId = json.getString("timezoneId");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return g;
    }
}
