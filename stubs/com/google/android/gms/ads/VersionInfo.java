// Stand-in for Google Mobile Ads' VersionInfo: the version MobileAds.getVersion() reports (0.0.0 for the stand-in).
package com.google.android.gms.ads;

/**
 * A major.minor.micro version.
 */
public final class VersionInfo {
    private final int major;
    private final int minor;
    private final int micro;

    public VersionInfo(int major, int minor, int micro) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + micro + " (stand-in)";
    }
}
