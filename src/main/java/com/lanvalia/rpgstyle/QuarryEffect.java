/*
 * Harmful marker effect. amplifyDamage raises positive damage by a quarter while Quarry is
 * present, and onDamaged swaps Quarry for a short Wounded effect.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class QuarryEffect extends MobEffect {
    public QuarryEffect() {
        super(MobEffectCategory.HARMFUL, 0xB43A50);
    }

    /**
     * Example: 8 damage becomes 10. Zero or negative damage passes through unchanged even on a
     * Quarry target.
     */
    public static float amplifyDamage(LivingEntity target, float damage) {
        return damage > 0.0F && target.m_21023_(LanvaLiaMod.QUARRY.get()) ? damage * 1.25F : damage;
    }

    public static void onDamaged(LivingEntity target) {
        // Quarry is consumed by the hit and turns into Wounded
        if (target.m_21195_(LanvaLiaMod.QUARRY.get())) {
            // 100 ticks is about 5 seconds.
            target.m_7292_(new MobEffectInstance(LanvaLiaMod.WOUNDED.get(), 100));
        }
    }
}
