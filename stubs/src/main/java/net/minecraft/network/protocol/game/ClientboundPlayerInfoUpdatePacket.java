// Stand-in for Minecraft 1.20.1's ClientboundPlayerInfoUpdatePacket: adds players to the client's
// player list.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds players, not Minecraft's action set and entries.
 */
public record ClientboundPlayerInfoUpdatePacket(List<ServerPlayer> players) implements Packet<ClientGamePacketListener> {
    public ClientboundPlayerInfoUpdatePacket {
        players = List.copyOf(players);
    }

    // createPlayerInitializing: announces new players with all of their list entry data.
    public static ClientboundPlayerInfoUpdatePacket m_247122_(Collection<ServerPlayer> players) {
        return new ClientboundPlayerInfoUpdatePacket(List.copyOf(players));
    }
}
