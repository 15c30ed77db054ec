/*
 * Callbacks a Player uses to fetch sprites, play sounds and report a lost life or the game's end.
 */
package com.garnofen.quelman2.classes;

public interface GameProviderInterface {

    public void onGameEnd();
    public void onDeadLive();
    public void onScreenComplited();
    public void onRequestExit();
    public void playSound(int no);
    public Sprite getSprite(String nomSprite);
    public Sprite getRandomFruit(boolean allFruits);
}
