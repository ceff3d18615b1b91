package app.radio;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import o0.PackageManagerFlags;

public abstract class PackageInfoHelper {

    public static PackageInfo fetchPackageInfo(PackageManager packageManager, Context context) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(context.getPackageName(), PackageManagerFlags.getFlags());
    }
}
