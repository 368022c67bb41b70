/*
 * Runs the app as a user would and saves what each screen shows. It first starts the manifest's
 * content providers, points the retrofit, ad and measurement settings at the local server,
 * installs a saved city and stores the remote config. With -Dactivity it opens that one activity.
 * Otherwise it follows started activities from HelloActivity, at most five. show, draw,
 * endAnimations and printTexts then turn each screen into a PNG and a text listing.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import ads.video.Api;

import app.netmonitor.MeasureConfig;
import app.network.RetrofitClient;
import app.weather.NotificationUpdater;

import localserver.LocalServer;
import localserver.MediationEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app's launcher, HelloActivity, with the local stand-in server running and
 * the settings pointed at it, follows the screens it opens, writes a PNG of each to target/screens/ and prints
 * their visible texts. -Dactivity=ClassName opens that one screen instead. Not a test (surefire skips the name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-hdpi")
public class StartScreens {
    private final Context app = RuntimeEnvironment.getApplication();
    private final File out = new File("target/screens");

    /**
     * The host's part of the process start that Robolectric does only when asked: the manifest's content providers
     * are created (FirebaseInitProvider starts Firebase), as Android creates them before the first component.
     */
    public static void startProviders(Context app) throws Exception {
        // Reads the providers declared in the app's own package and creates each one from its
        // class name under its declared authority.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
    }

    @Test
    public void start() throws Exception {
        // Creates target/screens so the PNG streams in draw can open their files.
        out.mkdirs();
        startProviders(app);
        String server = LocalServer.start().baseUrl();
        // Set before any screen exists, so the clients the screens create use the local server.
        RetrofitClient.serverOverride = server + MediationEndpoints.PREFIX;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Api.HOST_KEY, server)
                .putString(MeasureConfig.GATEWAY_URL_KEY, server + "/").commit();
        // A user who has picked a city before (which also points the weather server setting at the local
        // server), whose stored forecast is older than the update interval.
        String key = HelloActivityTest.installedWithCity(app, 1);
        // The remote config, as the app's update service stores it (the air and earthquake addresses among it).
        apiService.fetchConfig(app);
        // An empty value counts as unset and falls through to the walk from HelloActivity.
        String one = System.getProperty("activity");
        if (one != null && !one.isEmpty()) {
            // Fetches the city's data first, so the lone screen does not show the stale stored
            // forecast.
            new NotificationUpdater().fetch(app, key);
            Intent intent = new Intent().putExtra("isFromActivity", true);
            // The name is resolved in this class's package, so -Dactivity=RouteActivity opens
            // com.app.weatherclock.RouteActivity.
            show(Robolectric.buildActivity(Class.forName(getClass().getPackage().getName() + "." + one)
                    .asSubclass(Activity.class), intent).setup().get());
            return;
        }
        Activity screen = Robolectric.buildActivity(HelloActivity.class).setup().get();
        // The walk ends after five screens, or sooner when a screen starts nothing, which bounds
        // it even if screens open each other in a cycle.
        for (int i = 0; screen != null && i < 5; i++) {
            show(screen);
            // HelpActivity opens the next screen only after its action view is clicked.
            if (screen instanceof HelpActivity) {
                screen.findViewById(R.id.screenAction).performClick();
            }
            // Each started intent is taken from the queue once, and the next screen is built from
            // that intent, so its extras reach the activity.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            screen = next == null ? null : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Lets the screen's timers and background work run for a few seconds, then draws and prints it. */
    private void show(Activity screen) throws Exception {
        // Up to 60 rounds, i.e. 6 seconds of looper time and about 3 seconds of real sleep, ending
        // early once the screen is finishing.
        for (int i = 0; i < 60 && !screen.isFinishing(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        String name = screen.getClass().getSimpleName();
        System.out.println("== " + name + (screen.isFinishing() ? " (finished)" : ""));
        draw(screen.getWindow().getDecorView(), name);
        // The latest dialog is dismissed after drawing. It then no longer shows, so the next
        // screen does not print it again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== " + name + " dialog");
            draw(dialog.getWindow().getDecorView(), name + "-dialog");
            dialog.dismiss();
        }
    }

    private void draw(View root, String name) throws Exception {
        // A window that was never laid out gets 600 by 1200 pixels, which at hdpi's 1.5 scale is
        // the 400dp by 800dp configured above.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 600, 1200);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Animations are settled before drawing, since the canvas draw would not show the state
        // they leave behind.
        endAnimations(root);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        printTexts(root);
    }

    /**
     * Views drawn as they stand once their entrance animations are over. A fill-after animation (the clock hands'
     * turns) is drawn at its current transformation: the bitmap's draw does not apply it, so it becomes the view's
     * own rotation, scale and translation.
     */
    private static void endAnimations(View view) {
        Animation animation = view.getAnimation();
        if (animation != null && animation.getFillAfter()) {
            Transformation turn = new Transformation();
            // Samples the animation at the current animation clock, giving the matrix the view
            // would be drawn with now.
            animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), turn);
            float[] m = new float[9];
            turn.getMatrix().getValues(m);
            // A zero pivot matches a matrix taken about the view's origin, so the translation
            // below carries the rest of the offset.
            view.setPivotX(0);
            view.setPivotY(0);
            // The angle comes from atan2(skew Y, scale X): a quarter turn has scale X 0 and skew Y
            // 1, which gives 90 degrees and scales of 1.
            view.setRotation((float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])));
            view.setScaleX((float) Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]));
            view.setScaleY((float) Math.hypot(m[Matrix.MSKEW_X], m[Matrix.MSCALE_Y]));
            view.setTranslationX(m[Matrix.MTRANS_X]);
            view.setTranslationY(m[Matrix.MTRANS_Y]);
        }
        // The animation is cleared so it cannot override the properties just set, and then child
        // views are settled the same way.
        if (animation != null) {
            view.clearAnimation();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void printTexts(View view) {
        // Hidden views are skipped along with all their children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each text prints on one indented line.
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
