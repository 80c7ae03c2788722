// Stand-in for Minecraft 1.20.1's MobEffectInstance: one active effect on an entity, with its duration, amplifier and display flags.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;

    private final MobEffect effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffect m_19544_() {
        return effect;
    }

    public int m_19557_() {
        return duration;
    }

    public int m_19564_() {
        return amplifier;
    }

    public boolean m_19571_() {
        return ambient;
    }

    public boolean m_19572_() {
        return visible;
    }

    public boolean m_19575_() {
        return showIcon;
    }

    public boolean m_267577_() {
        return duration == INFINITE_DURATION;
    }

    private boolean hasRemainingDuration() {
        return m_267577_() || duration > 0;
    }

    /** Runs one game tick: applies the effect when due, counts down, and returns whether time is left. */
    public boolean tick(LivingEntity entity) {
        // Unlike the game's tick, which takes an expiry callback, there is no such callback, and
        // no weaker hidden effect of the same type takes over once this one's duration runs out.
        if (hasRemainingDuration()) {
            if (effect.m_6584_(duration, amplifier)) {
                effect.m_6742_(entity, amplifier);
            }
            if (!m_267577_()) {
                duration--;
            }
        }
        return hasRemainingDuration();
    }

    @Override
    public String toString() {
        return effect + " x " + (amplifier + 1) + ", duration " + (m_267577_() ? "infinite" : duration);
    }
}
