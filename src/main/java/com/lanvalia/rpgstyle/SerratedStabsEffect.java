/*
 * Declares a beneficial mob effect with a fixed colour and no behaviour beyond the base class.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class SerratedStabsEffect extends MobEffect {
    public SerratedStabsEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xA8322A);
    }
}
