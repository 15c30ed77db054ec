/*
 * Plays the game's training screens under Robolectric by driving GameView directly. play starts
 * the app, taps the training button and a screen in the grid, then stops the game's timers so that
 * tick calls onTimer by hand, one step at a time. Touches are fed as MotionEvents, and dialogs are
 * activities started for result that the test answers with receiveResult. Screen's public fields
 * (players, mapa, counters) are set to force each rule's case: players[0] is the player and the
 * other slots are ghosts. Cells are 16 px, so pos / 16 gives the cell.
 */
package com.garnofen.quelman2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.garnofen.quelman2.classes.Player;
import com.garnofen.quelman2.classes.Screen;

import cat.lib.timers.TimerEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/** Jobs 3 to 6: playing a screen, completing it, losing lives, leaving the game. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * All three fields are set by play; game and screen are replaced per theme in the last test.
     */
    private MainActivity activity;
    private GameView game;
    private Screen screen;

    @Before
    public void freshServer() {
        // StandInServer's static answer is restored, so ad config set by an earlier test cannot
        // leak into this one.
        StandInServer.reset();
    }

    private void play() throws Exception {
        play(1);
    }

    /** Opens a screen of the training theme, as a player's taps do, with the game's clock held. */
    private void play(int number) throws Exception {
        // Screens past the first are opened by storing their number in the training setting before
        // the app starts.
        if (number > 1) Host.prefs().edit().putInt(MainActivity.SETTING_PANTALLA_TRAINING, number).commit();
        activity = Host.start().get();
        activity.findViewById(R.id.btnTraining).performClick();
        ViewGroup grid = activity.findViewById(R.id.screensSurface);
        ((ViewGroup) grid.getChildAt((number - 1) / 6)).getChildAt((number - 1) % 6).performClick();
        Host.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.surface)).getChildAt(0) instanceof GameView);
        game = (GameView) ((ViewGroup) activity.findViewById(R.id.surface)).getChildAt(0);
        // Stopping the game's timers leaves tick as the only clock, so positions follow from tick
        // counts.
        game.stop();
        screen = (Screen) field("screen");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Idling runs the UI posts from the screen's opening, and the draw places the player.
        draw();
    }

    private Object field(String name) throws Exception {
        return Host.field(game, name);
    }

    /** What the surface shows; the first draw of a life places the player. */
    private void draw() {
        // Drawing goes into an offscreen bitmap the size of the view.
        game.draw(new Canvas(Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void tick(int times) throws Exception {
        TimerEx timer = (TimerEx) field("timer");
        // The game's own timer object is passed so onTimer takes it for a game step. Idling
        // afterwards runs the dialogs the step posts.
        for (int i = 0; i < times; i++) game.onTimer(timer);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void swipe(float dx, float dy) {
        // A down at (200, 200) then a move by (dx, dy); a move of -80 in x reads as a left swipe.
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        game.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy, 0));
    }

    private Intent dialog() {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // Each game dialog is an activity started for result, so none started means the rule
        // failed.
        assertNotNull(next);
        return next.intent;
    }

    private void answer(Intent dialog, int result) {
        // The result code acts as the player's answer, and idling lets the game react to it.
        shadowOf(activity).receiveResult(dialog, result, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void swipeMovesPlayerThatEatsDots() throws Exception {
        play();
        Player pac = screen.players[0];
        // The start column 14 times 16 px gives x = 224.
        assertEquals(14 * 16, pac.pos.x);
        int dots = screen.getRemainingPoints();
        swipe(-80, 0);
        // 2 px a tick: 8 ticks to the next cell, whose dot is eaten on the 9th
        tick(9);
        // 224 - 9 × 2 = 206, two pixels into cell 13.
        assertEquals(13 * 16 - 2, pac.pos.x);
        assertEquals(Player.DIRECTION_LEFT, pac.direction);
        assertEquals(dots - 1, screen.getRemainingPoints());
        // One dot scores 10.
        assertEquals(10, game.getScore());
    }

    @Test
    public void completedScreenUnlocksTheNextOne() throws Exception {
        play();
        // Leaving one dot makes the next dot eaten complete the screen.
        screen.remainingPoints = 1;
        swipe(-80, 0);
        tick(9);
        Intent done = dialog();
        assertEquals(QueryActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(activity.getString(R.string.screenComplited), done.getStringExtra("MESSAGE"));
        // Completing screen 1 unlocks screen 2 in the training setting.
        assertEquals(2, activity.getPreferences(0).getInt(MainActivity.SETTING_PANTALLA_TRAINING, 1));
        answer(done, MainActivity.RETURN_ACCEPT);
        // Accepting the dialog moves straight on to screen 2.
        assertEquals(2, game.getNumScreen());
        // the popup after a completed screen: the server's config names MyPubli, every time
        Intent popup = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, popup.getIntExtra("TYPE", -1));
    }

    @Test
    public void lastScreenCompletesTheThemeAndEndsTheGame() throws Exception {
        // Screen 12 is the last of the training theme.
        play(12);
        screen.remainingPoints = 1;
        swipe(-80, 0);
        tick(9);
        Intent done = dialog();
        assertEquals(activity.getString(R.string.temaComplited), done.getStringExtra("MESSAGE"));
        // The setting goes past the theme's twelve screens to 13.
        assertEquals(13, Host.prefs().getInt(MainActivity.SETTING_PANTALLA_TRAINING, 1));
        answer(done, MainActivity.RETURN_ACCEPT);
        // Timer status 0 shows the game stopped after the theme was complete.
        assertEquals(0, ((cat.lib.timers.TimerEx) field("timer")).getStatus());
        // 12 of 112 screens: a better percentage, and the player has no name yet
        assertEquals(1071, dialog().getIntExtra("SCORE", 0));
    }

    @Test
    public void autoZoomEasesInAndPinchStepsTheZoom() throws Exception {
        play();
        noGhosts();
        TimerEx refresh = (TimerEx) field("refreshTimer");
        for (int i = 0; i < 50; i++) game.onTimer(refresh);
        // Fifty refresh ticks let the automatic zoom settle at 200.
        assertEquals(200f, (float) field("zoom"), 0);
        int cell = (int) field("cellSize");
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // The second finger goes down with pointer index 1 packed into the action.
        game.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, 100));
        game.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, fingers, 300));
        for (int i = 0; i < 50; i++) game.onTimer(refresh);
        // The pinch widens the fingers threefold, yet zoom moves one step from 200 to 300.
        // cellSize grows by the same 3/2, so a 20 px cell becomes 30.
        assertEquals(300f, (float) field("zoom"), 0);
        assertEquals(cell * 3, (int) field("cellSize") * 2);
    }

    private MotionEvent pinch(int action, MotionEvent.PointerProperties[] fingers, float apart) {
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 100;
        at[1].x = 100 + apart;
        // The event carries two pointers with the given ids and x positions at the same y.
        return MotionEvent.obtain(0, 0, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void lostLivesEndTheGame() throws Exception {
        play();
        Player pac = screen.players[0];
        int lives = pac.lives;
        // A live ghost 4 px from the player collides on the next tick.
        screen.players[1].setPos(pac.pos.x - 4, pac.pos.y);
        screen.players[1].isDead = false;
        tick(1);
        assertEquals(lives - 1, pac.lives);
        Intent dead = dialog();
        assertEquals(activity.getString(R.string.deadLive), dead.getStringExtra("MESSAGE"));
        answer(dead, MainActivity.RETURN_ACCEPT);
        draw();
        // After accepting and a fresh draw, the player is alive again with a position.
        assertTrue(!pac.isDead && pac.pos != null);

        // With no lives left, the next collision ends the game instead of asking to continue.
        pac.lives = 0;
        screen.players[1].setPos(pac.pos.x, pac.pos.y);
        screen.players[1].isDead = false;
        tick(1);
        Intent end = dialog();
        assertEquals(activity.getString(R.string.gameEnd), end.getStringExtra("MESSAGE"));
        answer(end, MainActivity.RETURN_ACCEPT);
        // The end of the game returns to the menu, where the training button exists again.
        assertNotNull(activity.findViewById(R.id.btnTraining));
    }

    @Test
    public void betterPercentageAtGameEndIsSentAndListed() throws Exception {
        // A user id and setting 3 mean screens 1 and 2 were solved.
        Host.prefs().edit().putString(MainActivity.SETTING_ID_USER, "me").putInt(MainActivity.SETTING_PANTALLA_TRAINING, 3).commit();
        play();
        // Records P1 to P25 score 1001 to 1025, so P25 leads with 10.25 %.
        for (int i = 1; i <= 25; i++) StandInServer.seed("QUELMAN_LITE", "u" + i, "P" + i, 1000 + i);
        screen.players[0].lives = 0;
        // dead with no lives left ends the game as a collision would.
        screen.players[0].dead(screen);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        answer(dialog(), MainActivity.RETURN_ACCEPT);
        // 2 of 112 screens solved: 1.78 %, better than none, and no name yet
        Intent ask = dialog();
        assertEquals(GameScoreActivity.class.getName(), ask.getComponent().getClassName());
        // 2 / 112 = 1.7857 %, kept in hundredths and truncated to 178, not rounded to 179.
        assertEquals(178, ask.getIntExtra("SCORE", 0));
        Intent named = new Intent().putExtra("NAME", "Pere").putExtra("SCORE", 178);
        shadowOf(activity).receiveResult(ask, MainActivity.RETURN_ACCEPT, named);
        // the name goes back to the menu; the server's answer brings the records page
        Host.waitFor(() -> activity.findViewById(R.id.recordSurface) != null && activity.findViewById(R.id.recordSurface).isShown());
        ViewGroup list = activity.findViewById(R.id.recordSurface);
        // There are twenty ranked rows plus the player's own row.
        assertEquals(21, list.getChildCount());
        // The player's row is last, labelled +20, and is tinted to stand out.
        assertEquals("[+20, Pere, 1.78 %]", Host.texts(list.getChildAt(20)).toString());
        assertEquals("[#1, P25, 10.25 %]", Host.texts(list.getChildAt(0)).toString());
        assertEquals(android.graphics.Color.argb(34, 191, 0, 0), ((android.graphics.drawable.ColorDrawable) list.getChildAt(20).getBackground()).getColor());
    }

    @Test
    public void backAsksBeforeLeavingTheGame() throws Exception {
        play();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent exit = dialog();
        assertEquals(activity.getString(R.string.requestExit), exit.getStringExtra("MESSAGE"));
        assertTrue(exit.getBooleanExtra("SHOW_CANCEL", false));
        // Cancel keeps the game; a second back followed by accept leaves it for the menu.
        answer(exit, MainActivity.RETURN_CANCEL);
        assertTrue(((ViewGroup) activity.findViewById(R.id.surface)).getChildAt(0) instanceof GameView);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        answer(dialog(), MainActivity.RETURN_ACCEPT);
        assertNotNull(activity.findViewById(R.id.btnTraining));
    }

    // ---- the rules the game rests on, with the ghosts away unless a rule needs them ----

    private void noGhosts() {
        // Each slot from 1 on is a ghost; a null pos and isDead keep it off the map, and enemics 0
        // lets none be born.
        for (int i = 1; i < screen.players.length; i++) {
            screen.players[i].isDead = true;
            screen.players[i].pos = null;
        }
        screen.enemics = 0;
    }

    private void put(int row, int col, String sprite) {
        // This replaces the sprite of a map cell at row, col.
        screen.mapa[row][col].init(game.getSprite(sprite));
    }

    /** One cell to the left of the start (13, 14), and what is there. */
    private void stepLeft() throws Exception {
        swipe(-80, 0);
        // Eight ticks reach the next cell, and the ninth applies what lies there.
        tick(9);
    }

    private Player ghost(int slot, int x, int y) {
        Player ghost = screen.players[slot];
        ghost.isDead = false;
        // Ghost colours start at 0 for slot 1.
        ghost.setColor(slot - 1);
        ghost.setPos(x, y);
        return ghost;
    }

    @Test
    public void eatPowerTurnsGhostsEdibleForDoublingScores() throws Exception {
        play();
        noGhosts();
        // Cell (1, 1) is far from the player, so this ghost cannot reach them in the ticks that
        // follow.
        Player far = ghost(1, 16, 16);
        // The cell left of the start holds a power dot.
        put(13, 13, "o");
        stepLeft();
        assertTrue(screen.eatPowerActivated());
        assertEquals("Fantasma 1", far.sprite.getNom());
        // a frightened ghost that cannot see the player keeps its course
        far.setPos(3 * 16, 3 * 16);
        far.direction = Player.DIRECTION_LEFT;
        far.setInteligencia(100);
        tick(1);
        assertEquals(Player.DIRECTION_LEFT, far.direction);
        int score = game.getScore();
        Player pac = screen.players[0];
        ghost(2, pac.pos.x, pac.pos.y);
        tick(1);
        assertEquals("100 punts 1", screen.players[2].sprite.getNom());
        ghost(3, pac.pos.x, pac.pos.y);
        tick(1);
        assertEquals("200 punts 1", screen.players[3].sprite.getNom());
        // Eaten ghosts score 100 and then 200, +300 together, and cost no life.
        assertEquals(score + 300, game.getScore());
        assertEquals(screen.players[0].lives, 3);
        // With the delay at 1, the power ends on the next tick and the ghost's normal sprite comes
        // back.
        screen.eatPowerDelay = 1;
        tick(1);
        assertFalse(screen.eatPowerActivated());
        assertEquals("Fantasma roig 1", far.sprite.getNom());
    }

    @Test
    public void fruitComesAtItsHouseAndLifeFruitAddsOneLifeOnce() throws Exception {
        play();
        noGhosts();
        // The life fruit adds a life (3 to 4) and 500 points.
        put(13, 13, "Vida");
        stepLeft();
        assertEquals(4, screen.players[0].lives);
        assertEquals(500, game.getScore());
        assertTrue(screen.livePowerEated);
        // A fruit delay of 1 brings a fruit to its cell [11][14] on the next tick. It is not the
        // life fruit, since that one was already eaten.
        screen.fruitDelayCounter = 1;
        tick(1);
        com.garnofen.quelman2.classes.Sprite fruit = screen.mapa[11][14].sprite;
        assertTrue(fruit.isFruitPower() && !fruit.isLivePower());
        // When the delay runs out again, the fruit's cell goes back to its empty exit sprite.
        screen.fruitDelayCounter = 1;
        tick(1);
        assertEquals("Sortida de fruites", screen.mapa[11][14].sprite.getNom());
    }

    @Test
    public void keyUncoversItsBlocksAndWhatTheyHide() throws Exception {
        // Screen 3 holds yellow blocks and a player whose original cell is (23, 3).
        play(3);
        int dots = screen.getRemainingPoints();
        assertTrue(screen.mapa[1][5].sprite.isYellowBlock());
        Player hidden = null;
        for (Player p : screen.players) if (p.originalPos != null && p.originalPos.x == 23 && p.originalPos.y == 3) hidden = p;
        tick(1);
        // One tick hides that player under a block.
        assertTrue(hidden.isHidden);
        put(13, 13, "ky");
        stepLeft();
        // The key turns each block into a dot, three more here, and uncovers what was hidden.
        assertEquals(".", screen.mapa[1][5].sprite.getNom());
        assertEquals(dots + 3, screen.getRemainingPoints());
        assertFalse(hidden.isHidden);
    }

    @Test
    public void closingTheDoorsKillsTheGhostInTheDoorway() throws Exception {
        play();
        noGhosts();
        // After eight ticks the player stands at the cell edge, so the ninth tick enters the
        // door-closing cell.
        put(13, 13, "sc");
        swipe(-80, 0);
        tick(8);
        // This ghost is placed in the doorway cell [10][14].
        Player inDoor = ghost(1, 14 * 16, 10 * 16);
        int score = game.getScore();
        tick(1);
        assertTrue(screen.mapa[10][14].sprite.isClosedDoorPower());
        assertTrue(inDoor.isDead);
        // A ghost killed by the door scores 100.
        assertEquals(score + 100, game.getScore());
        // The opening cell sits one further left and is reached after eight more ticks.
        put(13, 12, "so");
        tick(8);
        assertTrue(screen.mapa[10][14].sprite.isOpenedDoorPower());
    }

    @Test
    public void arrowTurnsThePlayerAndTeleportSendsToTheNextOne() throws Exception {
        play();
        noGhosts();
        put(13, 13, ">");
        stepLeft();
        assertEquals(Player.DIRECTION_RIGHT, screen.players[0].direction);
        // The player goes eight ticks left into cell 13, and the arrow sends the ninth tick right:
        // 208 + 2 = 210.
        assertEquals(13 * 16 + 2, screen.players[0].pos.x);

        put(13, 15, "@");
        put(17, 5, "@");
        // two cells to the right (16 ticks), then 32 ticks of shrinking before the jump
        tick(16 + 32);
        // The player lands on the other teleport cell, (5, 17) in cells.
        assertEquals(5 * 16, screen.players[0].pos.x);
        assertEquals(17 * 16, screen.players[0].pos.y);
        tick(32);
        // Once the 32 ticks of growing back are over, the player is out of teleport.
        assertEquals(Player.NO_TELETRANSPORT, screen.players[0].teletransportStatus);
    }

    @Test
    public void deadlyCellsCostALifeButNotAfterTheLastDot() throws Exception {
        play();
        noGhosts();
        put(13, 13, "x");
        stepLeft();
        // A deadly cell costs a life, 3 to 2, and asks to continue.
        assertEquals(2, screen.players[0].lives);
        answer(dialog(), MainActivity.RETURN_ACCEPT);
        draw();
        // With no dots left the screen is already won, so the second deadly cell kills no one.
        screen.remainingPoints = 0;
        put(13, 13, "z");
        stepLeft();
        assertEquals(2, screen.players[0].lives);
        assertFalse(screen.players[0].isDead);
    }

    @Test
    public void toxicSpoilsEveryEatPower() throws Exception {
        play();
        noGhosts();
        put(13, 13, "t");
        stepLeft();
        // The toxic cell turns the power cells in opposite corners into toxic ones.
        assertEquals("t", screen.mapa[1][1].sprite.getNom());
        assertEquals("t", screen.mapa[17][27].sprite.getNom());
    }

    /** With the player still at its start and the door open, every ghost born in the house is out within 5 s. */
    private void ghostsLeaveTheHouse() throws Exception {
        // The player is sent back to its start so that no ghost meets it on the way out.
        screen.players[0].setCellPos(screen.playerStart[0]);
        noGhosts();
        // One ghost at a time, always in slot 1.
        screen.enemics = 1;
        // Calling active on a closed door opens it for the ghosts.
        if (screen.mapa[10][14].sprite.isClosedDoorPower()) screen.mapa[10][14].active();
        Player ghost = screen.players[1];
        // Four births for each ghost start cell, so each exit path is likely tried.
        for (int born = 0; born < 4 * screen.enemyStart.length; born++) {
            // A delay of 1 makes the next tick give birth.
            screen.enemyDelayCounter = 1;
            tick(1);
            // The loop ticks while the ghost's cell (pos / 16) is the house or the open door,
            // failing after 160 ticks.
            for (int ticks = 0; screen.mapa[ghost.pos.y / 16][ghost.pos.x / 16].sprite.isEnemyHouse()
                    || screen.mapa[ghost.pos.y / 16][ghost.pos.x / 16].sprite.isOpenedDoorPower(); ticks++) {
                assertTrue("screen " + screen.numScreen + ": a ghost stays in the house", ticks < 160);
                tick(1);
            }
            // Killing the ghost frees slot 1 for the next birth.
            ghost.isDead = true;
        }
    }

    @Test
    public void everyScreenOfEveryThemeLoadsAndLetsItsGhostsOut() throws Exception {
        play();
        com.jalvotra.mypubli.jdk.AppParams ads = (com.jalvotra.mypubli.jdk.AppParams) Host.field(activity, "appParams");
        // Screen counts per theme: 12 + 50 + 50 = 112, the total the percentages use.
        int[] screens = {12, 50, 50};
        for (int tema = 0; tema < 3; tema++) {
            // These extras make the new GameView open screen 1 of each theme without the menu.
            ads.putExtra("tema", tema);
            ads.putExtra("screen", 1);
            game = new GameView(activity, ads);
            game.stop();
            screen = (Screen) field("screen");
            for (int number = 1; number <= screens[tema]; number++) {
                // nextScreen loads screens in order, so numScreen must follow the loop.
                if (number > 1) game.nextScreen();
                assertEquals(number, screen.numScreen);
                assertEquals(1, screen.playerStart.length);
                assertTrue(screen.getRemainingPoints() > 100);
                assertTrue(screen.enemics > 0);
                ghostsLeaveTheHouse();
            }
            // The timers are stopped before the next theme's GameView replaces this one.
            game.stop();
        }
    }
}
