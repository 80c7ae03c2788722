// Stand-in for Minecraft 1.20.1's PathNavigation: walks straight at the wanted point, no
// path-finding; each step is the mob's delta movement; stops within half a block.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 destination;
    private double speedModifier;
    private Vec3 walk;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /**
     * Always reports success here; Minecraft returns false when no path can be found.
     */
    public boolean m_26519_(double x, double y, double z, double speed) {
        destination = new Vec3(x, y, z);
        speedModifier = speed;
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
    }

    public void m_26573_() {
        if (destination != null) {
            halt();
        }
    }

    /** Arrived or stopped: the walk's horizontal velocity goes back to zero; a push given since is kept. */
    private void halt() {
        destination = null;
        Vec3 motion = mob.m_20184_();
        if (walk != null && motion.f_82479_ == walk.f_82479_ && motion.f_82481_ == walk.f_82481_) {
            mob.m_20334_(0.0D, motion.f_82480_, 0.0D);
        }
        walk = null;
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
            halt();
            return;
        }
        double step = Math.min(distance, mob.m_21133_(Attributes.f_22279_) * speedModifier);
        walk = offset.m_82541_().m_82490_(step);
        mob.m_20334_(walk.f_82479_, mob.m_20184_().f_82480_, walk.f_82481_);
    }
}
