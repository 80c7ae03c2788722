// Stand-in for Minecraft 1.20.1's ServerPlayer: a player on the server with its connection,
// game mode, level and the messages it was sent.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_;
    public final MinecraftServer f_8924_;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = level.m_7654_();
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    public boolean m_143403_(GameType gameMode) {
        if (this.gameMode == gameMode) {
            return false;
        }
        // No PlayerChangeGameModeEvent is posted; in Forge it fires here and can cancel.
        this.gameMode = gameMode;
        return true;
    }

    @Override
    public boolean m_7500_() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Sounds are played nowhere in the stand-in.
    }

    /** Teleports, moving to the other level first when it differs (a change of dimension). */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        if (level != from) {
            from.removeEntity(this);
            setLevel(level);
            m_7678_(x, y, z, yRot, xRot);
            level.addPlayer(this);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), level.m_46472_()));
        } else {
            m_7678_(x, y, z, yRot, xRot);
        }
    }
}
