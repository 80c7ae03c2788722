// Stand-in for Minecraft 1.20.1's ServerLevel: ticks its entities between the level tick events,
// lets its players track all its entities, and sends particles nowhere.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    public final PersistentEntitySectionManager<Entity> f_143244_ = new PersistentEntitySectionManager<>(this::addWithoutEvent);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, GameRules gameRules) {
        super(false, dimension, gameRules);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> m_6907_() {
        return (List<ServerPlayer>) super.m_6907_();
    }

    public Iterable<Entity> m_8583_() {
        return allEntities();
    }

    public Entity m_8791_(UUID id) {
        return getEntityByUuid(id);
    }

    /** Everyone in a level tracks everyone: players start tracking a newcomer, and a new player starts tracking all. */
    @Override
    protected void addWithoutEvent(Entity entity) {
        super.addWithoutEvent(entity);
        // Minecraft starts tracking only within the entity's tracking range; here every pair in
        // the level tracks.
        for (Entity other : allEntities()) {
            if (other != entity && other instanceof ServerPlayer viewer) {
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(viewer, entity));
            }
            if (other != entity && entity instanceof ServerPlayer player) {
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
            }
        }
    }

    /** Adds a joining player, posting EntityJoinLevelEvent like any entity. */
    public void addPlayer(ServerPlayer player) {
        m_7967_(player);
    }

    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) {
        player.m_142687_(reason);
    }

    /** Particles are drawn nowhere; the count of particles asked for is returned. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
            double xSpread, double ySpread, double zSpread, double speed) {
        // Minecraft returns how many players were sent the particles, not count.
        return count;
    }

    /** One game tick: LevelTickEvent START, time, every entity, LevelTickEvent END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, this));
        advanceTime();
        for (Entity entity : allEntities()) {
            if (!entity.m_213877_() && entity.m_9236_() == this) {
                entity.m_8119_();
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, this));
    }

    /** Unloading the level posts LevelEvent.Unload. */
    public void unload() {
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(this));
    }
}
