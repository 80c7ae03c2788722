// Stand-in for Minecraft 1.20.1's MemoryModuleType: the memory kinds the mod reads and clears.
package net.minecraft.world.entity.ai.memory;

import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;

/**
 * Memory kinds whose toString gives the bare name, angry_at, where Minecraft gives
 * minecraft:angry_at.
 */
public final class MemoryModuleType<U> {
    public static final MemoryModuleType<UUID> f_26334_ = new MemoryModuleType<>("angry_at");
    public static final MemoryModuleType<WalkTarget> f_26370_ = new MemoryModuleType<>("walk_target");
    public static final MemoryModuleType<LivingEntity> f_26372_ = new MemoryModuleType<>("attack_target");
    public static final MemoryModuleType<LivingEntity> f_217782_ = new MemoryModuleType<>("nearest_attackable");

    private final String name;

    private MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
