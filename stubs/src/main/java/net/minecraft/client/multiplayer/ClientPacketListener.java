// Stand-in for Minecraft 1.20.1's ClientPacketListener: the client's side of the connection; here
// only the player list it keeps.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new HashMap<>();

    // getPlayerInfo: null for a player not in the list
    public PlayerInfo m_104949_(UUID playerId) {
        return this.playerInfoMap.get(playerId);
    }

    // Host-facing: adds or replaces a player's entry, keyed by its profile id, as a player-info
    // update packet does.
    public void addPlayerInfo(PlayerInfo info) {
        this.playerInfoMap.put(info.m_105312_().getId(), info);
    }
}

