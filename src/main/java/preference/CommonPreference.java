/*
 * Every call looks up the private "mochaebike" preferences file through the application object, so
 * it works anywhere once MyApplication.getMyApplication() returns the running application. Setters
 * use apply, which updates the in-memory values at once and writes to disk in the background.
 * clear removes every key in that file.
 */
package preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.administrator.mochaebike.MyApplication;

/**
 * 应用的 SharedPreferences，不需要传 Context。
 */
public class CommonPreference {

    private static final String NAME = "mochaebike";

    private static SharedPreferences getPreferences() {
        return MyApplication.getMyApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setBooleanValue(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanValue(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void setStringValue(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static String getStringValue(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void clear() {
        getPreferences().edit().clear().apply();
    }
}
