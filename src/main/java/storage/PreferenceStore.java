package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

import net.grandcentrix.tray.core.ItemNotFoundException;
import net.grandcentrix.tray.core.WrongTypeException;

/**
 * The app's key/value store: typed reads with defaults and typed writes over the app's default
 * SharedPreferences file (the file a settings screen writes too). As with Tray, a value can be
 * read back as another type than it was written with (a long read as its text, a number stored
 * as text read as a number); text that does not parse raises WrongTypeException.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /** The stored value of any type, or null when the key is missing. */
    private Object value(String key) {
        return preferences.getAll().get(key);
    }

    /** The stored value as text; a missing key throws ItemNotFoundException. */
    public String getString(String key) throws ItemNotFoundException {
        Object value = value(key);
        if (value == null) {
            throw new ItemNotFoundException("Value for key <" + key + "> not found");
        }
        return String.valueOf(value);
    }

    public int getInt(String key, int defaultValue) {
        Object value = value(key);
        if (value == null) return defaultValue;
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            throw new WrongTypeException(e);
        }
    }

    public long getLong(String key, long defaultValue) {
        Object value = value(key);
        if (value == null) return defaultValue;
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            throw new WrongTypeException(e);
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = value(key);
        if (value == null) return defaultValue;
        if (value instanceof Boolean) return (Boolean) value;
        return Boolean.parseBoolean(value.toString());
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return preferences.getStringSet(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /** Shorts are kept as ints (the equalizer's millibel and strength values). */
    public void putShort(String key, short value) {
        putInt(key, value);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setInt(String key, int value) {
        putInt(key, value);
    }

    public void setString(String key, String value) {
        putString(key, value);
    }

    /** getBoolean, under the name RadioPlayerListener calls. */
    public boolean b(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    /** putInt, under the name RadioPlayerListener calls. */
    public void h(String key, int value) {
        putInt(key, value);
    }

    /** Writes the changes made so far to disk before returning. */
    public void commit() {
        preferences.edit().commit();
    }

    /**
     * Tray's null check for a value read as text that is to be parsed as {@code type}: a null
     * value throws WrongTypeException.
     */
    public static void verifyType(String value, Class<?> type, String key) {
        if (value == null) {
            throw new WrongTypeException("The value for key <" + key + "> is null and cannot be read as "
                    + type.getSimpleName());
        }
    }

    public static void checkType(String value, Class<?> type, String key) {
        verifyType(value, type, key);
    }
}
