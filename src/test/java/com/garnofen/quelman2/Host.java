package com.garnofen.quelman2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test helper: starts the app as the launcher does, waits for its threads, reads the screen. */
public class Host {

    public static ActivityController<MainActivity> start() throws Exception {
        // Started first, so the app's config request finds it.
        StandInServer.start();
        signApp();
        // the host can play every sound file the app opens
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // the logo grows for 1.5 s, then the main menu shows
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        waitFor(() -> controller.get().findViewById(R.id.btnTraining) != null);
        // the ad library has its config once a banner is placed
        waitFor(() -> ((ViewGroup) controller.get().findViewById(R.id.publicitatSurfaceTop)).getChildCount()
            + ((ViewGroup) controller.get().findViewById(R.id.publicitatSurfaceBottom)).getChildCount() > 0);
        return controller;
    }

    /** MainActivity's own settings (its getPreferences). */
    public static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0);
    }

    /** The colour at the middle of a drawable, to tell the placeholder images apart. */
    public static int colour(android.graphics.drawable.Drawable drawable) {
        Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap();
        // Masking drops the alpha byte, so only RGB is returned.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xffffff;
    }

    /** A text reads clearly: a contrast of 4.5 to 1 or more with the plain colours under it. */
    public static boolean readable(TextView text) {
        float a = android.graphics.Color.luminance(text.getCurrentTextColor()), b = android.graphics.Color.luminance(ground(text));
        // Contrast ratio of relative luminances: white on black gives 1.05 / 0.05 = 21.
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05) >= 4.5;
    }

    /** The colour under a view: its own and its parents' plain backgrounds, blended on black. */
    private static int ground(View view) {
        // The root blends onto opaque black.
        int under = view.getParent() instanceof View ? ground((View) view.getParent()) : 0xff000000;
        // Any background that is not a plain colour is treated as transparent.
        if (!(view.getBackground() instanceof android.graphics.drawable.ColorDrawable)) return under;
        int colour = ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor();
        int alpha = colour >>> 24, res = 0xff000000;
        for (int shift = 0; shift < 24; shift += 8) {
            // Per channel: (c * a + u * (255 - a)) / 255. For example, red 191 at alpha 34 over
            // black gives 25. The result is always opaque.
            res |= (((colour >> shift & 0xff) * alpha + (under >> shift & 0xff) * (255 - alpha)) / 255) << shift;
        }
        return res;
    }

    /** An installed app is signed: the host signs it with the stand-in's certificate. */
    private static void signApp() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, "changeit".toCharArray());
        }
        String name = RuntimeEnvironment.getApplication().getPackageName();
        // Replaces the signatures on the package info that the package manager shadow returns.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(name).signatures =
            new Signature[]{new Signature(keys.getCertificate("standin").getEncoded())};
    }

    /** A private field, for what the app keeps to itself (its ad library, its game). */
    public static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails after 15 s. Each round sleeps 20 ms so background threads run, then idles the main
        // looper for their posts.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static List<String> texts(View view) {
        List<String> res = new ArrayList<>();
        // Only shown text views are collected, depth first in child order.
        if (view instanceof TextView && view.isShown()) res.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) res.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return res;
    }

    public static void screenshot(View view, String file) throws Exception {
        // The view must be laid out, because createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
