package com.lanmedor.sdk.common;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class SavedLocationCallback extends LocationCallback {

    public final Activity activity;
    public final FusedLocationProviderClient locationClient;

    // The Activity is used as context for the Geocoder and the preferences
    public SavedLocationCallback(Activity activity, FusedLocationProviderClient locationClient) {
        this.activity = activity;
        this.locationClient = locationClient;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        if (locationResult == null) {
            return;
        }

        // Variables to store the location data
        String latitude = "";
        String longitude = "";
        String zipCode = "";
        String countryCode = "";

        // Extract the last location
        Location location = locationResult.getLastLocation();
        if (location != null) {
            // Extract latitude and longitude
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());

            // Initialize Geocoder and try to fetch address details
            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);

                    // Extract the zip code (postal code)
                    zipCode = address.getPostalCode();

                    // Extract the country code
                    countryCode = address.getCountryCode();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Store the location details in SharedPreferences
        SharedPrefUtils.setStringPreference(activity, "loc_latitude", latitude);
        SharedPrefUtils.setStringPreference(activity, "loc_longitude", longitude);
        SharedPrefUtils.setStringPreference(activity, "loc_zip", zipCode);
        SharedPrefUtils.setStringPreference(activity, "loc_country_code", countryCode);
        SharedPrefUtils.setStringPreference(activity, "geo_type", "1");

        // Stop receiving location updates
        locationClient.removeLocationUpdates(this);
    }
}
