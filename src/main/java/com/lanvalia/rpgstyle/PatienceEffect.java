/*
 * Declares a beneficial mob effect with particle colour 0x7E8899 and no extra behaviour.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class PatienceEffect extends MobEffect {
    public PatienceEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x7E8899);
    }
}
