// Stand-in for Minecraft 1.20.1's Minecraft: the client singleton with the local player, level, open
// screen and client services. It runs in the same JVM as the server and draws nothing: a frame
// only posts the render events and renders the open screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.network.Loopback;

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
    // Host-facing: the mouse pointer in GUI-scaled coordinates, and the players the last frame drew.
    public int mouseX;
    public int mouseY;
    public final Set<Player> drawnPlayers = new HashSet<>();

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

    // setScreen: replaces the open screen and, letting go of every key, lays the new one out; null
    // closes it.
    public void m_91152_(Screen screen) {
        // The old screen gets no removed() call and null never opens the title screen, unlike
        // Minecraft.
        this.f_91080_ = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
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

    // Host-facing: leaves the server. LoggingOut is posted, then the player, level, crosshair
    // target, screen and connection are dropped and every key is let go.
    public void disconnect() {
        if (this.f_91074_ != null) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(this.f_91074_));
        }
        KeyMapping.releaseAll();
        this.f_91074_ = null;
        this.f_91073_ = null;
        this.f_91077_ = null;
        m_91152_(null);
        this.connection = null;
    }

    // Host-facing: one client tick. START, then the open screen's tick or, with no screen open, the
    // attack and use clicks; then the local player's movement input, then END.
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (this.f_91080_ != null) {
            this.f_91080_.m_86600_();
        } else if (this.f_91074_ != null) {
            handleKeybinds();
        }
        if (this.f_91074_ != null) {
            this.f_91074_.readInput(this.f_91066_);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    // Host-facing: one frame. Each player in the level is drawn unless its RenderPlayerEvent.Pre is
    // canceled; the HUD, unless hidden, posts RenderGuiOverlayEvent.Post after the health overlay;
    // the open screen renders last, with the mouse pointer.
    public void render(GuiGraphics graphics) {
        this.drawnPlayers.clear();
        if (this.f_91073_ != null) {
            for (Player player : this.f_91073_.m_6907_()) {
                // The local player is offered too, even in first person, as are players out of
                // view; Minecraft renders neither.
                if (!MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player))) {
                    this.drawnPlayers.add(player);
                }
            }
        }
        if (this.f_91074_ != null && !this.f_91066_.f_92062_) {
            // Only the health overlay's Post fires, with partial tick 1; Forge posts Pre and Post
            // for every overlay.
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(this.window, graphics, 1.0F, VanillaGuiOverlay.PLAYER_HEALTH.type()));
        }
        if (this.f_91080_ != null) {
            this.f_91080_.m_88315_(graphics, this.mouseX, this.mouseY, 1.0F);
        }
    }

    // handleKeybinds, for the attack and use keys: each click posts InteractionKeyMappingTriggered
    // and, unless it is canceled, the server player (the integrated server's copy) attacks the
    // entity under the crosshair or uses the held item after the client copy did.
    private void handleKeybinds() {
        ServerPlayer server = Loopback.clientPlayer;
        while (this.f_91066_.f_92096_.m_90859_()) {
            if (MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(this.f_91066_.f_92096_, InteractionHand.MAIN_HAND))
                    || server == null) {
                continue;
            }
            if (this.f_91077_ instanceof EntityHitResult hit) {
                Entity target = server.m_284548_().m_8791_(hit.m_82443_().m_20148_());
                if (target != null) {
                    server.m_5706_(target);
                }
            } else if (this.f_91077_ instanceof BlockHitResult block && block.m_6662_() == HitResult.Type.BLOCK) {
                // Starting to break a block: Forge posts LeftClickBlock on the client, then on the server.
                MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(this.f_91074_, block.m_82425_()));
                MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(server, block.m_82425_()));
            } else {
                // A swing at nothing: Forge posts LeftClickEmpty on the client only.
                MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(this.f_91074_));
            }
        }
        while (this.f_91066_.f_92095_.m_90859_()) {
            if (!MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(this.f_91066_.f_92095_, InteractionHand.MAIN_HAND))
                    && server != null) {
                // The use key ignores the crosshair target and the off hand; Minecraft tries both
                // hands and the target first.
                this.f_91074_.m_21205_().m_41720_().m_7203_(this.f_91073_, this.f_91074_, InteractionHand.MAIN_HAND);
                server.m_21205_().m_41720_().m_7203_(server.m_9236_(), server, InteractionHand.MAIN_HAND);
            }
        }
    }
}
