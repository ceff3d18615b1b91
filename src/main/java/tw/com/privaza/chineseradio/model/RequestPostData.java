/*
 * Request body describing the device, app and selected country, plus the last channel check time.
 * lastUpdate is read once from the channelCheckDate setting in the constructor, falling back to a
 * fixed date when the key is absent. Every other field starts null or 0 and is filled through
 * setters.
 */
package tw.com.privaza.chineseradio.model;

import android.content.Context;

import net.grandcentrix.tray.core.ItemNotFoundException;

import storage.PreferenceStore;
import util.AppSettings;

public class RequestPostData {
    private String lang;
    private String country;
    private String deviceSerial;

    private int deviceVersion;
    private String masterAccount;
    private String selectCountry;
    private String appName;
    private String appVersion;

    /**
     * Final and without a setter, so a new instance is needed to pick up a changed check date.
     */
    private final String lastUpdate;

    public RequestPostData(Context context) {
        String baselineDate;
        PreferenceStore mPref = AppSettings.fromContext(context);
        try {
            // getString throws ItemNotFoundException for a missing key, which is how the fallback
            // is chosen.
            baselineDate = mPref.getString("channelCheckDate");
        }catch (ItemNotFoundException ex){
            // Unlike the favorite request's default, month and day here are not zero-padded.
            baselineDate = "1911/1/1 23:59" ; //system default
        }

        lastUpdate = baselineDate;
    }

    @Override
    public String toString() {
        // Lists every field, including deviceSerial and masterAccount.
        return "RequestPostData{" +
                "lang='" + lang + '\'' +
                ", country='" + country + '\'' +
                ", deviceSerial='" + deviceSerial + '\'' +
                ", deviceVersion=" + deviceVersion +
                ", masterAccount='" + masterAccount + '\'' +
                ", selectCountry='" + selectCountry + '\'' +
                ", appName='" + appName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", lastUpdate='" + lastUpdate + '\'' +
                '}';
    }

    public String getAppName() {
        return appName;
    }
    public String getAppVersion() {
        return appVersion;
    }
    public String getCountry() {
        return country;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    /**
     * 0 until setDeviceVersion is called.
     */
    public int getDeviceVersion() {
        return deviceVersion;
    }
    public String getLang() {
        return lang;
    }
    public String getLastUpdate() {
        return lastUpdate;
    }
    public String getMasterAccount() {
        return masterAccount;
    }
    public String getSelectCountry() {
        return selectCountry;
    }

    /**
     * Setters only assign; no value is checked or trimmed.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setDeviceVersion(int deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setMasterAccount(String masterAccount) {
        this.masterAccount = masterAccount;
    }

    /**
     * selectCountry is kept apart from country and set independently.
     */
    public void setSelectCountry(String selectCountry) {
        this.selectCountry = selectCountry;
    }
}
