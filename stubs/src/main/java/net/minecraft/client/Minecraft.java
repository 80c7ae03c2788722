// Stand-in for Minecraft 1.20.1's Minecraft: the client singleton with the local player, level, open
// screen and client services. It runs in the same JVM as the server and draws nothing.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    // player, level, screen, options, font and hitResult (the crosshair target); the host sets
    // the player, level and hit result directly.
    public LocalPlayer f_91074_;
    public Level f_91073_;
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public HitResult f_91077_;

    // A default 854x480 window at GUI scale 2.
    private final Window window = new Window(427, 240);
    private final ResourceManager resourceManager = new ResourceManager(Minecraft.class.getClassLoader());
    private ClientPacketListener connection;

    private Minecraft() {
    }

    // getInstance
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    // setScreen: replaces the open screen and lays the new one out; null closes it.
    public void m_91152_(Screen screen) {
        this.f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, this.window.m_85445_(), this.window.m_85446_());
        }
    }

    // getResourceManager
    public ResourceManager m_91098_() {
        return this.resourceManager;
    }

    // getConnection: null while not connected
    public ClientPacketListener m_91403_() {
        return this.connection;
    }

    // getWindow
    public Window m_91268_() {
        return this.window;
    }

    // Host-facing: connects to (or, with null, disconnects from) a server's player list.
    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    // Host-facing: resizes the window and lays the open screen out again, as a real resize does.
    public void resize(int guiScaledWidth, int guiScaledHeight) {
        this.window.setGuiScaledSize(guiScaledWidth, guiScaledHeight);
        if (this.f_91080_ != null) {
            this.f_91080_.m_6575_(this, guiScaledWidth, guiScaledHeight);
        }
    }

    // Host-facing: one client tick. START, then the open screen's tick, then END.
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (this.f_91080_ != null) {
            this.f_91080_.m_86600_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
