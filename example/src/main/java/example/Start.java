package example;

import com.lanvalia.rpgstyle.client.ClientHooks;
import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.SelectClassPacket;
import com.lanvalia.rpgstyle.network.UseActiveSkillPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import standin.GameHost;

/**
 * Does the host's part and no more: boots the mod in the stand-in, starts a server, joins a
 * player with a zombie in front of it, picks the Mage class and casts Arcane Spark (slot 0)
 * through the mod's own messages, then prints what the player was told and what became of the
 * zombie, and opens each of the mod's screens.
 */
public final class Start {
    public static void main(String[] args) {
        GameHost host = GameHost.start();
        ServerPlayer player = host.join("Player");
        Zombie zombie = host.spawn(EntityType.f_20501_, 0.0D, 0.0D, 2.0D);
        // Health is read before any message is sent, so the printed change covers only the class
        // pick and the cast.
        float healthBefore = zombie.m_21223_();

        ModNetwork.sendToServer(new SelectClassPacket("mage"));
        // One tick between the class pick and the cast, then twenty ticks (one second at 20 ticks
        // per second) for the cast to play out before the zombie is read.
        host.tick(1);
        ModNetwork.sendToServer(new UseActiveSkillPacket(0));
        host.tick(20);

        System.out.println("The player was told:");
        for (String line : GameHost.told(player)) {
            System.out.println("  " + line);
        }
        System.out.printf("Zombie health: %.1f -> %.1f%s%n", healthBefore, zombie.m_21223_(),
                zombie.m_6084_() ? "" : " (dead)");

        // The mod's three screens, opened as its keys and buttons open them, each drawn a frame.
        Runnable[] screens = {ClientHooks::openClassSelectionScreen, ClientHooks::openClassInfoScreen,
                ClientHooks::openSubclassSelectionScreen};
        // Each screen gets a tick before the current screen's class is printed, so each line names
        // the screen just opened.
        for (Runnable open : screens) {
            open.run();
            host.tick(1);
            System.out.println("Opened screen: " + host.client().f_91080_.getClass().getSimpleName());
        }
    }
}
