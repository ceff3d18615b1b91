/*
 * Loads the native library datas_lib when the class is initialized and copies the bytes returned
 * by its native methods into public static strings: token, iv1 to iv7, ky1 to ky7, hiAuth1 and
 * hiAuth2. Loading tries five locations in turn: the library path by name, the app's
 * nativeLibraryDir, a lib folder under the data directory, an app-private libs directory, and
 * finally browserDataPath. If reading the values fails, the fields not yet assigned stay null and
 * the error is only printed.
 */
package tw.com.privaza.chineseradio.controller;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

import tw.com.privaza.chineseradio.RadioApplication;

public class EncryToken {
    private static String browserDataPath;
    public static String token;
    public static String iv1, iv2, iv3, iv4, iv5, iv6, iv7, ky1, ky2, ky3, ky4, ky5, ky6, ky7, hiAuth1, hiAuth2;

    static  {
        // The application context is needed by the fallback paths and by getToken.
        Context context = RadioApplication.getInstance();
        try {
            System.loadLibrary("datas_lib");

        } catch (UnsatisfiedLinkError | SecurityException error) {
            error.printStackTrace();
            String lpath;
            try {
                ApplicationInfo appInfo = context.getApplicationInfo();
                lpath = appInfo.nativeLibraryDir + "/";
                File lib = new File(lpath + "libdatas_lib.so");
                System.load(lib.getAbsolutePath());

            } catch (UnsatisfiedLinkError | SecurityException e){
                e.printStackTrace();
                String babyError;
                try {
                    String pkgDataDir = getDataDir(context);
                    lpath = pkgDataDir + "lib/";
                    File lib = new File(lpath + "libdatas_lib.so");
                    System.load(lib.getAbsolutePath());

                } catch (UnsatisfiedLinkError | SecurityException e1) {
                    e.printStackTrace();
                    try {
                        File libfile = context.getDir("libs", Context.MODE_PRIVATE);
                        lpath = libfile.getPath();
                        File lib = new File(lpath + "/" + "libdatas_lib.so");
                        System.load(lib.getAbsolutePath());

                    } catch (UnsatisfiedLinkError | SecurityException e2) {
                        e.printStackTrace();
                        // browserDataPath was set by getDataDir in the third attempt. An error
                        // from this last load is not caught, so it escapes the static initializer
                        // and class initialization fails.
                        babyError = browserDataPath + "libdatas_lib.so";
                        File lib = new File(babyError);
                        System.load(lib.getAbsolutePath());
                    }
                }
            }
        }

        try {
            // new String(byte[]) decodes with the platform default charset.
            token = new String(getToken(RadioApplication.getInstance()));
            iv1 = new String(getIV(1));
            iv2 = new String(getIV(2));
            iv3 = new String(getIV(3));
            iv4 = new String(getIV(4));
            iv5 = new String(getIV(5));
            iv6 = new String(getIV(6));
            iv7 = new String(getIV(7));
            ky1 = new String(getKey(1));
            ky2 = new String(getKey(2));
            ky3 = new String(getKey(3));
            ky4 = new String(getKey(4));
            ky5 = new String(getKey(5));
            ky6 = new String(getKey(6));
            ky7 = new String(getKey(7));
            hiAuth1 =  new String(getHiKey(1));
            hiAuth2 =  new String(getHiKey(2));

        } catch (UnsatisfiedLinkError | SecurityException err) {
            err.printStackTrace();
        }
    }
    /**
     * These are implemented in the loaded library. Calling them without a successful load throws
     * UnsatisfiedLinkError.
     */
    public native static byte[] getToken(Object context);
    public native static byte[] getIV(int i);
    public native static byte[] getKey(int k);
    public native static byte[] getHiKey(int k);
    /**
     * Replaces every '~' byte with 'U' in place and returns the same array. For example, the bytes
     * of "a~b" become "aUb".
     */
    public static byte[] convertByteData(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            if (data[i] == '~') {
                data[i] = 'U';
            }
        }
        return data;
    }

    /**
     * Prefers ApplicationInfo.dataDir with a trailing slash and falls back to
     * /data/data/<package>/. It also sets browserDataPath as a side effect.
     */
    private static String getDataDir(Context context) {
        String pkgDataDir;
        ApplicationInfo appInfo = context.getApplicationInfo();
        browserDataPath = "/data/data/" + appInfo.packageName + "/app_libs/";

        String dataDir = appInfo.dataDir;

        if (dataDir != null) {
            pkgDataDir = fixLastSlash(dataDir);

        } else {
            pkgDataDir = "/data/data/" + appInfo.packageName + "/";
        }

        return pkgDataDir;
    }

    /**
     * Trims the path, appends a slash, then drops one if the path already ended in a slash. For
     * example, "/data/x" becomes "/data/x/", and "/data/x/" passes through "/data/x//" to
     * "/data/x/". A null path gives "/".
     */
    private static String fixLastSlash(String path) {
        String result = "/";
        if (path != null) {
            result = path.trim() + "/";
        }
        if (result.length() > 2) {
            if (result.charAt(result.length() - 2) == '/') {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

}
