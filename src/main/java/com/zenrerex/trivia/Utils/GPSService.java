package com.zenrerex.trivia.Utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * Reads the last known location and turns it into a country code. Nothing is requested from the
 * providers, so no fix is waited for.
 */
public class GPSService {
    private final Context mContext;
    private LocationManager mLocationManager;
    private Location mLocation;

    public GPSService(Context context) {
        mContext = context;
    }

    /**
     * Takes the newest last known fix of the enabled providers; null when there is none or the
     * location permission is missing.
     */
    public Location getLocation() {
        try {
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : mLocationManager.getProviders(true)) {
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l != null && (mLocation == null || l.getTime() > mLocation.getTime()))
                    mLocation = l;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mLocation;
    }

    /**
     * Country code (e.g. "US") of the location found by getLocation, or null when unknown.
     */
    public String getLocationAddress() {
        if (mLocation == null || !Geocoder.isPresent())
            return null;
        try {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty())
                return addresses.get(0).getCountryCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void closeGPS() {
        mLocationManager = null;
        mLocation = null;
    }
}
