// Stand-in for Minecraft 1.20.1's AbstractClientPlayer: a player as the client sees it, drawn with
// the profile of its player-list entry.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractClientPlayer extends Player {
    // playerInfo: looked up from the connection on first use; the mod swaps it to draw a decoy as
    // its owner.
    public PlayerInfo f_108546_;

    protected AbstractClientPlayer(Level level, GameProfile profile) {
        super(level, profile);
    }

    // getPlayerInfo
    public PlayerInfo m_108555_() {
        if (this.f_108546_ == null) {
            ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
            // Unlike the game, this stub tolerates a missing connection.
            if (connection != null) {
                this.f_108546_ = connection.m_104949_(this.m_20148_());
            }
        }
        return this.f_108546_;
    }
}
