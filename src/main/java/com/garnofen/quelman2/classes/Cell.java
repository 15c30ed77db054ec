/*
 * A map cell whose sprite animates by countdown and can be covered by a key block. onTime counts
 * delayCounter down from the sprite's delay and swaps to the next sprite at zero; a counter of -1
 * stops the animation. addKey keeps the covered sprite in hiddenSprite and removeKey puts it back,
 * returning a restored point to the screen's remaining count.
 */
package com.garnofen.quelman2.classes;

public class Cell {

    public Sprite sprite;
    public Sprite keySprite;
    public Sprite hiddenSprite;
    public int delayCounter;

    public Cell() {
        sprite = null;
        keySprite = null;
        hiddenSprite = null;
        delayCounter = 0;
    }

    public Cell(Sprite sprite) {
        this.sprite = sprite;
        this.keySprite = null;
        hiddenSprite = null;
        delayCounter = 0;
        if (this.sprite != null) {
            delayCounter = this.sprite.getDelay();
        }
    }

    public Cell(Sprite sprite, Sprite keySprite) {
        this.sprite = sprite;
        this.keySprite = keySprite;
        hiddenSprite = null;
        delayCounter = 0;
        if (this.sprite != null) {
            delayCounter = this.sprite.getDelay();
        }
    }

    /**
     * Unlike setSprite, this accepts null and clears keySprite. With null, the old delayCounter is
     * kept.
     */
    public void init(Sprite sprite) {
        this.sprite = sprite;
        this.keySprite = null;
        if (this.sprite != null) {
            delayCounter = this.sprite.getDelay();
        }
    }


    /**
     * Null is ignored, so the sprite and the counter stay as they were. When onTime gets a null
     * next sprite, the counter is left at 0, the next tick takes it to -1 and the animation stops.
     */
    public void setSprite(Sprite sprite) {
        if (sprite != null) {
            this.sprite = sprite;
            delayCounter = this.sprite.getDelay();
        }
    }

    public boolean onTime() {
        boolean changed = false;
        if (delayCounter != -1) {
            delayCounter--;
            if (delayCounter == 0) {
                setSprite(sprite.getNextSprite());
                changed = true;
            }
        }
        return changed;
    }

    public void active() {
        setSprite(sprite.getActiveSprite());
    }

    public void next() {
        setSprite(sprite.getNextSprite());
    }

    /**
     * The -1 is overwritten by setSprite whenever newSprite is non-null, so only a null newSprite
     * leaves the cell static.
     */
    public void addKey(Sprite keySprite, Sprite newSprite) {
        this.keySprite = keySprite;
        hiddenSprite = sprite;
        delayCounter = -1;
        setSprite(newSprite);
    }

    public void removeKey(Screen screen) {
        setSprite(hiddenSprite);
        // A restored point goes back into remainingPoints, so the screen still counts it as
        // uneaten.
        if (sprite != null && sprite.isPointPower()) {
            screen.remainingPoints++;
        }
        hiddenSprite = null;
    }


}
