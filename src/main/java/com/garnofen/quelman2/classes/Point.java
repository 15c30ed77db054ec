package com.garnofen.quelman2.classes;

/**
 * A place on the map, in cells or in pixels as the caller uses it.
 */
public class Point {

    /**
     * Public and mutable. The empty constructor leaves both at 0.
     */
    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
