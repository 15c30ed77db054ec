/*
 * Moves one actor on the cell grid, either the player or a ghost, by one pixel step per onMove
 * call and one animation frame per onTime call. Positions are in pixels. Only when both
 * coordinates are multiples of CELL_SIZE does the actor wrap round the map, act on the cell under
 * it through fixe and choose a direction; between cells it keeps stepping the current way. The
 * player uses cell powers and passes through teleporters by shrinking, jumping and growing, while
 * ghosts chase, flee or turn at random. Sprites, sounds and life events go through the
 * GameProviderInterface given at construction.
 */
package com.garnofen.quelman2.classes;

import cat.lib.math.RandomEx;

import com.garnofen.quelman2.MainActivity;

public class Player {
    /**
     * Indices into DIRECTIONS. Because 1..4 go round in order, adding 2 (wrapping past 4) gives
     * the opposite direction and adding 1 or 3 gives a perpendicular one; for example, LEFT 1 + 2
     * = RIGHT 3.
     */
    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_UP = 2;
    public static final int DIRECTION_RIGHT = 3;
    public static final int DIRECTION_DOWN = 4;

    public static final int MAX_LIVES = 9;

    /**
     * Pixels per cell side. Every speed used (1, 2 or 4) divides it, so steps from an aligned spot
     * land exactly on the next cell boundary.
     */
    public static final int CELL_SIZE = 16;
    public static final int SPEED = 2;

    /**
     * Teleport phases: NO is normal movement, START shrinks spriteResizeDelay to 0 and then jumps,
     * and END grows it back to DEFAULT_TELETRANSPORT_DELAY.
     */
    public static final int NO_TELETRANSPORT = 0;
    public static final int START_TELETRANSPORT = 1;
    public static final int END_TELETRANSPORT = 2;
    public static final int DEFAULT_TELETRANSPORT_DELAY = 32;

    /**
     * The {dx, dy} step for each direction, indexed by the DIRECTION_ constants. NONE is {0,0}.
     */
    public static final int DIRECTIONS[][] = {{0,0},{-1,0},{0,-1},{1,0},{0,1}};

    private GameProviderInterface gameProvider = null;


    public Sprite sprite = null;
    public Point pos = null;
    /**
     * Holds cell coordinates (x is the column, y the row), not pixels. dead() uses it to clear a
     * ghost-marked cell.
     */
    public Point originalPos = null;
    /**
     * A wrapped copy of pos while pos lies outside the map area, null otherwise; see setPos.
     */
    public Point posCiclic = null;
    public int lives = 3;
    public int score = 0;
    /**
     * Percentage chance, checked at each cell, that a ghost aims at the player. setInteligencia
     * caps it at 100.
     */
    public int inteligencia = 0;
    public boolean isDead = false;
    /**
     * Set by fixe for a ghost standing on a colored block. While it holds, the ghost does not
     * move.
     */
    public boolean isHidden = false;


    public int color = 0;
    /**
     * Ticks left before the next animation frame. A value of -1 freezes the animation.
     */
    public int delayCounter = 0;
    public int teletransportStatus = NO_TELETRANSPORT;
    /**
     * Set after a completed jump, so that landing on the destination teleporter clears the flag
     * instead of starting another jump.
     */
    public boolean teletransported = false;
    /**
     * Shrink and grow counter for the teleport animation, kept between 0 and
     * DEFAULT_TELETRANSPORT_DELAY.
     */
    public int spriteResizeDelay = DEFAULT_TELETRANSPORT_DELAY;
    public boolean isPlayer = false;
    public int direction = DIRECTION_NONE;
    /**
     * A requested turn, held until it can be taken. changeDirection consumes it by resetting it to
     * NONE.
     */
    public int newDirection = DIRECTION_NONE;
    /**
     * When true, a pending turn waits until it is a valid move. When false, it is applied at the
     * next cell even into a wall, which then stops the player.
     */
    public boolean autoTurn = true;


    public Player(GameProviderInterface gameProvider) {
        this.gameProvider = gameProvider;
    }

    /**
     * Wraps an aligned actor that has left the grid to the opposite edge. It is called only at
     * aligned positions, so a step to x = -16 gives cellX -1 and moves the actor to 28 *
     * CELL_SIZE.
     */
    private void ciclicMap() {
        int cellX, cellY;

        cellX = pos.x / CELL_SIZE;
        cellY = pos.y / CELL_SIZE;

        if (cellX < 0) {
            pos.x = 28 * CELL_SIZE;
        }
        if (cellX >= Screen.COLS) {
            pos.x = 0;
        }
        if (cellY < 0) {
            pos.y = 18 * CELL_SIZE;
        }
        if (cellY >= Screen.LINS) {
            pos.y = 0;
        }
    }

    /**
     * Applies the cell under an aligned actor. For the player, a cell whose sprite has an active
     * form or any power adds its score, triggers the first matching power in the chain below, and
     * then switches the cell to its active sprite if there is one. For a ghost it only updates
     * isHidden.
     */
    private void fixe(Screen screen) {
        int col, lin;
        Cell cell;

        col = pos.x / CELL_SIZE;
        lin = pos.y / CELL_SIZE;
        if (col >= 0 && lin >= 0 && col < Screen.COLS && lin < Screen.LINS) {
          cell = screen.mapa[lin][col];
          if (cell != null && cell.sprite != null){
              if (isPlayer) {
                  if (cell.sprite.getActiveSprite() != null || cell.sprite.havePower()) {
                      score += cell.sprite.getScore();
                      // Life powers and fruit powers both go through eatFruit.
                      if (cell.sprite.isLivePower()) {
                          screen.eatFruit(this, cell.sprite);
                      } else if (cell.sprite.isOpenPower()) {
                          openWalls(screen);
                      } else if (cell.sprite.isClosePower()) {
                          closeWalls(screen);
                      } else if (cell.sprite.isPointPower()) {
                          screen.eatPoint();
                      } else if (cell.sprite.isNoEatPower()) {
                          destroyEatPoints(screen, cell.sprite);
                      } else if (cell.sprite.isRightPower()) {
                          changeDirection(DIRECTION_RIGHT);
                      } else if (cell.sprite.isLeftPower()) {
                          changeDirection(DIRECTION_LEFT);
                      } else if (cell.sprite.isUpPower()) {
                          changeDirection(DIRECTION_UP);
                      } else if (cell.sprite.isDownPower()) {
                          changeDirection(DIRECTION_DOWN);
                      } else if (cell.sprite.isEatPower()) {
                          screen.enableEatPower();
                      } else if (cell.sprite.isSpeedPower()) {
                          screen.enableSpeedPower();
                      } else if (cell.sprite.isTravelPower()) {
                          startTeletransport();
                      } else if (cell.sprite.isKeyPower()) {
                          showKeyBlocks(screen, cell.sprite);
                      } else if (cell.sprite.isDeadPower()) {
                          dead(screen);
                      } else if (cell.sprite.isElectricDeadPower()) {
                          electricDead(screen);
                      } else if (cell.sprite.isFruitPower()) {
                          screen.eatFruit(this, cell.sprite);
                      }else if (cell.sprite.isBreakPower()) {
                          breakBlock();
                      }
                      cell.active();
                  }
              } else {
                 isHidden = cell.sprite.isColoredBlock();
              }
          }
        }
    }

    /**
     * Shared death path for the player and ghosts. score is used only for ghosts, and electricDead
     * only chooses the player's sound.
     */
    public void dead(Screen screen, int score, boolean electricDead) {
        Cell cell;
        Sprite sprite;

        if (isPlayer) {
            if (electricDead) {
                gameProvider.playSound(MainActivity.SOUND_ELECTRIC);
            } else {
                gameProvider.playSound(MainActivity.SOUND_DEAD);
            }

            // With remainingPoints at 0, the sound plays but no life is lost.
            if (screen.remainingPoints > 0) {
                isDead = true;
                lives--;
                changeDirection(DIRECTION_NONE);
                setSprite("Pacrip 1");
                // Zero lives left still goes on: lives 1 -> 0 calls onDeadLive, and only 0 -> -1
                // calls onGameEnd.
                if (lives >= 0) {
                    gameProvider.onDeadLive();
                } else {
                    gameProvider.onGameEnd();
                }
            }
        } else {
            gameProvider.playSound(MainActivity.SOUND_CRUNCH);

            isDead = true;
            // A ghost kill credits the player at index 0.
            screen.players[0].score += score;

            // Only the four listed values have point sprites. Any other score, including 0, shows
            // a blank.
            if (score == 100) {
                setSprite("100 punts 1");
            } else if (score == 200) {
                setSprite("200 punts 1");
            } else if (score == 400) {
                setSprite("400 punts 1");
            } else if (score == 800) {
                setSprite("800 punts 1");
            } else {
                setSprite("Espai en blanc");
            }

            if (originalPos != null) {
                cell = screen.mapa[originalPos.y][originalPos.x];
                // If the cell at the ghost's original spot carries the colored-ghost marker,
                // whether visible or hidden under a key block, it is blanked and originalPos is
                // dropped so this runs once.
                if (cell.sprite.isColoredFantasmaPower() || cell.hiddenSprite.isColoredFantasmaPower()) {
                    sprite = gameProvider.getSprite("Espai en blanc");
                    cell.setSprite(sprite);
                    cell.hiddenSprite = null;
                    originalPos = null;
                }
            }

        }
    }

    public void dead(Screen screen) {
        dead(screen, 0, false);
    }

    public void electricDead(Screen screen) {
        dead(screen, 0, true);
    }

    /**
     * Uncovers every block whose color matches the key just eaten, restoring each hidden sprite
     * through removeKey.
     */
    private void showKeyBlocks(Screen screen, Sprite sprite) {
        gameProvider.playSound(MainActivity.SOUND_KEY);

        Cell cell;
        int cont1, cont2;

        for (cont1=0; cont1 < Screen.LINS; cont1++) {
            for (cont2=0; cont2 < Screen.COLS; cont2++) {
                cell = screen.mapa[cont1][cont2];

                if(cell.sprite != null) {
                    if (cell.sprite.isRedBlock() && sprite.isRedKeyPower()) {
                        cell.removeKey(screen);
                    } else if (cell.sprite.isBlueBlock() && sprite.isBlueKeyPower()) {
                        cell.removeKey(screen);
                    } else if (cell.sprite.isYellowBlock() && sprite.isYellowKeyPower()) {
                        cell.removeKey(screen);
                    } else if (cell.sprite.isLilaBlock() && sprite.isLilaKeyPower()) {
                        cell.removeKey(screen);
                    } else if (cell.sprite.isGreenBlock() && sprite.isGreenKeyPower()) {
                        cell.removeKey(screen);
                    }
                }
            }
        }
    }

    /**
     * Called when the player stands on a teleporter. The first contact starts the shrink phase.
     * The contact on arrival at the destination only clears teletransported, so the player does
     * not bounce straight back.
     */
    private void startTeletransport() {
        gameProvider.playSound(MainActivity.SOUND_TELETRANSPORT);

        if (!teletransported) {
            teletransportStatus = START_TELETRANSPORT;
            spriteResizeDelay = DEFAULT_TELETRANSPORT_DELAY;
        } else {
            teletransported = false;
        }
    }

    /**
     * Moves to the teleporter that screen.getNextTeletransport returns for the current cell, given
     * in cell coordinates, and starts the grow phase.
     */
    private void teletransport(Screen screen, Point pos){
        int col, lin;
        Point point;

        col = pos.x / CELL_SIZE;
        lin = pos.y / CELL_SIZE;
        point = screen.getNextTeletransport(col, lin);
        setCellPos(point);

        teletransportStatus = END_TELETRANSPORT;
    }

    /**
     * Ends the jump and sets teletransported for the arrival contact.
     */
    private void compliteTeletransport(){
        teletransportStatus = NO_TELETRANSPORT;
        spriteResizeDelay = DEFAULT_TELETRANSPORT_DELAY;
        teletransported = true;
    }

    /**
     * Runs once per onMove call. Starting from 32, the jump happens on the 32nd call.
     */
    private void enteringToTeletransport(Screen screen) {
        spriteResizeDelay--;

        if (spriteResizeDelay <= 0) {
            spriteResizeDelay = 0;
            teletransport(screen, pos);
        }
    }

    /**
     * Grows back from 0, and the 32nd call completes the jump.
     */
    private void leavingToTeletransport(Screen screen) {
        spriteResizeDelay++;

        if (spriteResizeDelay >= DEFAULT_TELETRANSPORT_DELAY) {
            spriteResizeDelay = DEFAULT_TELETRANSPORT_DELAY;
            compliteTeletransport();
        }
    }

    /**
     * Switches every closed door to its active form. closeWalls does the reverse for opened doors,
     * without a sound.
     */
    private void openWalls(Screen screen) {
        Cell cell;
        int cont1, cont2;

        gameProvider.playSound(MainActivity.SOUND_KEY);

        for (cont1 = 0; cont1 < Screen.LINS; cont1++) {
            for (cont2 = 0; cont2 < Screen.COLS; cont2++) {
                cell = screen.mapa[cont1][cont2];
                if (cell.sprite.isClosedDoorPower()) {
                    cell.active();
                }
            }
        }
    }

    private void closeWalls(Screen screen) {
        Cell cell;
        int cont1, cont2;

        for (cont1=0; cont1 < Screen.LINS; cont1++) {
            for (cont2=0; cont2 < Screen.COLS; cont2++) {
                cell = screen.mapa[cont1][cont2];
                if (cell.sprite.isOpenedDoorPower()) {
                    cell.active();
                }
            }
        }
    }

    /**
     * Replaces every eat-power cell on the map with the sprite of the cell just eaten.
     */
    private void destroyEatPoints(Screen screen, Sprite sprite) {
        gameProvider.playSound(MainActivity.SOUND_TOXIC);

        int cont1, cont2;
        Cell cell;

        for (cont1=0; cont1 < Screen.LINS; cont1++) {
            for (cont2=0; cont2 < Screen.COLS; cont2++) {
                cell = screen.mapa[cont1][cont2];
                if (cell.sprite.isEatPower()) {
                    cell.setSprite(sprite);
                }
            }
        }
    }

    private void breakBlock() {
        gameProvider.playSound(MainActivity.SOUND_TRENCA_BLOC);
    }

    /**
     * Checks the cell one step away in the given direction, wrapping past the edges as ciclicMap
     * does; for NONE it checks the current cell. The cell must be passable for this kind of actor:
     * PAC transparency for the player, FAN transparency for ghosts.
     */
    private boolean validMoviment(Screen screen, int direction) {
        boolean valid = true;
        int col, lin;
        Cell cell;

        col = pos.x / CELL_SIZE;
        lin = pos.y / CELL_SIZE;

        col = col + DIRECTIONS[direction][0];
        lin = lin + DIRECTIONS[direction][1];

        if (col < 0) {
            col = 28;
        }
        if (col >= Screen.COLS) {
            col = 0;
        }
        if (lin < 0) {
            lin  = 18;
        }
        if (lin >= Screen.LINS) {
            lin = 0;
        }

        if (col >= 0 && lin >= 0 && col < Screen.COLS && lin < Screen.LINS) {
            cell = screen.mapa[lin][col];
            if (cell != null) {
                valid = (cell.sprite.isTransparentPAC() && isPlayer) || 
                          (cell.sprite.isTransparentFAN() && !isPlayer);
            } else {
                valid = false;
            }
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * Sets direction, drops any pending turn, and for the player picks the facing sprite. NONE
     * keeps the current sprite.
     */
    private void changeDirection(int direction) {
        this.direction = direction;
        newDirection = DIRECTION_NONE;

        if (isPlayer) {
            if (direction == DIRECTION_RIGHT) {
                setSprite("PacDreta1");
            } else if (direction == DIRECTION_LEFT) {
                setSprite("PacEsque1");
            } else if (direction == DIRECTION_DOWN) {
                setSprite("PacAbaix1");
            } else if (direction == DIRECTION_UP) {
                setSprite("PacAmunt1");
            }
        }
    }

    private void changeDirection() {
        changeDirection(newDirection);
    }

    public void setInteligencia(int inteligencia) {
        // Only the top is limited: 150 becomes 100, while negative values pass through unchanged.
        this.inteligencia = inteligencia > 100 ? 100: inteligencia;
    }

    public void setColor(int color) {
        // Java's % keeps the sign, so -5 gives -1 and the plain ghost sprite. -2 and -3 match no
        // branch and keep the current sprite.
        this.color = color % 4;

        if (this.color == -1) {
            setSprite("Fantasma 1");
        } else if (this.color == 0) {
            setSprite("Fantasma roig 1");
        } else if (this.color == 1) {
            setSprite("Fantasma groc 1");
        } else if (this.color == 2) {
            setSprite("Fantasma verd 1");
        } else if (this.color == 3) {
            setSprite("Fantasma blau 1");
        }
    }

    /**
     * Pixels per step. The player moves 4 with speed power and 2 otherwise. A ghost moves 1 while
     * eat power is on; with it off, it moves 2 only when both coordinates are even, else 1.
     */
    private int getSpeed(Screen screen) {
        int speed = SPEED / 2;

        if (isPlayer && screen.speedPowerActivated()) {
            speed = SPEED * 2;
        } else if (isPlayer || !screen.eatPowerActivated()) {

            // For a ghost in this branch, eat power is off, so only the even test decides. A ghost
            // slowed to x = 17 steps 1 to reach 18, then 2 at a time, landing again on multiples
            // of 16.
            if (isPlayer || screen.eatPowerActivated() || (pos.x % 2 == 0 && pos.y % 2 == 0)) {
                speed = SPEED;
            }
        }

        return speed;
    }

    /**
     * Null is stored, but delayCounter is left unchanged.
     */
    public void setSprite(Sprite sprite) {
        this.sprite = sprite;
        if (this.sprite != null) {
            delayCounter = this.sprite.getDelay();
        }
    }

    public void setSprite(String nomSprite) {
        Sprite sprite;

        sprite = gameProvider.getSprite(nomSprite);
        setSprite(sprite);
    }

    /**
     * Stores the pixel position and keeps posCiclic in step with it. Inside 0..28 * CELL_SIZE by
     * 0..18 * CELL_SIZE, posCiclic is null. Outside, it holds the position shifted by a full map
     * width or height; for example, x = -4 gives posCiclic.x = -4 + CELL_SIZE * Screen.COLS.
     */
    public void setPos(int x, int y) {
        if (pos == null) {
            pos = new Point();
        }
        pos.x = x;
        pos.y = y;

        if (pos.x >= 0 && pos.y >= 0 && pos.x <= CELL_SIZE * 28 && pos.y <= CELL_SIZE * 18) {
            posCiclic = null;
        } else {
            if (posCiclic == null) {
                posCiclic = new Point(pos.x, pos.y);
            }
            // Only one axis is shifted per call: the first one found out of range, in the order
            // checked.
            if(pos.x < 0) {
                posCiclic.x = pos.x + CELL_SIZE * Screen.COLS;
            } else if (pos.x > CELL_SIZE * 28) {
                posCiclic.x = pos.x - CELL_SIZE * Screen.COLS;
            } else if(pos.y < 0) {
                posCiclic.y = pos.y + CELL_SIZE * Screen.LINS;
            } else if (pos.y > CELL_SIZE * 18) {
                posCiclic.y = pos.y - CELL_SIZE * Screen.LINS;
            }
        }
    }

    public void setPos(Point point) {
        setPos(point.x, point.y);
    }

    /**
     * Takes cell coordinates and converts them to pixels.
     */
    public void setCellPos(int x, int y){
        setPos(x * CELL_SIZE, y * CELL_SIZE);
    }

    public void setCellPos(Point point){
        setPos(point.x * CELL_SIZE, point.y * CELL_SIZE);
    }

    public void setNewDirection(int newDirection) {
        this.newDirection = newDirection;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Same countdown as Cell.onTime: a delay of 3 advances the frame on the third call.
     */
    public void onTime() {
        if (delayCounter != -1) {
            delayCounter--;
            if (delayCounter == 0) {
                setSprite(sprite.getNextSprite());
            }
        }
    }

    /**
     * The player's step for one tick. Reversals apply at once, while other turns and cell effects
     * happen only at aligned positions. There the player turns into a valid pending direction,
     * stops if the way ahead is blocked, or keeps going. During a teleport the tick only advances
     * the shrink or grow phase.
     */
    public void movePlayer(Screen screen) {
        if (teletransportStatus == NO_TELETRANSPORT) {

            // A non-zero product means both directions lie on the same axis; for example, RIGHT
            // (1,0) with LEFT (-1,0) gives -1, so reversing needs no alignment. Perpendicular or
            // NONE requests give 0 and wait.
            if (DIRECTIONS[direction][0] * DIRECTIONS[newDirection][0] != 0 ||
                    DIRECTIONS[direction][1] * DIRECTIONS[newDirection][1] != 0 ) {
                changeDirection();
            }

            boolean fixed = pos.x % CELL_SIZE == 0 && pos.y % CELL_SIZE == 0;

            if (fixed) {
                // Wraps first, so that fixe reads a cell inside the grid.
                ciclicMap();
                fixe(screen);

                if (newDirection != DIRECTION_NONE && !autoTurn) {
                    changeDirection();
                }

                // If fixe has just started a teleport, the player does not step this tick.
                if (teletransportStatus == NO_TELETRANSPORT) {
                    if (newDirection != DIRECTION_NONE && validMoviment(screen, newDirection)) {
                        changeDirection();
                        setPos(pos.x + DIRECTIONS[direction][0] * getSpeed(screen),
                               pos.y + DIRECTIONS[direction][1] * getSpeed(screen));
                    } else if (!validMoviment(screen, direction)) {
                        // Blocked ahead: stop and drop the pending turn.
                        direction = DIRECTION_NONE;
                        newDirection = DIRECTION_NONE;
                    } else {
                        setPos(pos.x + DIRECTIONS[direction][0] * getSpeed(screen),
                               pos.y + DIRECTIONS[direction][1] * getSpeed(screen));
                    }
                }
            } else {
                // Between cells the player keeps going with no wall check; the check was made at
                // the aligned position where the move began.
                setPos(pos.x + DIRECTIONS[direction][0] * getSpeed(screen),
                        pos.y + DIRECTIONS[direction][1] * getSpeed(screen));
            }
        } else if (teletransportStatus == START_TELETRANSPORT) {
            enteringToTeletransport(screen);
        } else if (teletransportStatus == END_TELETRANSPORT) {
            leavingToTeletransport(screen);
        }
    }

    /**
     * Returns the direction from ghost to player when both share a row or column with no ghost
     * wall between, else NONE. With eat power on, a direction is rotated by two to the opposite
     * one so the ghost flees, e.g. 3 becomes 1; NONE stays NONE.
     */
    private int noObstacles(Screen screen, Point posFantasma, Point posPlayer) {
        int res = DIRECTION_NONE;
        int cont1;
        int x, x2, y1, y2;
        int buf;
        Cell cell;

        if (posPlayer != null && posFantasma != null) {
            // Same row or column is tested on exact pixels, so an actor between cells is not seen.
            if (posPlayer.x == posFantasma.x) {
                x = posPlayer.x / CELL_SIZE;
                y1 = posPlayer.y / CELL_SIZE;
                y2 = posFantasma.y / CELL_SIZE;
                res = DIRECTION_UP;
                if (y1 > y2) {
                    buf = y1;
                    y1 = y2;
                    y2 = buf;
                    res = DIRECTION_DOWN;
                }

                // Scans from the lower cell up to, but not including, the higher one, so the far
                // end's own cell is not checked. The index bounds keep wrapped positions inside
                // the array.
                for (cont1 = y1; cont1 < y2 && res != DIRECTION_NONE && cont1 >= 0 && cont1 < Screen.LINS; cont1++) {
                    cell = screen.mapa[cont1][x];
                    if(!cell.sprite.isTransparentFAN()) {
                        res = DIRECTION_NONE;
                    }
                }
            } else if (posPlayer.y == posFantasma.y) {
                y1 = posPlayer.y / CELL_SIZE;
                x = posPlayer.x / CELL_SIZE;
                x2 = posFantasma.x / CELL_SIZE;
                res = DIRECTION_LEFT;
                if (x > x2) {
                    buf = x;
                    x = x2;
                    x2 = buf;
                    res = DIRECTION_RIGHT;
                }

                for (cont1 = x; cont1 < x2 && res != DIRECTION_NONE && cont1 >= 0 && cont1 < Screen.COLS; cont1++) {
                    cell = screen.mapa[y1][cont1];
                    if(!cell.sprite.isTransparentFAN()) {
                        res = DIRECTION_NONE;
                    }
                }
            }
        }

        if (screen.eatPowerActivated() && res != DIRECTION_NONE) {
            res += 2;
            if (res > 4) {
                res -= 4;
            }
        }

        return res;
    }

    /**
     * The ghost's step for one tick. At an aligned, visible position it may first aim at the
     * player. If the way ahead is then blocked, it picks a new direction and turns without
     * stepping this tick; otherwise it steps. A hidden ghost does not move.
     */
    public void moveFantasma(Screen screen) {
        boolean fixed;
        int intelligence;
        int tries;

        fixed = pos.x % CELL_SIZE == 0 && pos.y % CELL_SIZE == 0;

        if (fixed) {
            ciclicMap();
            fixe(screen);

            if (!isHidden) {
                intelligence = RandomEx.random(100);
                // One roll serves both tests. With inteligencia 30, a roll under 30 aims at the
                // player, and a roll under screen.numScreen later steers a blocked ghost toward
                // the player.
                if (intelligence < inteligencia && !screen.players[0].isDead) {
                    newDirection = noObstacles(screen, pos, screen.players[0].pos);
                    if (newDirection != direction && newDirection != DIRECTION_NONE) {
                        changeDirection();
                    }
                }

                if (!validMoviment(screen, direction)) {
                    // Turns perpendicular toward the player's side when that way is open.
                    // Otherwise it leaves NONE for the fallback below.
                    if (intelligence < screen.numScreen && screen.players[0].pos != null) {
                        newDirection = DIRECTION_NONE;
                        if (direction == DIRECTION_LEFT || direction == DIRECTION_RIGHT) {
                            if (screen.players[0].pos.y > pos.y && validMoviment(screen, DIRECTION_DOWN)) {
                                newDirection = DIRECTION_DOWN;
                            } else if (screen.players[0].pos.y < pos.y && validMoviment(screen, DIRECTION_UP)) {
                                newDirection = DIRECTION_UP;
                            }
                        } else if (direction == DIRECTION_UP || direction == DIRECTION_DOWN) {
                            if (screen.players[0].pos.x > pos.x && validMoviment(screen, DIRECTION_RIGHT)) {
                                newDirection = DIRECTION_RIGHT;
                            } else if (screen.players[0].pos.x < pos.x && validMoviment(screen, DIRECTION_LEFT)) {
                                newDirection = DIRECTION_LEFT;
                            }
                        }
                    } else {
                        // Random perpendicular turn, adding 1 or 3 and wrapping past 4; for
                        // example, DOWN 4 gives 5 -> LEFT 1 or 7 -> RIGHT 3. It makes at most five
                        // tries.
                        tries = 0;
                        do {
                            if (RandomEx.random(2) == 0) {
                                newDirection = direction + 1;
                            } else {
                                newDirection = direction + 3;
                            }
                            if (newDirection > 4) {
                                newDirection = newDirection - 4;
                            }

                            tries++;
                        } while (!validMoviment(screen, newDirection) && tries <= 4);

                        if (!validMoviment(screen, newDirection)) {
                            newDirection = DIRECTION_NONE;
                        }
                    }

                    // Last resort, tried in the fixed order DOWN, UP, LEFT, RIGHT; NONE if the
                    // ghost is boxed in.
                    if (newDirection == DIRECTION_NONE) {
                        if (validMoviment(screen, DIRECTION_DOWN)) {
                            newDirection = DIRECTION_DOWN;
                        } else if (validMoviment(screen, DIRECTION_UP)) {
                            newDirection = DIRECTION_UP;
                        } else if (validMoviment(screen, DIRECTION_LEFT)) {
                            newDirection = DIRECTION_LEFT;
                        } else if (validMoviment(screen, DIRECTION_RIGHT)) {
                            newDirection = DIRECTION_RIGHT;
                        } else {
                            newDirection = DIRECTION_NONE;
                        }
                    }

                    // Only turns here. The step in the new direction happens on the next tick.
                    changeDirection();
                } else {
                    setPos(pos.x + DIRECTIONS[direction][0] * getSpeed(screen),
                           pos.y + DIRECTIONS[direction][1] * getSpeed(screen));
                }
            }
        } else {
            setPos(pos.x + DIRECTIONS[direction][0] * getSpeed(screen),
                   pos.y + DIRECTIONS[direction][1] * getSpeed(screen));
        }
    }

    /**
     * Does nothing before a position is set or after death.
     */
    public void onMove(Screen screen) {
        if (pos != null && !isDead) {
            if (isPlayer) {
                movePlayer(screen);
            } else {
                moveFantasma(screen);
            }
        }
    }
}
