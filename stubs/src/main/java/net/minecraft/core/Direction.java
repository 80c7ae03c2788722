// Stand-in for Minecraft 1.20.1's Direction: the six faces of a block.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private final Vec3i normal;

    Direction(int x, int y, int z) {
        this.normal = new Vec3i(x, y, z);
    }

    // getStepX
    public int m_122429_() {
        return normal.m_123341_();
    }

    // getStepY
    public int m_122430_() {
        return normal.m_123342_();
    }

    // getStepZ
    public int m_122431_() {
        return normal.m_123343_();
    }

    // getNormal
    public Vec3i m_122436_() {
        return normal;
    }

    public enum Axis {
        X, Y, Z
    }
}
