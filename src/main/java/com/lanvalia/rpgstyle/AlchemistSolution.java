/*
 * Lists the three alchemist solutions, each with an id, a colour and a translation key built from
 * the id.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.network.chat.Component;

public enum AlchemistSolution {
    FIRE("fire", 0xF58228),
    WATER("water", 0x358BDF),
    EARTH("earth", 0x926039);

    private final String id;
    private final int color;

    AlchemistSolution(String id, int color) {
        this.id = id;
        this.color = color;
    }

    public String id() {
        return this.id;
    }

    public int color() {
        return this.color;
    }

    public Component displayName() {
        return Component.m_237115_("solution.lanvalia." + this.id);
    }

    /**
     * Cycles in declaration order, so EARTH wraps to FIRE.
     */
    public AlchemistSolution next() {
        return values()[(this.ordinal() + 1) % values().length];
    }

    /**
     * Unknown or null ids give FIRE.
     */
    public static AlchemistSolution fromId(String id) {
        for (AlchemistSolution solution : values()) {
            if (solution.id.equals(id)) {
                return solution;
            }
        }
        return FIRE;
    }
}
