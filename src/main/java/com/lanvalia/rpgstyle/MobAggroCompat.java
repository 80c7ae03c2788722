/*
 * Reports whether a mob is exempt; only AbstractPiglin instances and their subclasses return true.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;

public final class MobAggroCompat {
    private MobAggroCompat() {
    }

    public static boolean isImmune(Entity mob) {
        return mob instanceof AbstractPiglin;
    }
}
