/*
 * Declares a beneficial mob effect tinted 0xD8CF73 with no behaviour of its own.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class BlurEffect extends MobEffect
{
    public BlurEffect()
    {
        super(MobEffectCategory.BENEFICIAL, 0xD8CF73);
    }

}
