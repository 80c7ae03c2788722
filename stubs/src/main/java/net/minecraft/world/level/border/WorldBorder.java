// Stand-in for Minecraft 1.20.1's WorldBorder: a square around the origin.
package net.minecraft.world.level.border;

import net.minecraft.world.phys.AABB;

public class WorldBorder {
    /**
     * Size and centre are fixed in this stub; the game's border can be moved and resized.
     */
    private final double size = 59999968.0D;

    public boolean m_61935_(AABB box) {
        double half = size / 2.0D;
        return box.f_82291_ > -half && box.f_82288_ < half && box.f_82293_ > -half && box.f_82290_ < half;
    }
}
