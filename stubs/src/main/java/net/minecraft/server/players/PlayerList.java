// Stand-in for Minecraft 1.20.1's PlayerList: log in, log out and respawn with their Forge events.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.Loopback;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** Logs a player in: it gets a connection when it has none, joins its level, then the log-in event. */
    public void placeNewPlayer(ServerPlayer player) {
        if (player.f_8906_ == null) {
            new ServerGamePacketListenerImpl(server, new Connection(PacketFlow.SERVERBOUND), player);
        }
        players.add(player);
        player.m_284548_().addPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_284548_().removeEntity(player);
        players.remove(player);
    }

    /** Replaces a player with a new one of the same profile, posting Clone and then the respawn. */
    public ServerPlayer respawn(ServerPlayer old) {
        // Always the overworld; Minecraft uses the player's respawn level when valid.
        ServerLevel level = server.m_129783_();
        // No restoreFrom: the new player copies nothing from old, unlike Minecraft.
        ServerPlayer fresh = new ServerPlayer(level, old.m_36316_());
        fresh.f_8906_ = old.f_8906_;
        fresh.f_8906_.f_9743_ = fresh;
        if (Loopback.clientPlayer == old) {
            Loopback.clientPlayer = fresh;
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old));
        old.m_284548_().removeEntity(old);
        players.set(players.indexOf(old), fresh);
        level.addPlayer(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
        return fresh;
    }
}
