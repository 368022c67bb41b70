/*
 * Static helpers for the ad code. They build a printable-ASCII user agent, turn HTML into plain
 * text, test for empty strings and for classes on the classpath, and open a URL with a toast
 * fallback. They also build an error report from device build fields, fixed SDK identity values
 * and the host app's package info. The class has no fields, so the methods share no state. Only
 * getUserAgent calls another helper here, toAsciiOnly.
 */
package ads.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.widget.Toast;

import okio.Buffer;

import ir.tapsell.plus.model.ErrorReportModel;

public class AdUtils {

    /**
     * Reads the JVM's http.agent property and keeps only its printable ASCII characters. It falls
     * back to "Android-Agent" when the property is missing or nothing survives the filter, for
     * example a value made only of non-ASCII letters, which filters to "".
     */
    public static String getUserAgent() {
        String userAgent = System.getProperty("http.agent");
        if (userAgent != null) {
            userAgent = toAsciiOnly(userAgent);
        }
        return userAgent == null || userAgent.isEmpty() ? "Android-Agent" : userAgent;
    }

    /**
     * A null input gives an empty string instead of an exception. Html.fromHtml removes tags and
     * decodes entities, so "<b>a&amp;b</b>" becomes "a&b".
     */
    public static String stripHtml(String html) {
        return html == null ? "" : Html.fromHtml(html).toString();
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static String toAsciiOnly(String string) {
        final int size = string.length();

        // The offset moves by Character.charCount, so a surrogate pair is checked and skipped as
        // one code point rather than as two halves.
        for (int offset = 0; offset < size; ) {
            int codePoint = string.codePointAt(offset);
            if (codePoint <= 31 || codePoint >= 127) {
                Buffer out = new Buffer();
                // Copies chars 0 up to offset, which the first loop has already found printable.
                out.writeUtf8(string, 0, offset);
                while (offset < size) { // keep only printable ASCII from here on
                    codePoint = string.codePointAt(offset);
                    if (codePoint > 31 && codePoint < 127) {
                        out.writeUtf8CodePoint(codePoint);
                    }
                    offset += Character.charCount(codePoint);
                }
                // readUtf8 drains the buffer into a new String, which replaces the input.
                return out.readUtf8();
            }
            offset += Character.charCount(codePoint);
        }
        return string;
    }

    /**
     * Class.forName also loads and initializes the class. Only ClassNotFoundException maps to
     * false; errors such as a failed static initializer still propagate to the caller.
     */
    public static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * If no installed app handles ACTION_VIEW for the parsed URI, the user sees a long toast and
     * the stack trace is printed instead of the app crashing.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            // can't found any application for link
            Toast.makeText(context, "No application can handle this request."
                    + " Please install a web browser", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Device and SDK fields are always filled. App fields (package name, version code, version
     * name, target SDK) are filled only when context is non-null; otherwise they keep the model's
     * defaults.
     */
    public static ErrorReportModel buildErrorReport(Context context, String message, String errorType) {
        ErrorReportModel errorReportModel = new ErrorReportModel();
        errorReportModel.message = message;
        errorReportModel.errorType = errorType;
        errorReportModel.manufacturer = Build.MANUFACTURER;
        errorReportModel.model = Build.MODEL;
        errorReportModel.brand = Build.BRAND;
        errorReportModel.fingerPrint = Build.FINGERPRINT;
        errorReportModel.osSdkVersion = Build.VERSION.SDK_INT;
        errorReportModel.sdkVersionName = "1.0.10";
        errorReportModel.sdkVersionCode = 25;
        errorReportModel.sdkPluginVersion = "0.0.0";
        errorReportModel.sdkBuildType = "release";
        errorReportModel.sdkPlatform = "android";
        if (context != null) {
            // Set before the package lookup, so the report still names the package if that lookup
            // fails.
            errorReportModel.appPackageName = context.getPackageName();
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // From API 28 getLongVersionCode also carries versionCodeMajor; older releases
                // only have the int versionCode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    errorReportModel.appVersionCode = packageInfo.getLongVersionCode();
                } else {
                    errorReportModel.appVersionCode = packageInfo.versionCode;
                }
                errorReportModel.appVersion = packageInfo.versionName;
                errorReportModel.appTargetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                // A failed lookup is only logged, and the report is returned without the version
                // fields.
                TapsellLogger.logDebug(false, e.getMessage());
            }
        }
        return errorReportModel;
    }
}
