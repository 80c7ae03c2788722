// Stand-in for Minecraft 1.20.1's PathNavigation: walks straight at the wanted point, no
// path-finding; stops within half a block.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 destination;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        destination = new Vec3(x, y, z);
        speedModifier = speed;
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
    }

    public void m_26573_() {
        destination = null;
    }

    public boolean m_26571_() {
        return destination == null;
    }

    public Vec3 getDestination() {
        return destination;
    }

    public void tick() {
        if (destination == null) {
            return;
        }
        Vec3 offset = new Vec3(destination.f_82479_ - mob.m_20185_(), 0.0D, destination.f_82481_ - mob.m_20189_());
        double distance = offset.m_82553_();
        if (distance < 0.5D) {
            destination = null;
            return;
        }
        double step = Math.min(distance, mob.m_21133_(Attributes.f_22279_) * speedModifier);
        mob.m_6478_(MoverType.SELF, offset.m_82541_().m_82490_(step));
    }
}
