// Stand-in for Minecraft 1.20.1's AABB: an immutable axis-aligned box.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;

/**
 * Unlike the game's AABB, equals and hashCode are not overridden, so boxes with equal bounds
 * compare unequal.
 */
public class AABB {
    // Tolerance when testing whether a ray's hit point lies on a face.
    private static final double EPSILON = 1.0E-7;

    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    // The corners may come in any order.
    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    public AABB(Vec3 corner1, Vec3 corner2) {
        this(corner1.f_82479_, corner1.f_82480_, corner1.f_82481_, corner2.f_82479_, corner2.f_82480_, corner2.f_82481_);
    }

    // The unit cube of the block.
    public AABB(BlockPos pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
    }

    // inflate on every side; a negative amount shrinks.
    public AABB m_82400_(double amount) {
        return m_82377_(amount, amount, amount);
    }

    public AABB m_82377_(double x, double y, double z) {
        return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    // expandTowards: stretches the side the vector points to.
    public AABB m_82369_(Vec3 v) {
        double minX = f_82288_, minY = f_82289_, minZ = f_82290_, maxX = f_82291_, maxY = f_82292_, maxZ = f_82293_;
        if (v.f_82479_ < 0) minX += v.f_82479_; else maxX += v.f_82479_;
        if (v.f_82480_ < 0) minY += v.f_82480_; else maxY += v.f_82480_;
        if (v.f_82481_ < 0) minZ += v.f_82481_; else maxZ += v.f_82481_;
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    // minmax: the smallest box holding both.
    public AABB m_82367_(AABB other) {
        return new AABB(
                Math.min(f_82288_, other.f_82288_), Math.min(f_82289_, other.f_82289_), Math.min(f_82290_, other.f_82290_),
                Math.max(f_82291_, other.f_82291_), Math.max(f_82292_, other.f_82292_), Math.max(f_82293_, other.f_82293_));
    }

    // move
    public AABB m_82383_(Vec3 offset) {
        return m_82386_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
    }

    public AABB m_82386_(double x, double y, double z) {
        return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    // intersects: boxes that only touch do not intersect.
    public boolean m_82381_(AABB other) {
        return f_82288_ < other.f_82291_ && f_82291_ > other.f_82288_
                && f_82289_ < other.f_82292_ && f_82292_ > other.f_82289_
                && f_82290_ < other.f_82293_ && f_82293_ > other.f_82290_;
    }

    // contains: the min faces are inside, the max faces outside.
    public boolean m_82390_(Vec3 point) {
        return point.f_82479_ >= f_82288_ && point.f_82479_ < f_82291_
                && point.f_82480_ >= f_82289_ && point.f_82480_ < f_82292_
                && point.f_82481_ >= f_82290_ && point.f_82481_ < f_82293_;
    }

    // getCenter
    public Vec3 m_82399_() {
        return new Vec3((f_82288_ + f_82291_) / 2.0, (f_82289_ + f_82292_) / 2.0, (f_82290_ + f_82293_) / 2.0);
    }

    /**
     * clip: the first point where the segment from..to enters the box through a face. A segment
     * that starts inside the box, or misses it, gives empty.
     */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        double best = 1.0;
        boolean hit = false;
        // Per axis, only the face the segment moves toward can be entered.
        double[][] faces = {
                {dx, from.f_82479_, dx > 0 ? f_82288_ : f_82291_},
                {dy, from.f_82480_, dy > 0 ? f_82289_ : f_82292_},
                {dz, from.f_82481_, dz > 0 ? f_82290_ : f_82293_}};
        for (int axis = 0; axis < 3; axis++) {
            double delta = faces[axis][0];
            if (Math.abs(delta) <= EPSILON) {
                continue;
            }
            double t = (faces[axis][2] - faces[axis][1]) / delta;
            if (t <= 0.0 || t >= best) {
                continue;
            }
            double x = from.f_82479_ + dx * t;
            double y = from.f_82480_ + dy * t;
            double z = from.f_82481_ + dz * t;
            if ((axis == 0 || within(x, f_82288_, f_82291_))
                    && (axis == 1 || within(y, f_82289_, f_82292_))
                    && (axis == 2 || within(z, f_82290_, f_82293_))) {
                best = t;
                hit = true;
            }
        }
        return hit ? Optional.of(new Vec3(from.f_82479_ + dx * best, from.f_82480_ + dy * best, from.f_82481_ + dz * best))
                : Optional.empty();
    }

    private static boolean within(double value, double min, double max) {
        return value > min - EPSILON && value < max + EPSILON;
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
