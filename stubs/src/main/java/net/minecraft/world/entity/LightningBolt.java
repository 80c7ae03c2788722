// Stand-in for Minecraft 1.20.1's LightningBolt: a short-lived entity that is only seen; the
// stand-in's bolts hurt nothing.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    /** Visual-only bolts are what the stand-in's bolts are already. */
    public void m_20874_(boolean visualOnly) {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19797_ >= 20) {
            m_146870_();
        }
    }
}
