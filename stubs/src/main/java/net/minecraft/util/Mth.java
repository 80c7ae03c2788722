// Stand-in for Minecraft 1.20.1's Mth: the math helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    // clamp
    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    // sin of an angle in radians
    public static float m_14031_(float radians) {
        // Exact here; Minecraft reads sin and cos from a lookup table.
        return (float) Math.sin(radians);
    }

    // cos of an angle in radians
    public static float m_14089_(float radians) {
        return (float) Math.cos(radians);
    }

    // floor
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    public static int m_14143_(float value) {
        return (int) Math.floor(value);
    }

    // ceil
    public static int m_14165_(double value) {
        return (int) Math.ceil(value);
    }

    public static int m_14167_(float value) {
        return (int) Math.ceil(value);
    }

    // atan2
    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    // wrapDegrees: the same angle within [-180, 180).
    public static float m_14177_(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    // nextDouble: uniform in [min, max); min when the range is empty.
    public static double m_216263_(RandomSource random, double min, double max) {
        return min >= max ? min : min + random.m_188500_() * (max - min);
    }

    // nextInt: uniform in [min, max], both ends included; min when the range is empty.
    public static int m_216271_(RandomSource random, int min, int max) {
        return min >= max ? min : min + random.m_188503_(max - min + 1);
    }
}
