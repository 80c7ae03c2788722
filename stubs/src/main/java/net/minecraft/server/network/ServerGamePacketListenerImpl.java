// Stand-in for Minecraft 1.20.1's ServerGamePacketListenerImpl: the server's handle on one
// player's connection. Sent packets go nowhere.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    // player: replaced when the player respawns as a new entity on the same connection.
    public ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    // send: nothing is sent over a network in the stand-in.
    public void m_9829_(Packet<?> packet) {
    }

    // teleport: puts the player at the position and facing (the position packet to the client is
    // not modelled).
    public void m_9774_(double x, double y, double z, float yaw, float pitch) {
        f_9743_.m_7678_(x, y, z, yaw, pitch);
    }
}
