/*
 * Reads the installed versionName and compares dotted numeric version strings segment by segment.
 */
package utils;

import android.content.pm.PackageManager;

import com.example.administrator.mochaebike.MyApplication;

/**
 * 版本号工具
 */
public class VersionUtil {

    /**
     * 当前安装的版本名，例如 "1.0.2"；取不到时返回 ""。
     */
    public static String getVersion() {
        MyApplication app = MyApplication.getMyApplication();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 按点分的数字逐段比较，缺少的段当作 0。a 小于 b 返回 -1，相等返回 0，大于返回 1。
     */
    public static int compareVersion(String a, String b) {
        // split takes a regex, hence the escaped dot.
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        int length = Math.max(as.length, bs.length);
        for (int i = 0; i < length; i++) {
            // Integer.parseInt throws NumberFormatException for a non-numeric segment such as
            // "2-beta". For example, "1.2" vs "1.10" compares 2 with 10 and returns -1, and "1.0"
            // vs "1" returns 0.
            int x = i < as.length ? Integer.parseInt(as[i]) : 0;
            int y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
            if (x < y) {
                return -1;
            } else if (x > y) {
                return 1;
            }
        }
        return 0;
    }
}
