/*
 * Describes one kind of board tile or item: its name, bitmap, score, delay, six boolean flags and
 * a single integer power code. The power code lives in poder and is set either directly or by name
 * through the PODERS table. Every is* predicate just compares poder with one or more of the public
 * code constants, and havePower treats -1 as no power. Linked next and active sprites are held
 * both as a name and as an object, and setting one never fills the other.
 */
package com.garnofen.quelman2.classes;

import android.graphics.Bitmap;

import cat.lib.utils.StringUtils;

/**
 * A Sprite starts with every int field at -1, every reference null and every flag false; nothing
 * is derived at construction, so an object is only as complete as the setters that have been
 * called on it.
 */
public class Sprite {

    //**********************************************************************************************
    // CONSTANTS
    //**********************************************************************************************

    public static final int PACMAN_HOUSE_POWER = 0;
    public static final int ENEMY_HOUSE_POWER = 1;
    public static final int FRUIT_HOUSE_POWER = 2;

    public static final int POINT_POWER = 3;
    public static final int EAT_POWER = 4;
    public static final int FRUIT_POWER = 5;
    public static final int FANTASMA_POWER = 6;
    public static final int RED_FANTASMA_POWER = 7;
    public static final int YELLOW_FANTASMA_POWER = 8;
    public static final int GREEN_FANTASMA_POWER = 9;
    public static final int BLUE_FANTASMA_POWER = 10;
    public static final int SPEED_POWER = 11;
    public static final int LIVE_POWER = 12;
    public static final int NOEAT_POWER = 13;
    public static final int TRAVEL_POWER = 14;
    public static final int DEAD_POWER = 15;
    public static final int ELECTRIC_DEAD_POWER = 16;

    /**
     * Codes are not in declaration order: 17–39 (directions, keys and stars) sit between 16 and
     * this group at 40–45, and 50–59 come after it; only distinctness matters, because every
     * predicate and the name lookup compare by equality.
     */
    public static final int BREAK_POWER = 40;
    public static final int SYSTEM_POWER = 41;
    public static final int OPEN_POWER = 42;
    public static final int CLOSE_POWER = 43;
    public static final int OPENED_DOOR_POWER = 44;
    public static final int CLOSED_DOOR_POWER = 45;

    public static final int RIGHT_POWER = 17;
    public static final int LEFT_POWER = 18;
    public static final int DOWN_POWER = 19;
    public static final int UP_POWER = 20;

    public static final int YELLOW_KEY_POWER = 21;
    public static final int RED_KEY_POWER = 22;
    public static final int GREEN_KEY_POWER = 23;
    public static final int LILA_KEY_POWER = 24;
    public static final int BLUE_KEY_POWER = 25;

    /**
     * Keys 21–25, system colours 50–54 and blocks 55–59 share the colour order yellow, red, green,
     * lila, blue, so for one colour the system code is the key code plus 29 and the block code is
     * the key code plus 34, e.g. red gives 22, 51 and 56.
     */
    public static final int SYSTEM_YELLOW_POWER = 50;
    public static final int SYSTEM_RED_POWER = 51;
    public static final int SYSTEM_GREEN_POWER = 52;
    public static final int SYSTEM_LILA_POWER = 53;
    public static final int SYSTEM_BLUE_POWER = 54;

    public static final int YELLOW_BLOCK = 55;
    public static final int RED_BLOCK = 56;
    public static final int GREEN_BLOCK = 57;
    public static final int LILA_BLOCK = 58;
    public static final int BLUE_BLOCK = 59;

    /**
     * Star codes run 26–39: the seven plain colours first, then the seven Hard variants in the
     * same colour order, so each Hard code is its plain code plus 7, e.g. RED 26 and HARD_RED 33.
     */
    public static final int RED_STAR_POWER = 26;
    public static final int YELLOW_STAR_POWER = 27;
    public static final int GREEN_STAR_POWER = 28;
    public static final int CYAN_STAR_POWER = 29;
    public static final int BLUE_STAR_POWER = 30;
    public static final int FUCSIA_STAR_POWER = 31;
    public static final int MAGENTA_STAR_POWER = 32;
    public static final int HARD_RED_STAR_POWER = 33;
    public static final int HARD_YELLOW_STAR_POWER = 34;
    public static final int HARD_GREEN_STAR_POWER = 35;
    public static final int HARD_CYAN_STAR_POWER = 36;
    public static final int HARD_BLUE_STAR_POWER = 37;
    public static final int HARD_FUCSIA_STAR_POWER = 38;
    public static final int HARD_MAGENTA_STAR_POWER = 39;

    //**********************************************************************************************
    // CONSTANTS PUBLIQUES ESTATIQUES
    //**********************************************************************************************

    static public final Object[][] PODERS = new Object[][]{{"PacmanHousePower", PACMAN_HOUSE_POWER}, {"EnemyHousePower", ENEMY_HOUSE_POWER}, {"FruitHousePower", FRUIT_HOUSE_POWER}, {"FantasmaPower", FANTASMA_POWER}, {"RedFantasmaPower", RED_FANTASMA_POWER}, {"YellowFantasmaPower", YELLOW_FANTASMA_POWER}, {"GreenFantasmaPower", GREEN_FANTASMA_POWER}, {"BlueFantasmaPower", BLUE_FANTASMA_POWER}, {"PointPower", POINT_POWER}, {"EatPower", EAT_POWER}, {"FruitPower", FRUIT_POWER}, {"SpeedPower", SPEED_POWER}, {"LivePower", LIVE_POWER}, {"NoEatPower", NOEAT_POWER}, {"TravelPower", TRAVEL_POWER}, {"DeadPower", DEAD_POWER}, {"ElectricDeadPower", ELECTRIC_DEAD_POWER}, {"breakpower", BREAK_POWER}, {"systempower", SYSTEM_POWER}, {"OpenPower", OPEN_POWER}, {"ClosePower", CLOSE_POWER}, {"openedDoorPower", OPENED_DOOR_POWER}, {"closedDoorpower", CLOSED_DOOR_POWER}, {"RightPower", RIGHT_POWER}, {"LeftPower", LEFT_POWER}, {"DownPower", DOWN_POWER}, {"UpPower", UP_POWER}, {"YellowKeyPower", YELLOW_KEY_POWER}, {"RedKeyPower", RED_KEY_POWER}, {"GreenKeyPower", GREEN_KEY_POWER}, {"LilaKeyPower", LILA_KEY_POWER}, {"BlueKeyPower", BLUE_KEY_POWER}, {"SystemYellowPower", SYSTEM_YELLOW_POWER}, {"SystemRedPower", SYSTEM_RED_POWER}, {"SystemGreenPower", SYSTEM_GREEN_POWER}, {"SystemLilaPower", SYSTEM_LILA_POWER}, {"SystemBluePower", SYSTEM_BLUE_POWER}, {"YellowBlock", YELLOW_BLOCK}, {"RedBlock", RED_BLOCK}, {"GreenBlock", GREEN_BLOCK}, {"LilaBlock", LILA_BLOCK}, {"BlueBlock", BLUE_BLOCK}, {"RedStar", RED_STAR_POWER}, {"YellowStar", YELLOW_STAR_POWER}, {"GreenStar", GREEN_STAR_POWER}, {"CyanStar", CYAN_STAR_POWER}, {"BlueStar", BLUE_STAR_POWER}, {"FucsiaStar", FUCSIA_STAR_POWER}, {"MagentaStar", MAGENTA_STAR_POWER}, {"HardRedStar", HARD_RED_STAR_POWER}, {"HardYellowStar", HARD_YELLOW_STAR_POWER}, {"HardGreenStar", HARD_GREEN_STAR_POWER}, {"HardCyanStar", HARD_CYAN_STAR_POWER}, {"HardBlueStar", HARD_BLUE_STAR_POWER}, {"HardFucsiaStar", HARD_FUCSIA_STAR_POWER}, {"HardMagentaStar", HARD_MAGENTA_STAR_POWER}};

    //**********************************************************************************************
    // ATTRIBUTOS PRIVATES INSTANCIATS
    //**********************************************************************************************

    private String nom = null;
    /**
     * The resource name and the Bitmap are stored separately; setNomBitmapResource loads nothing,
     * so getBitmap stays null until setBitmap is called.
     */
    private String nomBitmapResource = null;
    private Bitmap bitmap = null;
    /**
     * Each linked sprite is held twice, as a name and as an object; the setters are independent,
     * so setting a name never fills or clears the matching Sprite field.
     */
    private String nomNextSprite = null;
    private Sprite nextSprite = null;
    private String nomActiveSprite = null;
    private Sprite activeSprite = null;
    /**
     * Like poder, delay and score start at -1 rather than 0, so an unset value can be told apart
     * from an explicit zero.
     */
    private int delay = -1;
    private int score = -1;
    /**
     * -1 means no power: havePower tests exactly this value, and setPoder(String) falls back to it
     * when a name is not found.
     */
    private int poder = -1;
    /**
     * All six flags default to false and are independent of poder; no power predicate reads them.
     */
    private boolean transparentPAC = false;
    private boolean transparentFAN = false;
    private boolean visible = false;
    private boolean movible = false;
    private boolean trencable = false;
    private boolean editable = false;

    //**********************************************************************************************
    // GETTERS PABLICS INSTANCIATS
    //**********************************************************************************************

    public String getNom() {
        return nom;
    }

    public String getNomBitmapResource() {
        return nomBitmapResource;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getNomNextSprite() {
        return nomNextSprite;
    }

    public Sprite getNextSprite() {
        return nextSprite;
    }

    public String getNomActiveSprite() {
        return nomActiveSprite;
    }

    public Sprite getActiveSprite() {
        return activeSprite;
    }

    public int getDelay() {
        return delay;
    }

    public int getScore() {
        return score;
    }

    public int getPoder() {
        return poder;
    }

    public boolean isTransparentPAC() {
        return transparentPAC;
    }

    public boolean isTransparentFAN() {
        return transparentFAN;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isMovible() {
        return movible;
    }

    public boolean isTrencable() {
        return trencable;
    }

    public boolean isEditable() {
        return editable;
    }

    //**********************************************************************************************
    // METODES PABLICS INSTANCIATS
    //**********************************************************************************************

    public boolean havePower() {
        // True for any code other than -1, including numbers that match no constant, since
        // setPoder(int) accepts any value.
        return poder != -1;
    }

    public boolean isPacmanHouse() {
        return poder == PACMAN_HOUSE_POWER;
    }

    public boolean isEnemyHouse() {
        return poder == ENEMY_HOUSE_POWER;
    }

    public boolean isFruitHouse() {
        return poder == FRUIT_HOUSE_POWER;
    }

    public boolean isFantasmaPower() {
        return poder == FANTASMA_POWER;
    }

    /**
     * Covers codes 7–10 only; the plain FANTASMA_POWER (6) does not count as coloured and returns
     * false here.
     */
    public boolean isColoredFantasmaPower() {
        return poder == BLUE_FANTASMA_POWER || poder == RED_FANTASMA_POWER || poder == YELLOW_FANTASMA_POWER || poder == GREEN_FANTASMA_POWER;
    }

    public boolean isRedFantasmaPower() {
        return poder == RED_FANTASMA_POWER;
    }

    public boolean isYellowFantasmaPower() {
        return poder == YELLOW_FANTASMA_POWER;
    }

    public boolean isGreenFantasmaPower() {
        return poder == GREEN_FANTASMA_POWER;
    }

    public boolean isBlueFantasmaPower() {
        return poder == BLUE_FANTASMA_POWER;
    }

    public boolean isPointPower() {
        return poder == POINT_POWER;
    }

    public boolean isEatPower() {
        return poder == EAT_POWER;
    }

    public boolean isFruitPower() {
        // Broader than its name: true for FRUIT_POWER (5), SPEED_POWER (11) and LIVE_POWER (12),
        // so a speed or life item also passes; use isSpeedPower or isLivePower to tell them apart.
        return poder == FRUIT_POWER || poder == SPEED_POWER || poder == LIVE_POWER;
    }

    public boolean isSpeedPower() {
        return poder == SPEED_POWER;
    }

    public boolean isLivePower() {
        return poder == LIVE_POWER;
    }

    public boolean isOpenPower() {
        return poder == OPEN_POWER;
    }

    public boolean isClosePower() {
        return poder == CLOSE_POWER;
    }

    /**
     * True for the two door states 44 and 45 only; OPEN_POWER (42) and CLOSE_POWER (43) are
     * separate codes and return false.
     */
    public boolean isDoorPower() {
        return poder == OPENED_DOOR_POWER || poder == CLOSED_DOOR_POWER;
    }

    public boolean isOpenedDoorPower() {
        return poder == OPENED_DOOR_POWER;
    }

    public boolean isClosedDoorPower() {
        return poder == CLOSED_DOOR_POWER;
    }

    public boolean isNoEatPower() {
        return poder == NOEAT_POWER;
    }

    public boolean isTravelPower() {
        return poder == TRAVEL_POWER;
    }

    public boolean isDeadPower() {
        return poder == DEAD_POWER;
    }

    public boolean isElectricDeadPower() {
        return poder == ELECTRIC_DEAD_POWER;
    }

    public boolean isBreakPower() {
        return poder == BREAK_POWER;
    }

    public boolean isRightPower() {
        return poder == RIGHT_POWER;
    }

    public boolean isLeftPower() {
        return poder == LEFT_POWER;
    }

    public boolean isUpPower() {
        return poder == UP_POWER;
    }

    public boolean isDownPower() {
        return poder == DOWN_POWER;
    }

    /**
     * True for the five key codes 21–25.
     */
    public boolean isKeyPower() {
        return poder == YELLOW_KEY_POWER || poder == RED_KEY_POWER || poder == GREEN_KEY_POWER || poder == LILA_KEY_POWER || poder == BLUE_KEY_POWER;
    }

    public boolean isYellowKeyPower() {
        return poder == YELLOW_KEY_POWER;
    }

    public boolean isRedKeyPower() {
        return poder == RED_KEY_POWER;
    }

    public boolean isGreenKeyPower() {
        return poder == GREEN_KEY_POWER;
    }

    public boolean isLilaKeyPower() {
        return poder == LILA_KEY_POWER;
    }

    public boolean isBlueKeyPower() {
        return poder == BLUE_KEY_POWER;
    }

    public boolean isSystemYellowPower() {
        return poder == SYSTEM_YELLOW_POWER;
    }

    public boolean isSystemRedPower() {
        return poder == SYSTEM_RED_POWER;
    }

    public boolean isSystemGreenPower() {
        return poder == SYSTEM_GREEN_POWER;
    }

    public boolean isSystemLilaPower() {
        return poder == SYSTEM_LILA_POWER;
    }

    public boolean isSystemBluePower() {
        return poder == SYSTEM_BLUE_POWER;
    }

    public boolean isYellowBlock() {
        return poder == YELLOW_BLOCK;
    }

    public boolean isRedBlock() {
        return poder == RED_BLOCK;
    }

    public boolean isGreenBlock() {
        return poder == GREEN_BLOCK;
    }

    public boolean isLilaBlock() {
        return poder == LILA_BLOCK;
    }

    public boolean isBlueBlock() {
        return poder == BLUE_BLOCK;
    }

    /**
     * True for the five block codes 55–59; the system colour codes 50–54 are not blocks.
     */
    public boolean isColoredBlock() {
        return poder == YELLOW_BLOCK || poder == RED_BLOCK || poder == GREEN_BLOCK || poder == LILA_BLOCK || poder == BLUE_BLOCK;
    }

    //**********************************************************************************************
    // SETTERS PABLICS INSTANCIATS
    //**********************************************************************************************

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setNomBitmapResource(String nomBitmapResource) {
        this.nomBitmapResource = nomBitmapResource;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setNomNextSprite(String nomNextSprite) {
        this.nomNextSprite = nomNextSprite;
    }

    public void setNextSprite(Sprite nextSprite) {
        this.nextSprite = nextSprite;
    }

    public void setNomActiveSprite(String nomActiveSprite) {
        this.nomActiveSprite = nomActiveSprite;
    }

    public void setActiveSprite(Sprite activeSprite) {
        this.activeSprite = activeSprite;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Stores the value with no check; a code outside the constants makes havePower true while
     * every is* predicate returns false.
     */
    public void setPoder(int poder) {
        this.poder = poder;
    }

    /**
     * Maps a name to its code through PODERS; the name must match the table's first column, which
     * does not always follow the constant name, e.g. "RedStar" gives RED_STAR_POWER (26) and
     * "EatPower" gives 4. An unmatched name leaves poder at -1, so any earlier power is cleared
     * rather than kept.
     */
    public void setPoder(String poder) {
        this.poder = -1;
        // The loop ends on the first match because no code in PODERS is -1, so a matched code
        // immediately fails the this.poder == -1 test.
        for (int cont1 = 0; cont1 < PODERS.length && this.poder == -1; cont1++) {
            // The caller's name is passed first and the table entry second; the table holds each
            // code as a boxed Integer, hence the cast and intValue.
            if (StringUtils.equals(poder, (String) PODERS[cont1][0], false)) this.poder = ((Integer) PODERS[cont1][1]).intValue();
        }
    }

    public void setTransparentPAC(boolean transparentPAC) {
        this.transparentPAC = transparentPAC;
    }

    public void setTransparentFAN(boolean transparentFAN) {
        this.transparentFAN = transparentFAN;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setMovible(boolean movible) {
        this.movible = movible;
    }

    public void setTrencable(boolean trencable) {
        this.trencable = trencable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
