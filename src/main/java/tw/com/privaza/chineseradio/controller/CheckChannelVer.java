/*
 * Mutable holder for five strings (country code, progVer, ipLocation, storeVer and a pattern) with
 * plain getters and setters. There is no constructor, so every field is null until its setter
 * runs.
 */
package tw.com.privaza.chineseradio.controller;

public class CheckChannelVer {

    private String countryCode;
    private String progVer;
    private String ipLocation;
    private String storeVer;
    private String pattern;


    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so an unset field prints as 'null'.
        return "CheckChannelVer{" +
                "countryCode='" + countryCode + '\'' +
                ", progVer='" + progVer + '\'' +
                ", ipLocation='" + ipLocation + '\'' +
                ", storeVer='" + storeVer + '\'' +
                ", pattern='" + pattern + '\'' +
                '}';
    }


    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getProgVer() {
        return progVer;
    }

    public void setProgVer(String progVer) {
        this.progVer = progVer;
    }

    public String getIpLocation() {
        return ipLocation;
    }

    public void setIpLocation(String ipLocation) {
        this.ipLocation = ipLocation;
    }

    public String getStoreVer() {
        return storeVer;
    }

    public void setStoreVer(String storeVer) {
        this.storeVer = storeVer;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

}
