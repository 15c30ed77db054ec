/*
 * Runs one game screen: a LINS × COLS grid of cells and a fixed array of movers, where slot 0 is
 * the player and every later slot is an enemy. generateStartPoints must run on a fully filled map
 * before any getNext*Start call, because it builds the start arrays those methods cycle through.
 * initFantasmes must fill the enemy slots before onTime, because onTime and its helpers read every
 * slot. Each onTime tick advances the enemy-spawn, fruit-spawn, eat-power and speed-power
 * counters, then checks player–enemy contact and whether any mover is standing on a cell it may
 * not occupy.
 */
package com.garnofen.quelman2.classes;

import cat.lib.math.RandomEx;

import com.garnofen.quelman2.MainActivity;

public class Screen {

    /**
     * Slot 0 holds the player, which leaves 49 enemy slots; an enemy's colour index is its slot
     * number minus one.
     */
    public static final int MAX_PLAYERS = 50;
    /**
     * Grid size in cells; mapa is indexed [row][column], that is [y][x].
     */
    public static final int LINS = 19, COLS = 29;
    /**
     * Pair {x, y}, used only when the map has no player start cell, so the fallback is column 15,
     * row 4.
     */
    public static final int DEF_PLAYER_START[] = {15, 4};
    public static final int DEF_ENEMY_START[] = {15, 10};
    public static final int DEF_FRUIT_START[] = {15, 12};

    /**
     * All delays are counted in onTime ticks.
     */
    public static final int DEFAULT_ENEMY_DELAY = 150;
    public static final int DEFAULT_FRUIT_DELAY = 500;
    public static final int DEFAULT_EAT_POWER_DELAY = 300;
    public static final int DEFAULT_SPEED_POWER_DELAY = 200;

    public GameProviderInterface gameProvider = null;

    /**
     * initFantasmes, getNextTeletransport, detectClosingDors and the second pass of
     * generateStartPoints read the sprite of every cell they visit, so every cell must be filled
     * before they run.
     */
    public Cell mapa[][] = null;
    public Player players[] = null;
    /**
     * enemics caps how many enemies bornEnemy keeps alive at once.
     */
    public int enemics = 0, fons = 0;
    public Point playerStart[] = null;
    public Point enemyStart[] = null;
    public Point fruitStart[] = null;

    /**
     * Round-robin cursors into the three start arrays.
     */
    int currentPlayerStart = 0, currentEnemyStart = 0, currentFruitStart = 0;

    public int numScreen = 0;
    /**
     * Set by generateStartPoints and decreased by eatPoint; when it reaches zero the screen is
     * complete.
     */
    public int remainingPoints = 0;

    /**
     * -1 means the power is off; a positive value is the number of ticks left.
     */
    public int eatPowerDelay = -1;
    public int speedPowerDelay = -1;
    /**
     * Score for the next enemy eaten during eat power; detectXocs doubles it per kill up to 800.
     */
    public int eatScore = 100;
    /**
     * Passed negated to getRandomFruit, so fruit choice changes once a life fruit has been eaten.
     */
    public boolean livePowerEated = false;

    public int enemyDelayCounter = DEFAULT_ENEMY_DELAY;
    public int fruitDelayCounter = DEFAULT_FRUIT_DELAY;

    /**
     * Only the player slot is created here; enemy slots stay null until initFantasmes fills them.
     */
    public Screen(GameProviderInterface gp, int vides) {
        gameProvider = gp;
        mapa = new Cell[LINS][COLS];

        players = new Player[MAX_PLAYERS];

        players[0] = new Player(gp);
        players[0].lives = vides;
        players[0].score = 0;
        players[0].isDead = false;
        players[0].isHidden = false;
        players[0].isPlayer = true;
    }

    /**
     * If all enemies are alive return -1 else return first dead enemy
     *
     * @return index of the first dead enemy, or -1
     */
    private int getHiddenEnemy() {
        // The loop starts at slot 1 to skip the player and stops at the first dead enemy, because
        // it only continues while trobat is still -1.
        int trobat = -1;
        for (int cont1 = 1; cont1 < players.length && trobat == -1; cont1++) {
            if (players[cont1].isDead) {
                trobat = cont1;
            }
        }
        return trobat;
    }

    /**
     * Counts living enemies, skipping slot 0 so the player is never counted.
     */
    private int getNumEnemysVius() {
        int res = 0;
        for (int cont1 = 1; cont1 < players.length; cont1++) {
            if (!players[cont1].isDead) {
                res++;
            }
        }
        return res;
    }

    /**
     * Uses the next fruit start in rotation: a cell that already shows a fruit is reset to the
     * fruit-exit sprite, while a fruit house or a cell without power gets a random fruit; cells
     * with any other power are left unchanged.
     */
    private void bornFruit() {
        Point pos = this.getNextFruitStart();
        Cell c = mapa[pos.y][pos.x];
        if (c.sprite.isFruitPower()) {
            mapa[pos.y][pos.x].setSprite(gameProvider.getSprite("Sortida de fruites"));
        } else if (c.sprite.isFruitHouse() || !c.sprite.havePower()) {
            c.setSprite(gameProvider.getRandomFruit(!livePowerEated));
        }
    }

    /**
     * Revives the player without touching lives or score; the position is cleared and the
     * sprite-resize delay restarts at the teleport delay.
     */
    private void bornPlayer() {
        this.players[0].setSprite("PacDreta1");
        players[0].pos = null;
        this.players[0].isDead = false;
        this.players[0].isHidden = false;
        players[0].setNewDirection(Player.DIRECTION_NONE);
        this.players[0].spriteResizeDelay = Player.DEFAULT_TELETRANSPORT_DELAY;
    }

    /**
     * Revives at most one enemy per call, and only while fewer than enemics are alive; it reuses
     * the first dead slot at the next enemy start, with a colour equal to the slot minus one and
     * an intelligence of numScreen plus RandomEx.random(20).
     */
    private void bornEnemy() {
        int numEnemysVius = getNumEnemysVius();
        if (numEnemysVius < enemics) {
            int hiddenEnemy = getHiddenEnemy();
            if (hiddenEnemy != -1) {
                players[hiddenEnemy].setCellPos(getNextEnemyStart());
                players[hiddenEnemy].isDead = false;
                players[hiddenEnemy].isHidden = false;
                players[hiddenEnemy].setDirection(RandomEx.random(4) + 1);
                players[hiddenEnemy].setColor(hiddenEnemy - 1);
                players[hiddenEnemy].setInteligencia(numScreen + RandomEx.random(20));
            }
        }
    }

    /**
     * Cycles through the player starts; with two starts, successive calls return index 0, 1, 0, 1.
     */
    public Point getNextPlayerStart() {
        if (currentPlayerStart >= playerStart.length) {
            currentPlayerStart = 0;
        }
        Point res = playerStart[currentPlayerStart];
        currentPlayerStart++;
        return res;
    }

    /**
     * Same rotation over the enemy starts.
     */
    public Point getNextEnemyStart() {
        if (currentEnemyStart >= enemyStart.length) {
            currentEnemyStart = 0;
        }
        Point res = enemyStart[currentEnemyStart];
        currentEnemyStart++;
        return res;
    }

    /**
     * Same rotation over the fruit starts.
     */
    public Point getNextFruitStart() {
        if (currentFruitStart >= fruitStart.length) {
            currentFruitStart = 0;
        }
        Point res = fruitStart[currentFruitStart];
        currentFruitStart++;
        return res;
    }

    /**
     * Scans row by row from the cell after (posX, posY) and returns the first travel-power cell.
     * It wraps from the end of a row to the next row and from the last row back to row 0, so the
     * cell after (28, 18) is (0, 0). The scan stops once it is back at the start cell; if no other
     * travel cell exists, the start position itself is returned.
     */
    public Point getNextTeletransport(int posX, int posY) {
        Point res = null;

        int currentX = posX;
        int currentY = posY;
        currentX++;
        if (currentX >= COLS) {
            currentX = 0;
            currentY++;
            if (currentY >= LINS) {
                currentY = 0;
            }
        }

        while (res == null && (currentY != posY || currentX != posX)) {
            Cell cellAux = mapa[currentY][currentX];
            if (cellAux.sprite.isTravelPower()) {
                res = new Point(currentX, currentY);
            }
            currentX++;
            if (currentX >= COLS) {
                currentX = 0;
                currentY++;
                if (currentY >= LINS) {
                    currentY = 0;
                }
            }
        }
        if (res == null) {
            res = new Point(posX, posY);
        }
        return res;
    }

    public int getRemainingPoints() {
        return remainingPoints;
    }

    /**
     * Makes living enemies blink near the end of eat power: when eatPowerDelay % 10 is below 5
     * they take the frightened colour -1, otherwise their own colour. For example, 99 gives 9 (own
     * colour) and 94 gives 4 (frightened), so the colour flips every 5 ticks.
     */
    private void finishingEatPower() {
        for (int cont1 = 1; cont1 < players.length; cont1++) {
            Player pAux = players[cont1];
            if (!pAux.isPlayer && !pAux.isDead) {
                if (eatPowerDelay % 10 < 5) {
                    pAux.setColor(-1);
                } else {
                    pAux.setColor(cont1 - 1);
                }
            }
        }
    }

    public void enableEatPower() {
        gameProvider.playSound(MainActivity.SOUND_EAT_POWER);
        // The eat power gets shorter on later screens: screen 10 gives 300 - 30 = 270 ticks. From
        // screen 100 on it lasts a single tick, so onTime still counts it down and ends it.
        eatPowerDelay = Math.max(1, DEFAULT_EAT_POWER_DELAY - numScreen * 3);
        // Each new eat power restarts the kill chain at 100 points.
        eatScore = 100;
        for (int cont1 = 1; cont1 < players.length; cont1++) {
            Player pAux = players[cont1];
            if (!pAux.isPlayer && !pAux.isDead) {
                pAux.setColor(-1);
            }
        }
    }

    /**
     * Resets the enemy-spawn countdown, because onTime pauses that countdown while eat power is
     * on, then restores each living enemy's own colour.
     */
    public void disableEatPower() {
        this.enemyDelayCounter = DEFAULT_ENEMY_DELAY;
        eatPowerDelay = -1;
        for (int cont1 = 1; cont1 < players.length; cont1++) {
            Player pAux = players[cont1];
            if (!pAux.isPlayer && !pAux.isDead) {
                pAux.setColor(cont1 - 1);
            }
        }
    }

    public boolean eatPowerActivated() {
        return eatPowerDelay != -1;
    }

    /**
     * Restarts at the full duration even if speed power is already running.
     */
    public void enableSpeedPower() {
        gameProvider.playSound(MainActivity.SOUND_CRUNCH);
        speedPowerDelay = DEFAULT_SPEED_POWER_DELAY;
    }

    public boolean speedPowerActivated() {
        return speedPowerDelay != -1;
    }

    /**
     * Metode que s'actualitza en cada iteració
     */
    public void onTime() {

        // While the player is dead, nothing advances: no counters, spawns or collision checks.
        if (!players[0].isDead) {

            //----------------------
            //Enemy detector
            //----------------------
            if (enemyDelayCounter > 0 && !eatPowerActivated()) {
                // This countdown only runs while eat power is off, so no enemies spawn during it.
                enemyDelayCounter--;
                if (enemyDelayCounter == 0) {
                    enemyDelayCounter = Screen.DEFAULT_ENEMY_DELAY;
                    bornEnemy();
                }
            }

            //----------------------
            //Fruit detector
            //----------------------
            if (fruitDelayCounter > 0) {
                fruitDelayCounter--;
                if (fruitDelayCounter == 0) {
                    fruitDelayCounter = Screen.DEFAULT_FRUIT_DELAY;
                    bornFruit();
                }
            }

            //-------------------------------
            //Eat Power Detection
            //-------------------------------
            if (eatPowerDelay > 0) {
                // At 0 both calls run in turn: finishingEatPower sets the blink colour, then
                // disableEatPower restores normal colours and sets the delay to -1.
                eatPowerDelay--;
                if (eatPowerDelay < 100) {
                    finishingEatPower();
                }
                if (eatPowerDelay == 0) {
                    disableEatPower();
                }
            }

            //-------------------------------
            //Speed Power Detection
            //-------------------------------
            if (speedPowerDelay > 0) {
                speedPowerDelay--;
                if (speedPowerDelay == 0) {
                    // Set to -1 rather than left at 0, so speedPowerActivated reports the power as
                    // off.
                    speedPowerDelay = -1;
                }
            }

            //-------------------------------
            //Xocs
            //-------------------------------
            detectXocs();

            //-------------------------------
            //Dectetor de dors al pas! ^^u
            //-------------------------------
            detectClosingDors();
        }
    }

    /**
     * The last point both plays the completion sound and reports the screen as finished to the
     * provider.
     */
    public void eatPoint() {
        gameProvider.playSound(MainActivity.SOUND_MENJAR1);
        this.remainingPoints--;
        if (remainingPoints == 0) {
            gameProvider.playSound(MainActivity.SOUND_RED_POINT);
            gameProvider.onScreenComplited();
        }
    }

    /**
     * Works in two passes over the map: the first counts each kind of start cell and the point
     * cells, which sizes the arrays, and the second stores the positions in row-major order. A
     * kind with no cells gets a one-element array holding its default; the second pass finds no
     * such cells, so the default is never overwritten. For example, a map without enemy houses
     * gives enemyStart = {(15, 10)}.
     */
    public void generateStartPoints() {
        int totalPlayerStart = 0, totalEnemyStart = 0, totalFruitStart = 0;
        this.remainingPoints = 0;

        //Count start points
        for (int cont1 = 0; cont1 < LINS; cont1++) {
            for (int cont2 = 0; cont2 < COLS; cont2++) {
                Cell cellAux = mapa[cont1][cont2];
                if (cellAux != null) {
                    Sprite spr = cellAux.sprite;
                    if (spr.isPacmanHouse()) {
                        totalPlayerStart++;
                    } else if (spr.isEnemyHouse()) {
                        totalEnemyStart++;
                    } else if (spr.isFruitHouse()) {
                        totalFruitStart++;
                    } else if (spr.isPointPower()) {
                        this.remainingPoints++;
                    }
                }
            }
        }

        if (totalPlayerStart == 0) {
            playerStart = new Point[1];
            playerStart[0] = new Point(DEF_PLAYER_START[0], DEF_PLAYER_START[1]);
        } else {
            playerStart = new Point[totalPlayerStart];
        }
        if (totalEnemyStart == 0) {
            enemyStart = new Point[1];
            enemyStart[0] = new Point(DEF_ENEMY_START[0], DEF_ENEMY_START[1]);
        } else {
            enemyStart = new Point[totalEnemyStart];
        }
        if (totalFruitStart == 0) {
            fruitStart = new Point[1];
            fruitStart[0] = new Point(DEF_FRUIT_START[0], DEF_FRUIT_START[1]);
        } else {
            fruitStart = new Point[totalFruitStart];
        }

        int countPlayerStart = 0, countEnemyStart = 0, countFruitStart = 0;
        for (int cont1 = 0; cont1 < LINS; cont1++) {
            for (int cont2 = 0; cont2 < COLS; cont2++) {
                Cell cellAux = mapa[cont1][cont2];
                Sprite spr = cellAux.sprite;
                if (spr.isPacmanHouse()) {
                    playerStart[countPlayerStart] = new Point(cont2, cont1);
                    countPlayerStart++;
                } else if (spr.isEnemyHouse()) {
                    enemyStart[countEnemyStart] = new Point(cont2, cont1);
                    countEnemyStart++;
                } else if (spr.isFruitHouse()) {
                    fruitStart[countFruitStart] = new Point(cont2, cont1);
                    countFruitStart++;
                }
            }
        }
    }

    /**
     * @param autoTurn
     */
    public void initPlayer(boolean autoTurn) {

        // Clears both powers and the life-fruit flag; lives and score are kept.
        this.eatPowerDelay = -1;
        this.speedPowerDelay = -1;
        this.livePowerEated = false;

        players[0].setSprite("PacDreta1");
        players[0].pos = null;
        players[0].setNewDirection(Player.DIRECTION_NONE);
        players[0].setDirection(Player.DIRECTION_NONE);
        players[0].teletransportStatus = Player.NO_TELETRANSPORT;
        players[0].spriteResizeDelay = Player.DEFAULT_TELETRANSPORT_DELAY;
        players[0].autoTurn = autoTurn;
    }

    /**
     * First marks every enemy slot as dead, creating the slot if needed. Then it scans the map for
     * coloured ghost sprites, including sprites stored in hiddenSprite, and revives one slot per
     * ghost in row-major order with its colour and a random direction. Ghosts beyond the last slot
     * are counted but skipped. Slots with no matching ghost stay dead until bornEnemy revives
     * them.
     */
    public void initFantasmes() {
        //Netejam tots els enemics i els amaguem
        for (int cont1 = 1; cont1 < players.length; cont1++) {
            if (players[cont1] == null) {
                players[cont1] = new Player(gameProvider);
                players[cont1].pos = null;
                players[cont1].originalPos = null;
                players[cont1].lives = -1;
                players[cont1].isPlayer = false;
                players[cont1].isDead = true;
                players[cont1].isHidden = false;
                players[cont1].setColor(cont1 - 1);
                players[cont1].setInteligencia(numScreen + RandomEx.random(20));
            } else {
                players[cont1].isDead = true;
                players[cont1].originalPos = null;
                players[cont1].setSprite("Espai en blanc");
            }
        }

        //Reiniciem tots els enemics
        int indexPlayer = 1;
        for (int cont1 = 0; cont1 < LINS; cont1++) {
            for (int cont2 = 0; cont2 < COLS; cont2++) {
                Cell cellAux = mapa[cont1][cont2];
                Sprite spr = cellAux.sprite;
                if (cellAux.hiddenSprite != null) {
                    spr = cellAux.hiddenSprite;
                }
                if (spr.isColoredFantasmaPower()) {
                    if (indexPlayer < players.length) {
                        players[indexPlayer].isDead = false;
                        players[indexPlayer].sprite = spr;
                        players[indexPlayer].setCellPos(cont2, cont1);
                        players[indexPlayer].originalPos = new Point(cont2, cont1);
                        if (spr.isRedFantasmaPower()) {
                            players[indexPlayer].setColor(0);
                        } else if (spr.isYellowFantasmaPower()) {
                            players[indexPlayer].setColor(1);
                        } else if (spr.isGreenFantasmaPower()) {
                            players[indexPlayer].setColor(2);
                        } else if (spr.isBlueFantasmaPower()) {
                            players[indexPlayer].setColor(3);
                        }
                        players[indexPlayer].setDirection(RandomEx.random(4) + 1);
                    }
                    indexPlayer++;
                }
            }
        }
    }

    public void eatFruit(Player p, Sprite spr) {
        gameProvider.playSound(MainActivity.SOUND_CRUNCH);
        // Any fruit restarts the fruit-spawn countdown; only a life fruit adds a life, and never
        // beyond Player.MAX_LIVES.
        this.fruitDelayCounter = Screen.DEFAULT_FRUIT_DELAY;

        if (spr.isLivePower()) {
            if (p.lives < Player.MAX_LIVES) {
                p.lives++;
            }
            this.livePowerEated = true;
        }
    }

    /**
     * Starts a new life: powers and both spawn countdowns are reset, the player is revived, and
     * all enemies are reset from the map.
     */
    public void nextLive() {
        this.eatPowerDelay = -1;
        this.speedPowerDelay = -1;
        this.livePowerEated = false;

        this.fruitDelayCounter = Screen.DEFAULT_FRUIT_DELAY;
        this.enemyDelayCounter = Screen.DEFAULT_ENEMY_DELAY;

        bornPlayer();
        initFantasmes();
    }

    /**
     * Detector de Xocs entre el player i els enemics
     */
    public void detectXocs() {
        // Nothing is checked while the player is teleporting. Contact is a straight-line distance,
        // in the units of pos, truncated to an int and below 8. For example, dx 6 and dy 5 give
        // sqrt(61) ≈ 7.81, which truncates to 7 and counts as a hit, while dx 6 and dy 6 give 8
        // and do not. During eat power each enemy hit scores eatScore, so a chain scores 100, 200,
        // 400, 800, 800; otherwise the player dies.
        Point pPac = this.players[0].pos;
        if (pPac != null && !this.players[0].isDead) {
            if (players[0].teletransportStatus == Player.NO_TELETRANSPORT) {
                for (int cont1 = 1; cont1 < this.players.length; cont1++) {
                    Point pFan = this.players[cont1].pos;
                    if (pFan != null) {
                        if (!this.players[cont1].isDead) {
                            int distX = pPac.x - pFan.x;
                            int distY = pPac.y - pFan.y;
                            int dist = (int) Math.sqrt(distX * distX + distY * distY);
                            if (dist < 8) {
                                if (eatPowerActivated()) {
                                    players[cont1].dead(this, eatScore, false);
                                    if (eatScore < 800) {
                                        eatScore *= 2;
                                    }
                                } else {
                                    players[0].dead(this);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks every slot, including the player. Each position is offset by 8 and then
     * integer-divided by Player.CELL_SIZE to find its cell, and positions outside the grid are
     * ignored. The player dies on a cell that is not transparent to the player, and an enemy dies,
     * scoring 100, on a cell that is not transparent to enemies.
     */
    public void detectClosingDors() {
        for (int cont1 = 0; cont1 < players.length; cont1++) {
            Player pAux = players[cont1];
            Point pGhost = pAux.pos;
            if (pGhost != null && !pAux.isDead && !pAux.isHidden) {
                int posX = (pGhost.x + 8) / Player.CELL_SIZE;
                int posY = (pGhost.y + 8) / Player.CELL_SIZE;
                if (posX >= 0 && posX < COLS && posY >= 0 && posY < LINS) {
                    Cell cellAux = mapa[posY][posX];
                    if (pAux.isPlayer && !cellAux.sprite.isTransparentPAC()) {
                        pAux.dead(this);
                    }
                    if (!pAux.isPlayer && !cellAux.sprite.isTransparentFAN()) {
                        pAux.dead(this, 100, false);
                    }
                }
            }
        }
    }

}
