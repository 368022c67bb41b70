/*
 * Turns a throwable into one crash event object ready to send. The static build method fills a
 * random id, a UTC timestamp and fixed level, platform and release fields. It then adds one
 * exception entry per link in the cause chain, followed by device, OS and app contexts. It keeps
 * no state, so calls may come in any order.
 */
package ads.core;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import ir.tapsell.plus.model.sentry.SentryCrashModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Builds the crash event sent to the crash store: the throwable and its causes, the device and
 * the app.
 */
public class ErrorReportBuilder {

    public static SentryCrashModel build(Application application, Throwable throwable) {
        SentryCrashModel model = new SentryCrashModel();
        // A random UUID with its dashes stripped, which leaves 32 hex characters.
        model.event_id = UUID.randomUUID().toString().replace("-", "");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // Without this the stamp would be in the device's local zone, yet the pattern carries no
        // offset to show it.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        model.timestamp = format.format(new Date());
        model.level = "fatal";
        model.platform = "java";
        model.release = "1.0.10";
        model.message = throwable.getMessage();
        // Sentry lists the innermost cause first.
        for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause()) {
            // The walk ends at a null cause or at a cause that points to itself, so a self-caused
            // throwable adds one entry instead of looping forever.
            SentryCrashModel.ExceptionValue value = new SentryCrashModel.ExceptionValue();
            value.type = t.getClass().getSimpleName();
            value.module = t.getClass().getPackage() != null ? t.getClass().getPackage().getName() : null;
            value.value = t.getMessage();
            StackTraceElement[] elements = t.getStackTrace();
            // Frames are added in reverse, so the throwing frame comes last; a trace of a, b, c
            // becomes c, b, a.
            for (int i = elements.length - 1; i >= 0; i--) {
                SentryCrashModel.Frame frame = new SentryCrashModel.Frame();
                frame.module = elements[i].getClassName();
                frame.function = elements[i].getMethodName();
                frame.filename = elements[i].getFileName();
                frame.lineno = elements[i].getLineNumber();
                value.stacktrace.frames.add(frame);
            }
            // Inserting at index 0 reverses the walk order: for A caused by B, the list ends up as
            // B, A.
            model.exception.values.add(0, value);
        }
        Map<String, Object> device = new HashMap<>();
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("brand", Build.BRAND);
        device.put("model", Build.MODEL);
        model.contexts.put("device", device);
        Map<String, Object> os = new HashMap<>();
        os.put("name", "Android");
        os.put("version", Build.VERSION.RELEASE);
        os.put("sdk", Build.VERSION.SDK_INT);
        model.contexts.put("os", os);
        Map<String, Object> app = new HashMap<>();
        // A null application leaves the app context empty, but the context is still added.
        if (application != null) {
            app.put("app_identifier", application.getPackageName());
            // Any failure to read the package info only drops app_version; the report is still
            // returned.
            try {
                PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
                app.put("app_version", info.versionName);
            } catch (Exception ignored) {
            }
        }
        model.contexts.put("app", app);
        return model;
    }
}
