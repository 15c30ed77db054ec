// Replacement for the cat.lib utility library that the code imports, which cannot be had here.
package cat.lib.math;

import java.util.Random;

public class RandomEx {

    private static final Random RANDOM = new Random();

    /** 0 to n-1; 0 when n is not positive. */
    public static int random(int n) {
        return n > 0 ? RANDOM.nextInt(n) : 0;
    }
}
