// Stand-in for Minecraft 1.20.1's Block: a block type, either a full solid cube or without collision; it has a single state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final boolean hasCollision;
    private final BlockState defaultState;

    public Block(boolean hasCollision) {
        this.hasCollision = hasCollision;
        this.defaultState = new BlockState(this);
    }

    /** Whether entities collide with the block (a full cube) or pass through it (no shape). */
    public boolean hasCollision() {
        return hasCollision;
    }

    public final BlockState m_49966_() {
        return defaultState;
    }
}
