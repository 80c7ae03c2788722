/*
 * Checks that the player hears a skill's cooldown notice and class change in English, that an
 * effect's translation key reads as its English name, and that both projectile entity types get a
 * renderer. The renderer check posts one registration event on every mod bus and reads what the
 * listeners put into it.
 */
package com.lanvalia.rpgstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.UseActiveSkillPacket;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class ResourcesTest {
    @Test
    void messagesReadAsEnglishAndProjectilesHaveRenderers() {
        GameHost host = GameHost.start();
        ServerPlayer player = TestGame.joinAs(host, "fighter", 1);
        // The second use of slot 0 comes one tick after the first, while its cooldown still runs,
        // so the server answers with the cooldown notice.
        ModNetwork.sendToServer(new UseActiveSkillPacket(0));
        host.tick(1);
        ModNetwork.sendToServer(new UseActiveSkillPacket(0));
        // Seconds are ticks over 20 with one decimal in Locale.ROOT, so the text matches in any
        // locale; 170 ticks left gives "8.5".
        String seconds = String.format(Locale.ROOT, "%.1f", PlayerClassState.getCooldownTicks(player, "fighter_surge") / 20.0F);
        assertTrue(GameHost.told(player).contains("Surge is on cooldown for " + seconds + "s."), GameHost.told(player).toString());
        assertTrue(GameHost.told(player).contains("Your class is now Fighter."), GameHost.told(player).toString());
        // A registry id "ns:name" becomes the key "effect.ns.name".
        String effectKey = "effect." + LanvaLiaMod.WOUNDED.getId().toString().replace(':', '.');
        assertEquals("Wounded", Component.m_237115_(effectKey).getString());

        EntityRenderersEvent.RegisterRenderers event = new EntityRenderersEvent.RegisterRenderers();
        // Every mod bus gets the same event, so the renderers are found whichever bus holds the
        // mod's listener.
        ModLoader.modBuses().forEach(bus -> bus.post(event));
        Map<EntityType<?>, EntityRendererProvider<?>> renderers = event.getEntityRenderers();
        assertTrue(renderers.containsKey(LanvaLiaMod.ALCHEMIST_BOTTLE.get()));
        assertTrue(renderers.containsKey(LanvaLiaMod.DIVERSION_PEBBLE.get()));
    }
}
