// Stand-in for Minecraft 1.20.1's ProjectileUtil: the nearest entity whose inflated box the
// segment passes through.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Nearest entity whose box, grown by a fixed 0.3 instead of Minecraft's per-entity pick radius,
 * the segment meets.
 */
public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static EntityHitResult m_37287_(Entity shooter, Vec3 start, Vec3 end, AABB area, Predicate<Entity> filter, double maxDistanceSqr) {
        EntityHitResult best = null;
        double bestDistance = maxDistanceSqr;
        for (Entity candidate : shooter.m_9236_().m_6249_(shooter, area, filter)) {
            AABB box = candidate.m_20191_().m_82400_(0.3D);
            Optional<Vec3> hit = box.m_82371_(start, end);
            if (box.m_82390_(start)) {
                hit = Optional.of(start);
            }
            if (hit.isPresent() && start.m_82557_(hit.get()) <= bestDistance) {
                bestDistance = start.m_82557_(hit.get());
                best = new EntityHitResult(candidate, hit.get());
            }
        }
        return best;
    }
}
