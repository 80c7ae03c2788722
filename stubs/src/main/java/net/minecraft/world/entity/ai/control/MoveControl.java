// Stand-in for Minecraft 1.20.1's MoveControl: the wanted position is handed to navigation.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    private final Mob mob;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void m_6849_(double x, double y, double z, double speed) {
        if (speed == 0.0D) {
            mob.m_21573_().m_26573_();
        } else {
            mob.m_21573_().m_26519_(x, y, z, speed);
        }
    }
}
