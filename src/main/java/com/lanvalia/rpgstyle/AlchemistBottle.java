/*
 * A thrown bottle entity that carries one AlchemistSolution, tints its item with that solution's
 * colour and passes its landing point to AlchemistAbilitySystem.land. Only a hit on the UP face of
 * a block ends its flight; on the server it is then discarded, and also when it ages out, drops
 * far below the level's minimum height or loses a living alchemist owner in the same level. The
 * solution is saved and loaded by id so a reloaded bottle keeps it.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class AlchemistBottle extends ThrowableItemProjectile {
    /**
     * FIRE is only the default for bottles built from the entity type; loading saved data replaces
     * it.
     */
    private AlchemistSolution solution = AlchemistSolution.FIRE;

    public AlchemistBottle(EntityType<? extends AlchemistBottle> type, Level level) {
        super(type, level);
    }

    public AlchemistBottle(ServerPlayer owner, AlchemistSolution solution) {
        super(LanvaLiaMod.ALCHEMIST_BOTTLE.get(), owner, owner.m_9236_());
        this.solution = solution;
        ItemStack bottle = new ItemStack(Items.f_42736_);
        // Stores the solution colour as CustomPotionColor on the displayed stack.
        bottle.m_41784_().m_128405_("CustomPotionColor", solution.color());
        m_37446_(bottle);
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42736_;
    }

    @Override
    protected float m_7139_() {
        return 0.05F;
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        return false;
    }

    @Override
    protected void m_8060_(BlockHitResult hit) {
        // Only landing on top of a block counts; otherwise nudge out of the block and let it fall
        if (hit.m_82434_() != Direction.UP) {
            // Moves 0.02 out along the hit face's normal and keeps only downward vertical speed:
            // rising at 0.3 becomes 0, while falling at -0.4 stays.
            Vec3 outside = hit.m_82450_().m_82549_(Vec3.m_82528_(hit.m_82434_().m_122436_()).m_82490_(0.02D));
            m_146884_(outside);
            m_20334_(0.0D, Math.min(0.0D, m_20184_().f_82480_), 0.0D);
            return;
        }
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        serverLevel.m_46796_(2002, BlockPos.m_274446_(hit.m_82450_()), solution.color());
        // If the owner died, changed level or left the class, the landing is ignored, but the
        // bottle is still discarded.
        if (m_19749_() instanceof ServerPlayer owner && owner.m_6084_() && owner.m_9236_() == serverLevel
                && PlayerClassState.getSelectedClass(owner) == PlayerClass.ALCHEMIST) {
            AlchemistAbilitySystem.land(serverLevel, owner, solution, hit.m_82450_());
        }
        m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Discard when too old, fallen out of the world, or the owner is no longer a living alchemist here
        if (!m_9236_().f_46443_ && (f_19797_ > 200 || m_20186_() < m_9236_().m_141937_() - 16
                || !(m_19749_() instanceof ServerPlayer owner) || !owner.m_6084_() || owner.m_9236_() != m_9236_()
                || PlayerClassState.getSelectedClass(owner) != PlayerClass.ALCHEMIST)) {
            m_146870_();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Solution", solution.id());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Missing or unknown values load as FIRE.
        solution = AlchemistSolution.fromId(tag.m_128461_("Solution"));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
