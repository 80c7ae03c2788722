// Stand-in for Minecraft 1.20.1's PlayerInfo: a player-list entry; it decides whose profile (and
// so whose skin) a client player is drawn with.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    // getProfile
    public GameProfile m_105312_() {
        return this.profile;
    }
}
