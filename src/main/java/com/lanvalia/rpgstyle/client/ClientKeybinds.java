/*
 * Registers the mod's client key mappings and two thrown-entity renderers during setup, then polls
 * those keys once per client tick. The static KeyMapping fields are shared by both parts: the
 * instances registered in onRegisterKeyMappings are the same ones the nested ForgeHandlers polls.
 * Presses are then routed to ClientHooks.
 */
package com.lanvalia.rpgstyle.client;

import com.lanvalia.rpgstyle.LanvaLiaMod;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * Key mappings and entity renderers have to be registered on the MOD bus. Per-tick polling lives
 * in the nested FORGE-bus handler.
 */
@Mod.EventBusSubscriber(modid = "lanvalia", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientKeybinds {
    private static final String CATEGORY = "key.categories.lanvalia";
    private static final KeyMapping OPEN_CLASS_INFO = new KeyMapping(
            "key.lanvalia.open_class_info",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            CATEGORY);
    /**
     * The array index is the skill slot passed to useActiveSkill: R is slot 0, X is slot 3 and V
     * is slot 4. Reordering the entries changes which key fires which skill.
     */
    private static final KeyMapping[] ACTIVE_SKILL_KEYS = new KeyMapping[] {
            new KeyMapping("key.lanvalia.active_skill_1", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, CATEGORY),
            new KeyMapping("key.lanvalia.active_skill_2", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, CATEGORY),
            new KeyMapping("key.lanvalia.active_skill_3", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, CATEGORY),
            new KeyMapping("key.lanvalia.active_skill_4", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, CATEGORY),
            new KeyMapping("key.lanvalia.active_skill_5", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY)
    };

    private ClientKeybinds() {
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_CLASS_INFO);
        for (KeyMapping keyMapping : ACTIVE_SKILL_KEYS) {
            event.register(keyMapping);
        }
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Both projectile entity types reuse ThrownItemRenderer, so each is drawn as its item.
        event.registerEntityRenderer(LanvaLiaMod.ALCHEMIST_BOTTLE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(LanvaLiaMod.DIVERSION_PEBBLE.get(), ThrownItemRenderer::new);
    }

    @Mod.EventBusSubscriber(modid = "lanvalia", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeHandlers {
        private ForgeHandlers() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Only the END phase is handled, so keys are processed once per tick rather than
            // twice.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }

            Minecraft minecraft = Minecraft.m_91087_();
            // No input is handled while f_91074_ or f_91073_ is null.
            if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
                return;
            }

            // Loops until m_90859_ returns false and calls openClassInfoScreen once for each true
            // result.
            while (OPEN_CLASS_INFO.m_90859_()) {
                ClientHooks.openClassInfoScreen();
            }

            // The class info key is read before this check, so it still works while f_91080_ is
            // set. Skill keys are polled only when f_91080_ is null.
            if (minecraft.f_91080_ != null) {
                return;
            }

            for (int index = 0; index < ACTIVE_SKILL_KEYS.length; index++) {
                while (ACTIVE_SKILL_KEYS[index].m_90859_()) {
                    ClientHooks.useActiveSkill(index);
                }
            }
        }
    }
}
