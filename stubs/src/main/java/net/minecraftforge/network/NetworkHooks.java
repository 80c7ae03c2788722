// Stand-in for Forge 1.20.1's NetworkHooks: builds the spawn packet for modded entities.
package net.minecraftforge.network;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class NetworkHooks {
    private NetworkHooks() {
    }

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        // Forge also sends type, rotation and motion.
        return new SpawnEntityPacket(entity.m_19879_(), entity.m_20148_(), entity.m_20182_());
    }

    // What a client needs to create its copy of the entity.
    public record SpawnEntityPacket(int entityId, UUID uuid, Vec3 position) implements Packet<ClientGamePacketListener> {
    }
}
