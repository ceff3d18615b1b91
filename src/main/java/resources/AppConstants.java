package resources;

import android.content.Context;

import util.AppSettings;

/**
 * Checks on the web service's answers for the main screen.
 */
public final class AppConstants {

    private AppConstants() {
    }

    /**
     * Whether the location the web service sees the device in (api/ChannelVerCheckV2's
     * "ipLocation") is the country chosen in the app (the code part of "countryCode").
     */
    public static boolean matchesLocation(Context context, String location) {
        String country = AppSettings.getCountryCode(context).split(",")[0];
        return location != null && !country.isEmpty() && location.equalsIgnoreCase(country);
    }
}
