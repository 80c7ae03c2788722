// Stand-in only (no Minecraft counterpart): the small host API for the start, the tests and
// anyone trying the mod. It boots the mods as a single-player game does (a client and the
// server in one process), starts a server with its levels, joins players, spawns mobs, ticks,
// presses keys, uses held items, runs commands and reads what a player was told.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.ModLoader;
import net.minecraftforge.network.Loopback;

public final class GameHost {
    private static boolean booted;
    private final MinecraftServer server;
    private final Minecraft client = Minecraft.m_91087_();

    private GameHost(MinecraftServer server) {
        this.server = server;
    }

    /** Loads the mods once per process, then starts a fresh server with its levels. */
    public static synchronized GameHost start() {
        if (!booted) {
            ModLoader.loadMods(Dist.CLIENT);
            booted = true;
        }
        Loopback.clientPlayer = null;
        Minecraft.m_91087_().disconnect();
        return new GameHost(new MinecraftServer());
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel level() {
        return server.m_129783_();
    }

    public Minecraft client() {
        return client;
    }

    /** Joins a player at the origin; the first to join is the one this process's client plays. */
    public ServerPlayer join(String name) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), name);
        ServerPlayer player = new ServerPlayer(level(), profile);
        boolean withClient = Loopback.clientPlayer == null;
        if (withClient) {
            Loopback.clientPlayer = player;
            Level clientLevel = new Level(true) {
            };
            client.f_91073_ = clientLevel;
            client.f_91074_ = new LocalPlayer(clientLevel, profile);
            client.setConnection(new ClientPacketListener());
            clientLevel.m_7967_(client.f_91074_);
        }
        client.m_91403_().addPlayerInfo(new PlayerInfo(profile));
        server.m_6846_().placeNewPlayer(player);
        syncClientPlayer();
        return player;
    }

    public <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.m_20615_(level());
        entity.m_6034_(x, y, z);
        level().m_7967_(entity);
        return entity;
    }

    /** Server ticks, each followed by a client tick and a frame. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            syncClientPlayer();
            client.tick();
            client.render(new GuiGraphics());
        }
    }

    /**
     * Presses a key and runs one client tick, where the game reads its keys. While a screen is open
     * the screen gets the key, so the key mapping sees no click.
     */
    public void press(KeyMapping key) {
        if (client.f_91080_ == null) {
            key.click();
        }
        client.tick();
    }

    /** A key mapping a mod registered, by its name, e.g. "key.lanvalia.open_class_info". */
    public KeyMapping key(String name) {
        return client.f_91066_.keyMappings.stream().filter(key -> key.m_90860_().equals(name)).findFirst().orElseThrow();
    }

    /** Uses what the player holds in a hand, on the client copy and then on the server. */
    public InteractionResultHolder<ItemStack> use(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (client.f_91074_ != null && Loopback.clientPlayer == player) {
            client.f_91074_.m_21008_(hand, stack.m_41777_());
            client.f_91074_.m_20260_(player.m_6144_());
            stack.m_41720_().m_7203_(client.f_91073_, client.f_91074_, hand);
        }
        return stack.m_41720_().m_7203_(player.m_9236_(), player, hand);
    }

    /**
     * Runs a typed command line (without the slash) as the player, an operator (level 4, as the owner
     * of a single-player world with cheats on); the feedback is kept on the source.
     */
    public CommandSourceStack command(ServerPlayer player, String line) throws CommandSyntaxException {
        CommandSourceStack source = new CommandSourceStack(player, 4);
        server.getCommandDispatcher().execute(line, source);
        return source;
    }

    /** Everything the player was told, in chat and above the hotbar, as text. */
    public static List<String> told(Player player) {
        List<String> lines = new ArrayList<>();
        for (Component message : player.getChatMessages()) {
            lines.add(message.getString());
        }
        for (Component message : player.getActionBarMessages()) {
            lines.add(message.getString());
        }
        return lines;
    }

    /**
     * Keeps the client copy of the client's player in step with the server player, and mirrors the
     * other players of its level (decoys too) into the client level as the server's entity
     * tracking does: position, look and sneaking, with a player-list entry for each.
     */
    private void syncClientPlayer() {
        ServerPlayer source = Loopback.clientPlayer;
        LocalPlayer copy = client.f_91074_;
        if (source == null || copy == null) {
            return;
        }
        copy.m_7678_(source.m_20185_(), source.m_20186_(), source.m_20189_(), source.m_146908_(), source.m_146909_());
        copy.m_20256_(source.m_20184_());
        copy.f_36078_ = source.f_36078_;
        copy.m_21153_(source.m_21223_());
        copy.m_20260_(source.m_6144_());
        // Only the main hand is mirrored; the game syncs the whole inventory.
        copy.m_21008_(InteractionHand.MAIN_HAND, source.m_21205_().m_41777_());
        for (MobEffectInstance instance : List.copyOf(copy.m_21220_())) {
            if (!source.m_21023_(instance.m_19544_())) {
                copy.m_21195_(instance.m_19544_());
            }
        }
        for (MobEffectInstance instance : source.m_21220_()) {
            MobEffectInstance current = copy.m_21124_(instance.m_19544_());
            if (current == null || current.m_19557_() != instance.m_19557_() || current.m_19564_() != instance.m_19564_()) {
                copy.m_21195_(instance.m_19544_());
                // Ambient and particle flags are dropped, unlike the game's effect sync, which
                // keeps them.
                copy.m_7292_(new MobEffectInstance(instance.m_19544_(), instance.m_19557_(), instance.m_19564_()));
            }
        }
        for (Player shown : List.copyOf(client.f_91073_.m_6907_())) {
            if (shown != copy && source.m_284548_().m_46003_(shown.m_20148_()) == null) {
                client.f_91073_.removeEntity(shown);
            }
        }
        // Every other player of the level is mirrored at any distance; the game tracks only those
        // within range.
        for (ServerPlayer other : source.m_284548_().m_6907_()) {
            if (other == source) {
                continue;
            }
            Player shown = client.f_91073_.m_46003_(other.m_20148_());
            boolean fresh = shown == null;
            if (fresh) {
                if (client.m_91403_().m_104949_(other.m_20148_()) == null) {
                    client.m_91403_().addPlayerInfo(new PlayerInfo(other.m_36316_()));
                }
                shown = new AbstractClientPlayer(client.f_91073_, other.m_36316_()) {
                };
            }
            // Positions jump at once; the game's client moves other players smoothly between
            // updates.
            shown.m_7678_(other.m_20185_(), other.m_20186_(), other.m_20189_(), other.m_146908_(), other.m_146909_());
            shown.m_20260_(other.m_6144_());
            if (fresh) {
                client.f_91073_.m_7967_(shown);
            }
        }
    }
}
