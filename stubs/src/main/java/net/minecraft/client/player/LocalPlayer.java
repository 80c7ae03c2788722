// Stand-in for Minecraft 1.20.1's LocalPlayer: the player this client controls, with its movement input.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Options;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

public class LocalPlayer extends AbstractClientPlayer {
    // Host-facing: this tick's movement input.
    public final Input input = new Input();

    public LocalPlayer(Level level, GameProfile profile) {
        super(level, profile);
    }

    // The input step of aiStep (host-facing): the movement keys are read into the input, then
    // MovementInputUpdateEvent lets mods change it.
    public void readInput(Options options) {
        this.input.f_108568_ = options.keyUp.m_90857_();
        this.input.f_108569_ = options.keyDown.m_90857_();
        this.input.f_108570_ = options.keyLeft.m_90857_();
        this.input.f_108571_ = options.keyRight.m_90857_();
        this.input.f_108572_ = options.keyJump.m_90857_();
        // Unlike the game, sneaking is not read and never slows the impulses.
        this.input.f_108567_ = (this.input.f_108568_ ? 1.0F : 0.0F) - (this.input.f_108569_ ? 1.0F : 0.0F);
        this.input.f_108566_ = (this.input.f_108570_ ? 1.0F : 0.0F) - (this.input.f_108571_ ? 1.0F : 0.0F);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, this.input));
    }
}
