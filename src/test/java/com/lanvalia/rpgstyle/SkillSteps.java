package com.lanvalia.rpgstyle;

import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.ToggleClassAugmentPacket;
import com.lanvalia.rpgstyle.network.UseActiveSkillPacket;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import standin.GameHost;

/**
 * Steps the active-skill tests share: the client's skill and augment messages, stone ground and
 * ticking until something happens.
 */
final class SkillSteps {
    private SkillSteps() {
    }

    /** The client presses the key of a skill slot. */
    static void use(int slot) {
        ModNetwork.sendToServer(new UseActiveSkillPacket(slot));
    }

    /** The client switches on the augment of each slot from the class info screen. */
    static void augment(GameHost host, int... slots) {
        // Each toggle is a separate packet. The single tick after the loop handles them all before
        // the next step.
        for (int slot : slots) {
            ModNetwork.sendToServer(new ToggleClassAugmentPacket(slot));
        }
        host.tick(1);
    }

    /** Stone blocks at y = -1, so that the ground's top is y = 0 where the player stands. */
    static void ground(GameHost host, int minX, int maxX, int minZ, int maxZ) {
        // Bounds are inclusive: 0..2 by 0..2 lays 9 blocks.
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                host.level().setBlock(new BlockPos(x, -1, z), Blocks.f_50069_.m_49966_());
            }
        }
    }

    /** Ticks until the condition holds, at most the given number of ticks; true when it held. */
    static boolean tickUntil(GameHost host, int maxTicks, BooleanSupplier condition) {
        // Checks before each tick, so a condition already true costs no tick. After the last tick
        // it checks once more: maxTicks 3 means up to 3 ticks and 4 checks.
        for (int i = 0; i < maxTicks; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            host.tick(1);
        }
        return condition.getAsBoolean();
    }
}
