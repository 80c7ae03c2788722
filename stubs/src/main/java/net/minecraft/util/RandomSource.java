// Stand-in for Minecraft 1.20.1's RandomSource: a source of random numbers (java.util.Random inside).
package net.minecraft.util;

import java.util.Random;

/**
 * A class; Minecraft's RandomSource is an interface.
 */
public class RandomSource {
    private final Random random;

    public RandomSource(long seed) {
        this.random = new Random(seed);
    }

    // create: a source with a random seed
    public static RandomSource m_216327_() {
        return new RandomSource(new Random().nextLong());
    }

    // nextDouble in [0, 1)
    public double m_188500_() {
        return random.nextDouble();
    }

    // nextFloat in [0, 1)
    public float m_188501_() {
        return random.nextFloat();
    }

    // nextInt in [0, bound)
    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }
}
