// Stand-in for Minecraft 1.20.1's BlockState: here simply its block, as no block has properties.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private static final VoxelShape FULL_BLOCK = new VoxelShape(new AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D));

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return tag.contains(block);
    }

    /** The collision shape, in block-local coordinates: a full cube or nothing. */
    public VoxelShape m_60812_(Level level, BlockPos pos) {
        return block.hasCollision() ? FULL_BLOCK : VoxelShape.EMPTY;
    }

    @Override
    public String toString() {
        return "BlockState{" + block + "}";
    }
}
