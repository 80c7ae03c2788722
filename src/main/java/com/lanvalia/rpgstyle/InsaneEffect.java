/*
 * Declares a harmful mob effect with particle colour 0x6F687B and no extra behaviour.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class InsaneEffect extends MobEffect {
    public InsaneEffect() {
        super(MobEffectCategory.HARMFUL, 0x6F687B);
    }
}
