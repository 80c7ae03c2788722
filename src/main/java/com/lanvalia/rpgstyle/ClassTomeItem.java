/*
 * Item that opens class screens when used. When level.f_46443_ is true, it runs a client-only
 * block through DistExecutor, which picks the info screen or the selection screen depending on
 * player.m_6144_(). On every side it returns the held stack through
 * InteractionResultHolder.m_19092_, passing level.f_46443_ as the second argument.
 */
package com.lanvalia.rpgstyle;

import com.lanvalia.rpgstyle.client.ClientHooks;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public final class ClassTomeItem extends Item
{
    public ClassTomeItem(final Item.Properties properties)
    {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(final Level level, final Player player, final InteractionHand usedHand)
    {
        final ItemStack itemStack = player.m_21120_(usedHand);

        if (level.f_46443_)
        {
            // The nested lambda runs only on Dist.CLIENT, so ClientHooks is never touched outside
            // the client environment.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                if (player.m_6144_())
                {
                    ClientHooks.openClassInfoScreen();
                }
                else
                {
                    ClientHooks.openClassSelectionScreen();
                }
            });
        }

        // The held stack is returned as it is; nothing in this method changes or consumes it.
        return InteractionResultHolder.m_19092_(itemStack, level.f_46443_);
    }
}
