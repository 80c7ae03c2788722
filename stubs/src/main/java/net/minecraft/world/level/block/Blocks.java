// Stand-in for Minecraft 1.20.1's Blocks: the vanilla blocks the mod and the stand-in world use.
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;

public final class Blocks {
    /** AIR: the block of every empty position. */
    public static final Block f_50016_ = new Block(false);
    /** STONE */
    public static final Block f_50069_ = new Block(true);
    /** GRASS: the short grass plant. */
    public static final Block f_50034_ = new BushBlock();
    /** DANDELION: a flower. */
    public static final Block f_50111_ = new BushBlock();

    static {
        BlockTags.f_13041_.add(f_50111_);
    }

    private Blocks() {
    }
}
