/*
 * Robolectric tests for the records page: each seeds scores on StandInServer, clicks btnRecords on
 * MainActivity and waits for recordSurface to fill. The helpers read one line of the list: colour
 * casts the line's background to ColorDrawable, and readable checks the line's second child, which
 * holds the name.
 */
package com.garnofen.quelman2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The records page (job 7): the server's best 20, the player's own line marked, an empty list, back. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    @Before
    public void freshServer() {
        // Runs before each test so that seeded scores and recordsDelay do not carry over.
        StandInServer.reset();
    }

    private int colour(ViewGroup list, int line) {
        // A line whose background is not a ColorDrawable throws ClassCastException here instead of
        // failing an assertion.
        return ((ColorDrawable) list.getChildAt(line).getBackground()).getColor();
    }

    /** The name on a line reads clearly on the page. */
    private boolean readable(ViewGroup list, int line) {
        return Host.readable((TextView) ((ViewGroup) list.getChildAt(line)).getChildAt(1));
    }

    @Test
    public void recordsIconListsTheBestTwentyWithOwnLineMarked() throws Exception {
        // The user id is stored before start, so the page can mark the line whose id is "me".
        Host.prefs().edit().putString(MainActivity.SETTING_ID_USER, "me").commit();
        MainActivity activity = Host.start().get();
        // Scores are seeded after start but before the click, so the list is fetched when the page
        // opens. Here u1 to u24 score 100 to 2400, Pere scores 2350, and the OTHER_GAME row must
        // not appear.
        for (int i = 1; i <= 24; i++) StandInServer.seed("QUELMAN_LITE", "u" + i, "P" + i, 100 * i);
        StandInServer.seed("QUELMAN_LITE", "me", "Pere", 2350);
        StandInServer.seed("OTHER_GAME", "x", "X", 9999);
        activity.findViewById(R.id.btnRecords).performClick();
        ViewGroup list = activity.findViewById(R.id.recordSurface);
        Host.waitFor(() -> list.isShown() && list.getChildCount() > 0);
        // Of the 25 QUELMAN_LITE scores only the best 20 are listed.
        assertEquals(20, list.getChildCount());
        // The shown figure is the score divided by 100 with two decimals: 2400 shows as 24.00 %
        // and 2350 as 23.50 %.
        assertEquals("[#1, P24, 24.00 %]", Host.texts(list.getChildAt(0)).toString());
        assertEquals("[#2, Pere, 23.50 %]", Host.texts(list.getChildAt(1)).toString());
        assertEquals(Color.argb(34, 191, 0, 0), colour(list, 1));
        assertEquals(colour(list, 0), colour(list, 2));
        assertNotEquals(colour(list, 2), colour(list, 3));
        assertTrue(readable(list, 1) && readable(list, 2));
        activity.findViewById(R.id.btnBack).performClick();
        assertNotNull(activity.findViewById(R.id.btnTraining));
    }

    @Test
    public void progressShowsWhileLoadingThenAnEmptyListSaysSo() throws Exception {
        MainActivity activity = Host.start().get();
        // With this delay on the server the load stays in progress long enough for the progress
        // surface to be seen.
        StandInServer.recordsDelay = 1000;
        activity.findViewById(R.id.btnRecords).performClick();
        Host.waitFor(() -> activity.findViewById(R.id.progressSurface).isShown());
        ViewGroup list = activity.findViewById(R.id.recordSurface);
        assertFalse(list.isShown());
        Host.waitFor(() -> list.isShown() && list.getChildCount() > 0);
        // An empty answer still gives one line, with the message in the middle cell and two empty
        // cells around it.
        assertEquals("[, The list is empty, ]", Host.texts(list).toString());
        assertTrue(readable(list, 0));
    }
}
