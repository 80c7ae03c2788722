// Stand-in for Minecraft 1.20.1's Projectile: an owned entity that flies by its delta, is pulled
// by gravity, and calls its hit methods for the first block or entity on its path.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private UUID ownerId;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(Entity owner) {
        this.cachedOwner = owner;
        this.ownerId = owner == null ? null : owner.m_20148_();
    }

    public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.m_213877_()) {
            return cachedOwner;
        }
        return ownerId == null ? null : m_9236_().getEntityByUuid(ownerId);
    }

    /** Aims from a pitch and yaw at the given speed; the stand-in throws with no spread. */
    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        double pitch = Math.toRadians(xRot + roll);
        double yaw = Math.toRadians(yRot);
        Vec3 direction = new Vec3(-Math.sin(yaw) * Math.cos(Math.toRadians(xRot)), -Math.sin(pitch),
                Math.cos(yaw) * Math.cos(Math.toRadians(xRot)));
        Vec3 shooterMotion = shooter.m_20184_();
        m_20256_(direction.m_82541_().m_82490_(velocity).m_82520_(shooterMotion.f_82479_,
                shooter.m_20096_() ? 0.0D : shooterMotion.f_82480_, shooterMotion.f_82481_));
    }

    protected boolean m_5603_(Entity target) {
        // The owner is never hit here; Minecraft lets the projectile hit it once it has left the
        // owner.
        return target.m_6084_() && target != m_19749_();
    }

    protected float m_7139_() {
        return 0.03F;
    }

    protected void m_6532_(HitResult result) {
        if (result instanceof EntityHitResult entityHit) {
            m_5790_(entityHit);
        } else if (result instanceof BlockHitResult blockHit) {
            m_8060_(blockHit);
        }
    }

    protected void m_5790_(EntityHitResult result) {
    }

    protected void m_8060_(BlockHitResult result) {
    }

    /** Moves along the delta, hitting the nearer of the first block and the first entity. */
    @Override
    public void m_8119_() {
        f_19797_++;
        Vec3 start = m_20182_();
        Vec3 motion = m_20184_();
        Vec3 end = start.m_82549_(motion);
        HitResult hit = m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            end = hit.m_82450_();
        }
        EntityHitResult entityHit = ProjectileUtil.m_37287_(this, start, end, m_20191_().m_82369_(motion).m_82400_(1.0D),
                this::m_5603_, start.m_82557_(end));
        if (entityHit != null) {
            hit = entityHit;
        }
        m_146884_(hit.m_6662_() == HitResult.Type.MISS ? end : start.m_82549_(motion));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            m_6532_(hit);
        }
        // Always 0.99 drag here; Minecraft's thrown projectiles slow by 0.8 in water.
        m_20256_(m_20184_().m_82490_(0.99D).m_82520_(0.0D, -m_7139_(), 0.0D));
    }
}
