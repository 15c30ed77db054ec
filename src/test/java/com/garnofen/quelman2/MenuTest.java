/*
 * Robolectric tests that drive MainActivity's main menu by clicking its views, then check the
 * intents it starts, the results its dialogs return, colours on screen and the preferences it
 * saves. Each test resets StandInServer, stores any preferences the menu must read at startup,
 * then starts the activity through Host.start and assigns the shared activity field. The helpers
 * run in a fixed order: started takes the next intent launched for a result and checks its target
 * class, open builds and runs that dialog activity, and back hands the finished dialog's result to
 * the menu and drains the main looper.
 */
package com.garnofen.quelman2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalvotra.mypubli.jdk.InterstitialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The main menu's jobs: themes (2), name (8), language (9), options (10), links (11), rating (12), admin info (13), exit (14). */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Shared by every helper, so each test must assign it before calling started, back or
     * pressBack.
     */
    private MainActivity activity;

    @Before
    public void freshServer() {
        // Runs before each test so that records and delays seeded on the server by earlier tests
        // do not carry over.
        StandInServer.reset();
    }

    private Intent started(Class<?> type) {
        // Robolectric removes the intent from its queue here, so a second call sees the next
        // launch; the check fails when the click started nothing for a result.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(next);
        // Only the component's class name is compared, so the menu must start the dialog with an
        // explicit intent.
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        return next.intent;
    }

    /** Runs a dialog activity started by the menu and hands its result back, as Android does. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so its views exist and can be
        // filled in before the test clicks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void back(Intent intent, Activity dialog) {
        ShadowActivity shadow = shadowOf(dialog);
        // A dialog that sets a result without calling finish fails here, before its result is
        // read.
        assertTrue(dialog.isFinishing());
        // Robolectric matches the original request intent to its request code and calls the menu's
        // onActivityResult with the dialog's code and data.
        shadowOf(activity).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
        // Drains work the menu posts while handling the result, so later assertions see the
        // updated screen and preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pressBack() {
        // Only the key-down event is sent, which is enough for the menu's onKeyDown; the looper is
        // drained so the screen change has finished before the next step.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void themeGridColoursUnlockedScreensAndRefusesLockedOnes() throws Exception {
        // Stored before Host.start so that the value of 30 is read at startup and decides which
        // grid cells are unlocked.
        Host.prefs().edit().putInt(MainActivity.SETTING_PANTALLA_NORMAL, 30).commit();
        activity = Host.start().get();
        activity.findViewById(R.id.btnNormal).performClick();
        ViewGroup grid = activity.findViewById(R.id.screensSurface);
        assertEquals(9, grid.getChildCount());
        // Each row of the grid is a ViewGroup, so cells are reached through the row first; only
        // the first cell of rows 0, 4 and 5 is checked.
        View first = ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
        View twentyFifth = ((ViewGroup) grid.getChildAt(4)).getChildAt(0);
        View locked = ((ViewGroup) grid.getChildAt(5)).getChildAt(0);
        assertEquals("[#1]", Host.texts(first).toString());
        assertEquals(0x80e080, Host.colour(first.getBackground()));
        assertEquals(0xf0e060, Host.colour(twentyFifth.getBackground()));
        assertTrue(locked instanceof ImageView);
        // A locked cell does not open a game: it starts QueryActivity for a result, carrying the
        // screenLocked text as its MESSAGE extra.
        locked.performClick();
        assertEquals(activity.getString(R.string.screenLocked), started(QueryActivity.class).getStringExtra("MESSAGE"));
    }

    @Test
    public void userIconChangesAndSavesTheName() throws Exception {
        activity = Host.start().get();
        activity.findViewById(R.id.btnUser).performClick();
        Intent intent = started(GameScoreActivity.class);
        GameScoreActivity dialog = open(GameScoreActivity.class, intent);
        EditText name = dialog.findViewById(R.id.eNewName);
        name.setText("Marta");
        assertTrue(Host.readable(name));
        dialog.findViewById(R.id.btnAccept).performClick();
        back(intent, dialog);
        // The name is saved as JSON under SETTING_MY_RECORD with the "_QUELMAN_LITE" suffix; the
        // saved text is used as the assertion message, so a failure prints it.
        String saved = Host.prefs().getString(MainActivity.SETTING_MY_RECORD + "_QUELMAN_LITE", "");
        assertTrue(saved, saved.contains("\"nom\":\"Marta\""));
    }

    @Test
    public void languagePickerTranslatesTheScreens() throws Exception {
        activity = Host.start().get();
        // The language icon's colour is checked before and after the change, so the icon must
        // follow the chosen language.
        assertEquals(0x002080, Host.colour(((ImageView) activity.findViewById(R.id.btnLanguage)).getDrawable()));
        activity.findViewById(R.id.btnLanguage).performClick();
        Intent intent = started(ComboActivity.class);
        ComboActivity combo = open(ComboActivity.class, intent);
        ViewGroup options = combo.findViewById(R.id.comboSurface);
        assertEquals(7, options.getChildCount());
        // The child index is the IDIOMA_CATALA constant, so that constant must equal the Catalan
        // entry's position among the seven options.
        options.getChildAt(MainActivity.IDIOMA_CATALA).performClick();
        back(intent, combo);
        // The screens must already be rebuilt in Catalan when the result has been handled, with no
        // restart of the activity.
        assertTrue(Host.texts(activity.getWindow().getDecorView()).contains("Entrenament"));
        assertEquals(0xffd000, Host.colour(((ImageView) activity.findViewById(R.id.btnLanguage)).getDrawable()));
        assertEquals("ca", Host.prefs().getString(MainActivity.SETTING_IDIOMA, null));
    }

    @Test
    public void optionsAreSavedOnBackAndOpenTheirLinks() throws Exception {
        activity = Host.start().get();
        activity.findViewById(R.id.btnConfig).performClick();
        CheckBox music = activity.findViewById(R.id.cbMusicOn);
        CheckBox autoZoom = activity.findViewById(R.id.cbAutoZoom);
        assertTrue(music.isChecked() && autoZoom.isChecked());
        // Clicking the label, not the checkbox, must also toggle music, while autoZoom is toggled
        // by clicking the box itself.
        activity.findViewById(R.id.tvMusicOn).performClick();
        autoZoom.performClick();
        assertFalse(music.isChecked());

        // getNextStartedActivity consumes one intent per call, so each link must be clicked and
        // checked before the next one.
        activity.findViewById(R.id.facebookSurface).performClick();
        assertEquals(MainActivity.NOTYX_FACEBOOK, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.voteSurface).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.garnofen.quelman2", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.moreAppsSurface).performClick();
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("TYPE", -1));
        activity.findViewById(R.id.shareSurface).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // Read by reflection before back is pressed, so the test keeps the player the options
        // screen was using even if the field changes afterwards.
        android.media.MediaPlayer player = (android.media.MediaPlayer) Host.field(activity, "mediaPlayer");
        pressBack();
        assertNotNull(activity.findViewById(R.id.btnTraining));
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Back on the options screen saves all three settings; the defaults passed to getBoolean
        // are the opposite of the expected values, so each assertion proves the value was written.
        assertFalse(Host.prefs().getBoolean(MainActivity.SETTING_MUSIC_ON, true));
        assertFalse(Host.prefs().getBoolean(MainActivity.SETTING_AUTO_ZOOM, true));
        assertTrue(Host.prefs().getBoolean(MainActivity.SETTING_SOUNDS_ON, false));
    }

    @Test
    public void shareAndLinkIconsSendIntents() throws Exception {
        activity = Host.start().get();
        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, so subject and text are
        // read from that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Quelman 2", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play Quelman 2: https://play.google.com/store/apps/details?id=com.garnofen.quelman2", send.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.btnApps).performClick();
        assertEquals(MainActivity.NOTYX_URL, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.btnFacebook).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void ratingPromptComesOnTheFifthGameUntilVoted() throws Exception {
        activity = Host.start().get();
        for (int game = 1; game <= 4; game++) {
            activity.findViewById(R.id.btnTraining).performClick();
            pressBack();
        }
        // No activity may be started for a result during the first four games.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        activity.findViewById(R.id.btnTraining).performClick();
        // The fifth press of Training brings up the rating prompt as a dialog activity for a
        // result.
        Intent intent = started(GooglePlayVoteActivity.class);
        GooglePlayVoteActivity vote = open(GooglePlayVoteActivity.class, intent);
        vote.findViewById(R.id.btnAlreadyVoted).performClick();
        back(intent, vote);
        // Back is pressed first because the fifth press left the game screen open; ten more games
        // follow with no prompt once the player has voted.
        for (int game = 6; game <= 15; game++) {
            pressBack();
            activity.findViewById(R.id.btnTraining).performClick();
        }
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        activity.finish();
        assertTrue(Host.prefs().getBoolean(MainActivity.SETTING_GOOGLE_PLAY_VOTED, false));
        // The count is 4 + 1 + 10 = 15 presses of Training, including the game that raised the
        // prompt.
        assertEquals(15, Host.prefs().getInt(MainActivity.SETTING_CONTADOR_PARTIDES, 0));
    }

    @Test
    public void adminUserSeesTheAdVariables() throws Exception {
        // A saved record named "adminuser" is stored before start; the next check shows it makes
        // btnPubliInfo visible, which StartTest shows hidden for other users.
        Host.prefs().edit().putString(MainActivity.SETTING_MY_RECORD + "_QUELMAN_LITE", "{\"nom\":\"adminuser\"}").commit();
        activity = Host.start().get();
        View info = activity.findViewById(R.id.btnPubliInfo);
        assertEquals(View.VISIBLE, info.getVisibility());
        // Waits until the bottom banner shows, so the ad variables are filled in before the info
        // dialog lists them.
        Host.waitFor(() -> activity.findViewById(R.id.publicitatSurfaceBottom).getVisibility() == View.VISIBLE);
        info.performClick();
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(shown, shown.contains("publiJdkVersion = v1.0.56") && shown.contains("banner = mypubli"));
    }

    @Test
    public void backOnTheMenuShowsTheExitInterstitialAndFinishes() throws Exception {
        activity = Host.start().get();
        Host.waitFor(() -> activity.findViewById(R.id.publicitatSurfaceBottom).getVisibility() == View.VISIBLE);
        pressBack();
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), ad.getComponent().getClassName());
        // The exit interstitial carries TYPE 1, while the more-apps link in the options test sends
        // TYPE 0.
        assertEquals(1, ad.getIntExtra("TYPE", -1));
        assertTrue(activity.isFinishing());
    }
}
