// Stand-in for Minecraft 1.20.1's SoundSource: the volume category a sound plays under.
package net.minecraft.sounds;

public enum SoundSource {
    HOSTILE,
    PLAYERS
}
