// Stand-in for Minecraft 1.20.1's ClipContext: the parameters of a ray cast through blocks (from, to, which shapes, which fluids).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /** Which block shape the ray tests: COLLIDER is the collision shape. */
    public enum Block {
        COLLIDER
    }

    /** Which fluids stop the ray: NONE lets it pass through all fluids. */
    public enum Fluid {
        NONE
    }
}
