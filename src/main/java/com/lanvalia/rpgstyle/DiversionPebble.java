/*
 * Thrown projectile for the Hunter class, in a plain pebble form and a smoke-bomb form told apart
 * by one synced flag. It passes through entities, slides down walls, and resolves only when it
 * lands on an upward-facing block face. There the server plays effects, passes the landing point
 * to the matching Hunter ability system and removes the projectile. Each server tick it also
 * removes itself if it has lived too long, fallen out of the world, or its thrower is no longer a
 * living Hunter player in the same level.
 */
package com.lanvalia.rpgstyle;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class DiversionPebble extends ThrowableItemProjectile {
    /**
     * Smoke-bomb flag; it gets a false default in m_8097_ and is saved and loaded under the
     * "SmokeBomb" key.
     */
    private static final EntityDataAccessor<Boolean> SMOKE_BOMB =
            SynchedEntityData.m_135353_(DiversionPebble.class, EntityDataSerializers.f_135035_);

    public DiversionPebble(EntityType<? extends DiversionPebble> type, Level level) {
        super(type, level);
    }

    public DiversionPebble(ServerPlayer player) {
        this(player, false);
    }

    /**
     * The flag is set after super has defined the synced data; smoke bombs also carry
     * Items.f_42613_ as their item instead of the m_7881_ default.
     */
    public DiversionPebble(ServerPlayer player, boolean smokeBomb) {
        super(LanvaLiaMod.DIVERSION_PEBBLE.get(), player, player.m_9236_());
        f_19804_.m_135381_(SMOKE_BOMB, smokeBomb);
        if (smokeBomb) {
            m_37446_(Items.f_42613_.m_7968_());
        }
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(SMOKE_BOMB, false);
    }

    public boolean isSmokeBomb() {
        return f_19804_.m_135370_(SMOKE_BOMB);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("SmokeBomb", isSmokeBomb());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag with no SmokeBomb key reads as false, which yields a plain pebble.
        f_19804_.m_135381_(SMOKE_BOMB, tag.m_128471_("SmokeBomb"));
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42484_;
    }

    @Override
    protected float m_7139_() {
        return 0.05F;
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // Returning false lets the pebble pass through every entity, so only block hits end its
        // flight.
        return false;
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // A side or bottom hit pushes it 0.02 blocks out of the face along the face normal and
        // keeps only downward speed: motion (0.3, 0.4, 0) becomes (0, 0, 0) and (0.3, -0.4, 0)
        // becomes (0, -0.4, 0), so it drops until it meets a top face.
        if (result.m_82434_() != Direction.UP) {
            m_146884_(result.m_82450_().m_82549_(Vec3.m_82528_(result.m_82434_().m_122436_()).m_82490_(0.02D)));
            m_20334_(0.0D, Math.min(0.0D, m_20184_().f_82480_), 0.0D);
            return;
        }
        // Landing work runs only on the server, and the pebble is discarded afterwards even when
        // its owner is not a server player.
        if (m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 landing = result.m_82450_();
            if (isSmokeBomb()) {
                serverLevel.m_6263_(null, landing.f_82479_, landing.f_82480_, landing.f_82481_, SoundEvents.f_11937_,
                        SoundSource.PLAYERS, 0.8F, 0.8F);
                if (m_19749_() instanceof ServerPlayer player) {
                    HunterSmokescreenAbilitySystem.land(serverLevel, player, landing);
                }
            } else {
                serverLevel.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                        landing.f_82479_, landing.f_82480_ + 0.1D, landing.f_82481_, 6, 0.12D, 0.1D, 0.12D, 0.03D);
                serverLevel.m_6263_(null, landing.f_82479_, landing.f_82480_, landing.f_82481_, SoundEvents.f_12446_,
                        SoundSource.PLAYERS, 0.6F, 1.4F);
                if (m_19749_() instanceof ServerPlayer player) {
                    HunterDiversionAbilitySystem.land(serverLevel, player, landing);
                }
            }
            m_146870_();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // While a smoke bomb is still in the world, it leaves a trail of 2 particles per server
        // tick.
        if (m_9236_() instanceof ServerLevel serverLevel && isSmokeBomb() && !m_213877_()) {
            serverLevel.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_(), m_20189_(), 2, 0.05D, 0.05D,
                    0.05D, 0.005D);
        }
        // Removed after 200 ticks (10 seconds at 20 ticks per second), when more than 16 blocks
        // below the level's minimum height, or when its owner is not a server player, is dead, is
        // in another level, or is no longer a Hunter.
        if (!m_9236_().m_5776_() && (f_19797_ > 200 || m_20186_() < m_9236_().m_141937_() - 16
                || !(m_19749_() instanceof ServerPlayer player) || !player.m_6084_()
                || player.m_9236_() != m_9236_() || PlayerClassState.getSelectedClass(player) != PlayerClass.HUNTER)) {
            m_146870_();
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
