// Stand-in for Minecraft 1.20.1's BlockTags: the block tags the mod tests. The blocks of each tag
// are added (TagKey.add) where the blocks are defined.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Filled by add, not datapacks.
 */
public final class BlockTags {
    // flowers
    public static final TagKey<Block> f_13041_ =
            TagKey.m_203882_(Registries.f_256747_, ResourceLocation.fromNamespaceAndPath("minecraft", "flowers"));

    private BlockTags() {
    }
}
