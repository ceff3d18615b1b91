/*
 * Request body for a favorite-channel check, holding a stations list and the time of the last
 * favorite check, read from settings at construction.
 */
package tw.com.privaza.chineseradio.model;

import android.content.Context;

import java.util.ArrayList;

import net.grandcentrix.tray.core.ItemNotFoundException;

import storage.PreferenceStore;
import util.AppSettings;

public class RequestFavoritePostData {
    /**
     * Null until setStations is called.
     */
    private ArrayList<String> stations;
    private String lastUpdate;

    public RequestFavoritePostData(Context context) {
        String baselineDate;
        // Used when no favoriteCheckDate has been stored, so a first request always gets this
        // fixed date.
        String favoriteCheckDate = "1911/01/01 23:59";    //system check baseline date
        PreferenceStore mPref = AppSettings.fromContext(context);
        try {
            baselineDate = mPref.getString("favoriteCheckDate");
        }catch (ItemNotFoundException ex){
            baselineDate = favoriteCheckDate ; //system default
        }

        this.lastUpdate = baselineDate;
    }

    @Override
    public String toString() {
        return "RequestFavoritePostData{" +
                "stations=" + stations +
                ", lastUpdate='" + lastUpdate + '\'' +
                '}';
    }

    public String getLastUpdate() {
        return lastUpdate;
    }
    public ArrayList<String> getStations() {
        return stations;
    }

    /**
     * Stores the given list reference.
     */
    public void setStations(ArrayList<String> stations) {
        this.stations = stations;
    }
}
