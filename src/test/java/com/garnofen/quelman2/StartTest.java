/*
 * A Robolectric test of startup: Host.start launches MainActivity, then the test waits for the
 * bottom banner and checks the menu texts, the music, the loaded sounds and that the admin info
 * button is hidden. It then takes the activity through pause, stop and destroy and checks that
 * both players were released.
 */
package com.garnofen.quelman2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;

import com.jalvotra.mypubli.jdk.PubliView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/** The start (job 1): the launcher opens MainActivity, the logo gives way to the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshServer() {
        StandInServer.reset();
    }

    @Test
    public void startShowsMainMenuAndBanner() throws Exception {
        ActivityController<MainActivity> controller = Host.start();
        MainActivity activity = controller.get();
        // the app asks for the banner at the bottom: the MyPubli banner shows the stand-in's image there
        ViewGroup bottom = activity.findViewById(R.id.publicitatSurfaceBottom);
        // The banner loads asynchronously, so the test waits until its first child exists and has
        // a background image.
        Host.waitFor(() -> bottom.getChildCount() > 0 && bottom.getChildAt(0).getBackground() != null);
        assertTrue(bottom.getChildAt(0) instanceof PubliView);
        assertEquals(View.GONE, activity.findViewById(R.id.publicitatSurfaceTop).getVisibility());
        View decor = activity.getWindow().getDecorView();
        // Prints every text on screen, so a failure in the next check shows what was there.
        System.out.println("On screen: " + Host.texts(decor));
        assertTrue(Host.texts(decor).containsAll(java.util.List.of("Quelman 2", "Training", "Normal", "Expert", "Options")));
        assertNotNull(activity.findViewById(R.id.btnLanguage));
        // settings, music and the eleven sounds
        assertTrue(((android.media.MediaPlayer) Host.field(activity, "mediaPlayer")).isPlaying());
        // The sound ids are read by reflection; each must be positive, so every sound load
        // returned an id.
        for (int sound : (int[]) Host.field(activity, "sounds")) assertTrue(sound > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.btnPubliInfo).getVisibility());
        // The screenshot holds real pixels because the package runs in native graphics mode.
        Host.screenshot(decor, "target/start.png");
        // closed, the app lets go of its music and sounds
        MediaPlayer music = (MediaPlayer) Host.field(activity, "mediaPlayer");
        SoundPool sounds = (SoundPool) Host.field(activity, "soundPool");
        controller.pause().stop().destroy();
        // END is the state a MediaPlayer reaches after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        // SoundPool extends PlayerBase, whose mState field is hidden, so it is read by reflection
        // after destroy.
        java.lang.reflect.Field state = Class.forName("android.media.PlayerBase").getDeclaredField("mState");
        state.setAccessible(true);
        assertEquals(0, state.getInt(sounds));
    }
}
