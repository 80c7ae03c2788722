// Stand-in for Minecraft 1.20.1's LookControl: turns the mob's yaw toward a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * Instant; Minecraft's turns gradually.
     */
    public void m_24946_(double x, double y, double z) {
        double dx = x - mob.m_20185_();
        double dz = z - mob.m_20189_();
        mob.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D));
    }
}
