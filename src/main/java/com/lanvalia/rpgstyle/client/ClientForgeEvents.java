/*
 * Draws the mod's client HUD and adjusts how players render and respond to input, all through
 * static Forge event handlers that read shared state from ClientPlayerState. Each client tick, and
 * whenever a player joins the client world, players recorded as decoys are given their owner's
 * player-list entry. After the vanilla health overlay, an energy bar, a row of active-skill
 * cooldown slots and a stack of status labels are drawn. Player rendering is cancelled for
 * shrouded, patient or hidden players, interaction keys can be blocked or turned into a reveal
 * packet, and movement input is zeroed or mirrored under certain effects. The bar's fill area is
 * measured once from a mask texture and cached in a static field.
 */
package com.lanvalia.rpgstyle.client;

import com.lanvalia.rpgstyle.ClassAbilitySystem;
import com.lanvalia.rpgstyle.ClassFeatureCatalog;
import com.lanvalia.rpgstyle.LanvaLiaMod;
import com.lanvalia.rpgstyle.DisfiguredEffect;
import com.lanvalia.rpgstyle.EnsnaredEffect;
import com.lanvalia.rpgstyle.HunterObservantPassiveSystem;
import com.lanvalia.rpgstyle.PlayerClass;
import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.RevealShroudedPacket;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanvalia", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientForgeEvents {
    private static final ResourceLocation ENERGY_HUD_TEXTURE = ResourceLocation.fromNamespaceAndPath("lanvalia", "textures/gui/energy_hud.png");
    /**
     * The opaque pixels of this mask mark where the energy fill goes inside the HUD artwork; if it
     * cannot be read, DEFAULT_FILL_MASK_BOUNDS is used instead.
     */
    private static final ResourceLocation ENERGY_HUD_FILL_MASK_TEXTURE = ResourceLocation.fromNamespaceAndPath("lanvalia", "textures/gui/energy_hud_fill_mask.png");
    /**
     * Full size of the HUD texture, passed to the blit so the source rectangle below maps to the
     * right UVs.
     */
    private static final int HUD_TEXTURE_WIDTH = 1536;
    private static final int HUD_TEXTURE_HEIGHT = 1024;
    /**
     * Sub-rectangle of the texture that holds the bar artwork; fill-mask bounds are given in these
     * same source pixels.
     */
    private static final int HUD_SOURCE_X = 66;
    private static final int HUD_SOURCE_Y = 330;
    private static final int HUD_SOURCE_WIDTH = 1410;
    private static final int HUD_SOURCE_HEIGHT = 270;
    /**
     * On-screen size of the HUD, so the horizontal scale is 140/1410 ≈ 0.0993 and the vertical one
     * is 28/270 ≈ 0.1037.
     */
    private static final int HUD_RENDER_WIDTH = 140;
    private static final int HUD_RENDER_HEIGHT = 28;
    /**
     * The negative margin pushes the HUD 10 px past the left edge of the screen.
     */
    private static final int HUD_LEFT_MARGIN = -10;
    private static final int HUD_BOTTOM_MARGIN = 4;
    /**
     * Worked through the scaling in onRenderGuiOverlay, these bounds become an 88 x 16 fill area
     * offset 25 px right and 8 px down: 252/1410*140 ≈ 25.02, 80/270*28 ≈ 8.30, 890/1410*140 ≈
     * 88.37 and 152/270*28 ≈ 15.76, each rounded.
     */
    private static final FillMaskBounds DEFAULT_FILL_MASK_BOUNDS = new FillMaskBounds(252, 80, 890, 152);
    private static final int FILL_LEFT_COLOR = 0xFFFFB300;
    private static final int FILL_BRIGHT_YELLOW_COLOR = 0xFFFFD24A;
    private static final int FILL_MID_COLOR = 0xFF4DE17D;
    private static final int FILL_RIGHT_COLOR = 0xFF34D6FF;
    /**
     * Gradient stops are fractions of the full bar width: green spans 0.515 to 0.625 around 0.57,
     * and the bright-yellow ramp starts 0.04 earlier, at 0.475.
     */
    private static final float FILL_GREEN_CENTER = 0.57F;
    private static final float FILL_GREEN_HALF_WIDTH = 0.055F;
    private static final float FILL_BRIGHT_YELLOW_WIDTH = 0.04F;
    /**
     * Status labels are drawn at 82% size and stack upward, 9 px per line, starting 9 px above the
     * top of the HUD.
     */
    private static final float STATUS_LABEL_SCALE = 0.82F;
    private static final int STATUS_LABEL_LINE_HEIGHT = 9;
    private static final int STATUS_LABEL_BASE_OFFSET = 9;
    /**
     * Each slot is 20 px with a 1 px gap, a 21 px pitch, so slot n starts at hudX + 140 - 12 +
     * 21n.
     */
    private static final int ACTIVE_SLOT_SIZE = 20;
    private static final int ACTIVE_SLOT_GAP = 1;
    private static final int ACTIVE_ROW_OFFSET_X = -12;
    private static final int ACTIVE_ROW_OFFSET_Y = 5;
    private static final int ACTIVE_COOLDOWN_TEXT_OFFSET_Y = 8;
    /**
     * Filled lazily on first use and never cleared in this class, so the mask is measured once per
     * run.
     */
    private static FillMaskBounds cachedEnergyHudFillMaskBounds;

    private ClientForgeEvents() {
    }

    /**
     * The attack and use suppression runs in both tick phases because it comes before the phase
     * check; the decoy refresh runs only at END, and only when a client world exists.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {

        Minecraft minecraft = Minecraft.m_91087_();
        // Tripwire placement and hunter evade block both attack and use, while riposte blocks only
        // attack.
        if (ClientPlayerState.isTripwirePlacementActive() || ClientPlayerState.isHunterEvadeActive()) {
            ClientCombatCompat.suppressAttackAndUse(minecraft);
        }
        if (ClientPlayerState.isFighterRiposteActive()) {
            ClientCombatCompat.suppressAttack(minecraft);
        }
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (minecraft.f_91073_ == null) {
            return;
        }

        // Keys are decoy UUIDs and values are owner UUIDs; a decoy not present in the world comes
        // back null and fails the instanceof check, so it is skipped.
        for (Map.Entry<UUID, UUID> entry : ClientPlayerState.getPlayerDecoyOwners().entrySet()) {
            Player entity = minecraft.f_91073_.m_46003_(entry.getKey());
            if (entity instanceof AbstractClientPlayer decoy) {
                applyPlayerDecoyProfile(minecraft, decoy, entry.getValue());
            }
        }
    }

    /**
     * Applies the owner's profile as soon as a decoy appears in a client-side level, so it does
     * not show its own skin until the next tick ends.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!event.getLevel().m_5776_() || !(event.getEntity() instanceof AbstractClientPlayer decoy)) {
            return;
        }

        UUID ownerId = ClientPlayerState.getPlayerDecoyOwner(decoy.m_20148_());
        if (ownerId != null) {
            applyPlayerDecoyProfile(Minecraft.m_91087_(), decoy, ownerId);
        }
    }

    /**
     * Hooks the end of the vanilla health overlay so the HUD is drawn once per frame at that point
     * in the overlay order.
     */
    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_HEALTH.id())) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is drawn when there is no local player or when the GUI is hidden.
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }

        GuiGraphics guiGraphics = event.getGuiGraphics();
        int x = HUD_LEFT_MARGIN;
        // Anchors the HUD's bottom edge 4 px above the bottom of the GUI-scaled window.
        int y = event.getWindow().m_85446_() - HUD_RENDER_HEIGHT - HUD_BOTTOM_MARGIN;
        // A floor of 1 keeps the division below from dividing by zero; current energy is capped at
        // the maximum, and a negative value ends up as a zero-width fill through the Math.max at
        // the fill-width step.
        int maxEnergy = Math.max(1, ClientPlayerState.getMaxEnergy());
        int currentEnergy = Math.min(ClientPlayerState.getCurrentEnergy(), maxEnergy);
        FillMaskBounds fillMaskBounds = getEnergyHudFillMaskBounds(minecraft);
        // Converts the mask bounds from source pixels to screen pixels, each axis scaled by its
        // own ratio.
        int fillX = x + Math.round(fillMaskBounds.x() / (float) HUD_SOURCE_WIDTH * HUD_RENDER_WIDTH);
        int fillY = y + Math.round(fillMaskBounds.y() / (float) HUD_SOURCE_HEIGHT * HUD_RENDER_HEIGHT);
        int fillWidth = Math.round(fillMaskBounds.width() / (float) HUD_SOURCE_WIDTH * HUD_RENDER_WIDTH);
        int fillHeight = Math.round(fillMaskBounds.height() / (float) HUD_SOURCE_HEIGHT * HUD_RENDER_HEIGHT);
        // For example, 30 of 100 energy on an 88 px bar gives round(26.4) = 26 filled columns.
        int currentFillWidth = Math.max(0, Math.round(fillWidth * (currentEnergy / (float) maxEnergy)));
        int fillEnd = fillX + fillWidth;
        Player player = minecraft.f_91074_;
        // The slot row overlaps the right 12 px of the HUD and is drawn first, so the HUD texture,
        // drawn later, lies over it wherever the two meet.
        renderCooldownHud(guiGraphics, minecraft, x, y);

        // When the texture resource exists, a dark track and the gradient go down first and the
        // artwork is drawn over them as a frame; otherwise plain panels stand in for the artwork.
        if (minecraft.m_91098_().m_213713_(ENERGY_HUD_TEXTURE).isPresent()) {
            guiGraphics.m_280509_(fillX, fillY, fillEnd, fillY + fillHeight, 0xA0101010);
            if (currentFillWidth > 0) {
                renderEnergyFillGradient(guiGraphics, fillX, fillY, currentFillWidth, fillHeight, fillWidth);
            }
            // The single horizontal ratio scales both axes, so the 270 px source height renders
            // about 26.8 px tall.
            float scale = HUD_RENDER_WIDTH / (float) HUD_SOURCE_WIDTH;
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(x, y, 0.0F);
            guiGraphics.m_280168_().m_85841_(scale, scale, 1.0F);
            guiGraphics.m_280163_(
                    ENERGY_HUD_TEXTURE,
                    0,
                    0,
                    HUD_SOURCE_X,
                    HUD_SOURCE_Y,
                    HUD_SOURCE_WIDTH,
                    HUD_SOURCE_HEIGHT,
                    HUD_TEXTURE_WIDTH,
                    HUD_TEXTURE_HEIGHT
            );
            guiGraphics.m_280168_().m_85849_();
        } else {
            guiGraphics.m_280509_(x, y, x + HUD_RENDER_WIDTH, y + HUD_RENDER_HEIGHT, 0xB0101010);
            guiGraphics.m_280509_(x + 2, y + 2, x + HUD_RENDER_WIDTH - 2, y + HUD_RENDER_HEIGHT - 2, 0xB0303048);
            guiGraphics.m_280509_(fillX, fillY, fillEnd, fillY + fillHeight, 0x88101010);

            if (currentFillWidth > 0) {
                renderEnergyFillGradient(guiGraphics, fillX, fillY, currentFillWidth, fillHeight, fillWidth);
            }
        }

        // The label is drawn in light text over the whole bar, then again in dark text clipped by
        // a scissor to the filled part, so the characters over the fill switch to the dark colour;
        // the scissor must be disabled afterwards.
        String energyText = "Energy " + currentEnergy + "/" + maxEnergy;
        int textWidth = minecraft.f_91062_.m_92895_(energyText);
        // Centred in the fill area, but pinned to its left edge when the text is wider than the
        // bar.
        int textX = fillX + Math.max(0, (fillWidth - textWidth) / 2);
        int textY = fillY + Math.max(0, (fillHeight - minecraft.f_91062_.f_92710_) / 2);
        guiGraphics.m_280056_(minecraft.f_91062_, energyText, textX, textY, 0xFFF3F0E8, false);
        if (currentFillWidth > 0) {
            guiGraphics.m_280588_(fillX, fillY, fillX + currentFillWidth, fillY + fillHeight);
            guiGraphics.m_280056_(minecraft.f_91062_, energyText, textX, textY, 0xFF2A1800, false);
            guiGraphics.m_280618_();
        }

        // Each label that is shown moves the next one 9 px higher, in the order alchemist
        // solution, defensive stance, tripwire, observation, evade, hidden; hidden comes last, so
        // it needs no decrement.
        int statusTextY = y - STATUS_LABEL_BASE_OFFSET;

        if (ClientPlayerState.getSelectedClass() == PlayerClass.ALCHEMIST) {
            Component solutionLabel = Component.m_237110_(
                    "hud.lanvalia.alchemist_solution",
                    ClientPlayerState.getAlchemistSolution().displayName()
            );
            drawScaledCenteredHudLabel(guiGraphics, minecraft, solutionLabel, x, statusTextY);
            statusTextY -= STATUS_LABEL_LINE_HEIGHT;
        }

        if (ClientPlayerState.getSelectedClass() == PlayerClass.FIGHTER
                && ClientPlayerState.getClassLevel() >= 3
                && ClientPlayerState.isFighterDefensiveStanceActive()) {
            Component stanceLabel = Component.m_237115_("hud.lanvalia.defensive_stance_active");
            drawScaledCenteredHudLabel(guiGraphics, minecraft, stanceLabel, x, statusTextY);
            statusTextY -= STATUS_LABEL_LINE_HEIGHT;
        }

        if (ClientPlayerState.isTripwirePlacementActive()) {
            // Ticks are turned into whole seconds, rounded up, so 21 ticks show as 2.
            Component label = Component.m_237110_(
                    "hud.lanvalia.tripwire_placement",
                    (int) Math.ceil(ClientPlayerState.getTripwirePlacementTicks() / 20.0)
            );
            drawScaledCenteredHudLabel(guiGraphics, minecraft, label, x, statusTextY);
            statusTextY -= STATUS_LABEL_LINE_HEIGHT;
        }

        if (ClientPlayerState.getSelectedClass() == PlayerClass.HUNTER
                && (ClientPlayerState.isHunterObserving() || ClientPlayerState.getHunterObservationProgress() > 0)) {
            // Locale.ROOT keeps the decimal separator a dot, so 30 ticks left shows as 1.5 in any
            // locale.
            String remaining = String.format(
                    Locale.ROOT,
                    "%.1f",
                    (HunterObservantPassiveSystem.OBSERVATION_TICKS - ClientPlayerState.getHunterObservationProgress()) / 20.0
            );
            // While the hunter is observing, the label counts down toward completion; once
            // observing stops but progress remains, the fading key is used instead.
            Component label = Component.m_237110_(
                    ClientPlayerState.isHunterObserving()
                            ? "hud.lanvalia.observing"
                            : "hud.lanvalia.observation_fading",
                    remaining
            );
            drawScaledCenteredHudLabel(guiGraphics, minecraft, label, x, statusTextY);
            statusTextY -= STATUS_LABEL_LINE_HEIGHT;
        }

        if (ClientPlayerState.isHunterEvadeActive()) {
            drawScaledCenteredHudLabel(guiGraphics, minecraft, Component.m_237115_("hud.lanvalia.evade_active"), x, statusTextY);
            statusTextY -= STATUS_LABEL_LINE_HEIGHT;
        }

        if (player.m_21023_(LanvaLiaMod.HIDDEN.get())) {
            Component obscurityLabel = Component.m_237110_(
                    "hud.lanvalia.hidden_status",
                    ClientPlayerState.getHiddenObscurity().displayName()
            );
            drawScaledCenteredHudLabel(guiGraphics, minecraft, obscurityLabel, x, statusTextY);
        }
    }

    /**
     * The local player is never hidden by this handler. The shrouded check runs before the decoy
     * profile is applied, and the profile is applied before the patience check cancels rendering.
     */
    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || event.getEntity() == minecraft.f_91074_) {
            return;
        }

        // The player is skipped when the client state marks them hidden from this viewer, or when
        // they carry the shrouded effect themselves.
        if (ClientPlayerState.shouldHideShroudedPlayer(minecraft.f_91074_.m_20148_(), event.getEntity().m_20148_())
                || event.getEntity().m_21023_(LanvaLiaMod.SHROUDED.get())) {
            event.setCanceled(true);
            return;
        }

        UUID decoyOwnerId = ClientPlayerState.getPlayerDecoyOwner(event.getEntity().m_20148_());
        if (decoyOwnerId != null && event.getEntity() instanceof AbstractClientPlayer decoy) {
            applyPlayerDecoyProfile(minecraft, decoy, decoyOwnerId);
        }

        if (event.getEntity().m_21023_(LanvaLiaMod.PATIENCE.get())) {
            event.setCanceled(true);
            return;
        }

        // A hidden rogue is drawn only if ClassAbilitySystem judges them visible to the local
        // player at their current obscurity level.
        ClassAbilitySystem.HiddenObscurity obscurity = ClientPlayerState.getHiddenObscurity(event.getEntity().m_20148_());
        if (obscurity != null
                && !ClassAbilitySystem.shouldRenderHiddenRogueToPlayer(minecraft.f_91074_, event.getEntity(), obscurity)) {
            event.setCanceled(true);
        }
    }

    // Makes the decoy render with the owner's skin and profile
    private static void applyPlayerDecoyProfile(Minecraft minecraft, AbstractClientPlayer decoy, UUID ownerId) {
        // With no network connection there is no player list to copy from; if the owner is missing
        // from the list, the decoy keeps its current player-list entry.
        if (minecraft.m_91403_() == null) {
            return;
        }

        PlayerInfo ownerInfo = minecraft.m_91403_().m_104949_(ownerId);
        if (ownerInfo != null) {
            decoy.f_108546_ = ownerInfo;
        }
    }

    /**
     * Highest priority lets this cancel the key press before other listeners see it; turning off
     * the swing hides the arm animation too.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onTripwirePlacementInput(InputEvent.InteractionKeyMappingTriggered event) {
        if ((ClientPlayerState.isTripwirePlacementActive() || ClientPlayerState.isHunterEvadeActive()) && (event.isAttack() || event.isUseItem())) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /**
     * Lowest priority runs this after every other listener, and under Forge's default it is
     * skipped if an earlier listener cancelled the event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onShroudedAttackInput(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!event.isAttack()
                || minecraft.f_91074_ == null
                || !minecraft.f_91074_.m_21023_(LanvaLiaMod.SHROUDED.get())) {
            return;
        }
        // Attacking a block does not reveal the player; a miss, an entity hit or no hit result at
        // all sends the reveal packet.
        if (minecraft.f_91077_ != null && minecraft.f_91077_.m_6662_() == HitResult.Type.BLOCK) {
            return;
        }

        ModNetwork.sendToServer(new RevealShroudedPacket());
    }

    /**
     * Clears the shrouded flag for a player whose entity leaves the client world, so the flag does
     * not outlive that entity on this client.
     */
    @SubscribeEvent
    public static void onShroudedPlayerLeave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().m_5776_() || !(event.getEntity() instanceof Player player)) {
            return;
        }
        ClientPlayerState.setShroudedPlayer(player.m_20148_(), false);
    }

    /**
     * Logging out clears every shrouded entry, so none carries over into the next session.
     */
    @SubscribeEvent
    public static void onShroudedClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientPlayerState.clearShroudedPlayers();
    }

    /**
     * Immobilization zeroes both impulses and clears the four direction flags and f_108572_, then
     * returns early, so the insanity inversion never applies on top of it.
     */
    @SubscribeEvent
    public static void onMovementInputUpdate(MovementInputUpdateEvent event) {
        Player player = event.getEntity();
        if (EnsnaredEffect.isImmobilized(player) || DisfiguredEffect.isImmobilized(player)) {
            event.getInput().f_108566_ = 0.0F;
            event.getInput().f_108567_ = 0.0F;
            event.getInput().f_108568_ = false;
            event.getInput().f_108569_ = false;
            event.getInput().f_108570_ = false;
            event.getInput().f_108571_ = false;
            event.getInput().f_108572_ = false;
            return;
        }

        if (!player.m_21023_(LanvaLiaMod.INSANE.get())) {
            return;
        }

        // Insanity inverts all movement directions
        event.getInput().f_108566_ = -event.getInput().f_108566_;
        event.getInput().f_108567_ = -event.getInput().f_108567_;
        // The direction flags are swapped to match the negated impulses, so code that reads either
        // the impulses or the flags sees the same inversion.
        boolean wasForward = event.getInput().f_108568_;
        event.getInput().f_108568_ = event.getInput().f_108569_;
        event.getInput().f_108569_ = wasForward;
        boolean wasLeft = event.getInput().f_108570_;
        event.getInput().f_108570_ = event.getInput().f_108571_;
        event.getInput().f_108571_ = wasLeft;
    }

    /**
     * Only implemented features unlocked at the current class level are shown. Each slot's
     * position comes from the feature's slotIndex rather than its place in the list, so a locked
     * slot leaves a gap in the row.
     */
    private static void renderCooldownHud(GuiGraphics guiGraphics, Minecraft minecraft, int hudX, int hudY) {
        List<ClassFeatureCatalog.ClassFeature> unlockedActiveFeatures = ClassFeatureCatalog.getActiveFeatures(ClientPlayerState.getSelectedClass())
                .stream()
                .filter(ClassFeatureCatalog.ClassFeature::implemented)
                .filter(classFeature -> classFeature.isUnlocked(ClientPlayerState.getClassLevel()))
                .toList();

        if (unlockedActiveFeatures.isEmpty()) {
            return;
        }

        int slotSize = ACTIVE_SLOT_SIZE;
        int gap = ACTIVE_SLOT_GAP;
        int startX = hudX + HUD_RENDER_WIDTH + ACTIVE_ROW_OFFSET_X;
        int slotY = hudY + ACTIVE_ROW_OFFSET_Y;
        // (20 - 16) / 2 = 2 px of inset centres a 16 px item icon in the slot.
        int iconInset = Math.max(0, (slotSize - 16) / 2);

        for (int index = 0; index < unlockedActiveFeatures.size(); index++) {
            ClassFeatureCatalog.ClassFeature feature = unlockedActiveFeatures.get(index);
            int slotX = startX + feature.slotIndex() * (slotSize + gap);
            int cooldownTicks = ClientPlayerState.getActiveSkillCooldown(feature.slotIndex());
            // The flash-step display applies only to slot 4 for a level 9 or higher trickster
            // rogue with augment 4 active.
            boolean flashStep = feature.slotIndex() == 4
                    && ClientPlayerState.getSelectedClass() == PlayerClass.ROGUE
                    && ClientPlayerState.getClassLevel() >= 9
                    && "trickster".equals(ClientPlayerState.getSelectedSubclassId())
                    && ClientPlayerState.isAugmentActive(4);
            int charges = ClientPlayerState.getFlashStepCharges();

            // Five fills build a bevel: a dark border, a middle ring, a light face, and bright 2
            // px top and left edges.
            guiGraphics.m_280509_(slotX, slotY, slotX + slotSize, slotY + slotSize, 0xFF17110A);
            guiGraphics.m_280509_(slotX + 1, slotY + 1, slotX + slotSize - 1, slotY + slotSize - 1, 0xFF5E5647);
            guiGraphics.m_280509_(slotX + 2, slotY + 2, slotX + slotSize - 2, slotY + slotSize - 2, 0xFFC1B18A);
            guiGraphics.m_280509_(slotX + 2, slotY + 2, slotX + slotSize - 2, slotY + 4, 0xFFF3E7C8);
            guiGraphics.m_280509_(slotX + 2, slotY + 2, slotX + 4, slotY + slotSize - 2, 0xFFF3E7C8);

            if (!feature.icon().m_41619_()) {
                guiGraphics.m_280480_(feature.icon(), slotX + iconInset, slotY + iconInset);
            }

            if (cooldownTicks > 0) {
                // While a flash-step charge remains, the dark overlay is left off so the slot
                // still looks usable during the recharge; the countdown is drawn either way.
                if (!flashStep || charges == 0) {
                    guiGraphics.m_280509_(slotX + 2, slotY + 2, slotX + slotSize - 2, slotY + slotSize - 2, 0x99000000);
                }
                // The cooldown is shown in whole seconds, rounded up, 8 px above the slot.
                String cooldownText = Integer.toString((int) Math.ceil(cooldownTicks / 20.0));
                int timerX = slotX + slotSize / 2 - minecraft.f_91062_.m_92895_(cooldownText) / 2;
                int timerY = slotY - ACTIVE_COOLDOWN_TEXT_OFFSET_Y;
                guiGraphics.m_280056_(minecraft.f_91062_, cooldownText, timerX, timerY, 0xFFF3E7C8, false);
            }

            if (flashStep) {
                // Shows charges out of 2 on a dark backing box at the bottom of the slot, greyed
                // out once no charges are left.
                String chargeText = charges + "/2";
                int chargeX = slotX + (slotSize - minecraft.f_91062_.m_92895_(chargeText)) / 2;
                int chargeY = slotY + slotSize - minecraft.f_91062_.f_92710_ - 1;
                guiGraphics.m_280509_(chargeX - 1, chargeY - 1, chargeX + minecraft.f_91062_.m_92895_(chargeText) + 1, slotY + slotSize - 1, 0xD017110A);
                guiGraphics.m_280056_(minecraft.f_91062_, chargeText, chargeX, chargeY, charges > 0 ? 0xFFF3E7C8 : 0xFFB0A8A0, true);
            }
        }
    }

    /**
     * Centres the label across the HUD width; since the pose is scaled, the coordinates are
     * divided by the scale, so y = 100 becomes round(121.95) = 122 and renders at about 100.04.
     */
    private static void drawScaledCenteredHudLabel(GuiGraphics guiGraphics, Minecraft minecraft, Component label, int hudX, int y) {
        float scaledWidth = minecraft.f_91062_.m_92852_(label) * STATUS_LABEL_SCALE;
        float drawX = hudX + Math.max(0.0F, (HUD_RENDER_WIDTH - scaledWidth) / 2.0F);
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_85841_(STATUS_LABEL_SCALE, STATUS_LABEL_SCALE, 1.0F);
        guiGraphics.m_280614_(minecraft.f_91062_, label, Math.round(drawX / STATUS_LABEL_SCALE), Math.round(y / STATUS_LABEL_SCALE), 0xFFE8E0C8, false);
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Paints one 1 px column at a time. Progress is measured against the full bar width rather
     * than the filled width, so each colour stays at a fixed spot as the bar fills; a bar of width
     * 1 or less puts every column at progress 0.
     */
    private static void renderEnergyFillGradient(GuiGraphics guiGraphics, int x, int y, int width, int height, int totalWidth) {
        float greenStart = FILL_GREEN_CENTER - FILL_GREEN_HALF_WIDTH;
        float greenEnd = FILL_GREEN_CENTER + FILL_GREEN_HALF_WIDTH;
        float brightYellowStart = Math.max(0.0F, greenStart - FILL_BRIGHT_YELLOW_WIDTH);

        for (int column = 0; column < width; column++) {
            // On an 88 px bar, column 45 gives 45/87 ≈ 0.517, just past greenStart (0.515), which
            // lands in the bright-yellow-to-green ramp at about 0.04 of the way along.
            float progress = totalWidth <= 1 ? 0.0F : column / (float) (totalWidth - 1);
            int color;
            if (progress <= brightYellowStart) {
                color = FILL_LEFT_COLOR;
            } else if (progress <= greenStart) {
                color = lerpColor(
                        FILL_LEFT_COLOR,
                        FILL_BRIGHT_YELLOW_COLOR,
                        (progress - brightYellowStart) / (greenStart - brightYellowStart)
                );
            } else if (progress <= FILL_GREEN_CENTER) {
                color = lerpColor(
                        FILL_BRIGHT_YELLOW_COLOR,
                        FILL_MID_COLOR,
                        (progress - greenStart) / (FILL_GREEN_CENTER - greenStart)
                );
            } else if (progress <= greenEnd) {
                color = lerpColor(FILL_MID_COLOR, FILL_RIGHT_COLOR, (progress - FILL_GREEN_CENTER) / (greenEnd - FILL_GREEN_CENTER));
            } else {
                color = FILL_RIGHT_COLOR;
            }
            guiGraphics.m_280509_(x + column, y, x + column + 1, y + height, color);
        }
    }

    /**
     * Interpolates each ARGB channel separately and floors the result; the midpoint of
     * FILL_LEFT_COLOR and FILL_BRIGHT_YELLOW_COLOR gives green 179 + 31 * 0.5 = 194.5, floored to
     * 194, and blue 74 * 0.5 = 37, which is 0xFFFFC225.
     */
    private static int lerpColor(int startColor, int endColor, float progress) {
        // Clamping keeps every channel inside 0..255 even if a caller passes progress outside
        // 0..1.
        float clamped = Math.max(0.0F, Math.min(1.0F, progress));
        int startA = (startColor >>> 24) & 0xFF;
        int startR = (startColor >>> 16) & 0xFF;
        int startG = (startColor >>> 8) & 0xFF;
        int startB = startColor & 0xFF;
        int endA = (endColor >>> 24) & 0xFF;
        int endR = (endColor >>> 16) & 0xFF;
        int endG = (endColor >>> 8) & 0xFF;
        int endB = endColor & 0xFF;

        int a = Mth.m_14143_(startA + (endA - startA) * clamped);
        int r = Mth.m_14143_(startR + (endR - startR) * clamped);
        int g = Mth.m_14143_(startG + (endG - startG) * clamped);
        int b = Mth.m_14143_(startB + (endB - startB) * clamped);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * The first call does the measuring; later calls return the cached bounds.
     */
    private static FillMaskBounds getEnergyHudFillMaskBounds(Minecraft minecraft) {
        if (cachedEnergyHudFillMaskBounds != null) {
            return cachedEnergyHudFillMaskBounds;
        }

        cachedEnergyHudFillMaskBounds = loadEnergyHudFillMaskBounds(minecraft);
        return cachedEnergyHudFillMaskBounds;
    }

    // Computes the bounding box of the non-transparent pixels in the fill mask texture
    private static FillMaskBounds loadEnergyHudFillMaskBounds(Minecraft minecraft) {
        try {
            Resource resource = minecraft.m_91098_().m_215593_(ENERGY_HUD_FILL_MASK_TEXTURE);
            try (NativeImage image = NativeImage.m_85058_(resource.m_215507_())) {
                // The minimums start at the image size and the maximums at -1, so a fully
                // transparent mask fails the check below and falls back to the default bounds.
                int minX = image.m_84982_();
                int minY = image.m_85084_();
                int maxX = -1;
                int maxY = -1;

                for (int pixelY = 0; pixelY < image.m_85084_(); pixelY++) {
                    for (int pixelX = 0; pixelX < image.m_84982_(); pixelX++) {
                        // The top byte of the pixel value is its alpha channel; only fully
                        // transparent pixels are skipped.
                        if (((image.m_84985_(pixelX, pixelY) >>> 24) & 0xFF) == 0) {
                            continue;
                        }

                        minX = Math.min(minX, pixelX);
                        minY = Math.min(minY, pixelY);
                        maxX = Math.max(maxX, pixelX);
                        maxY = Math.max(maxY, pixelY);
                    }
                }

                if (maxX >= minX && maxY >= minY) {
                    // Bounds are inclusive, hence the + 1: opaque columns 252 through 1141 give a
                    // width of 890.
                    return new FillMaskBounds(minX, minY, maxX - minX + 1, maxY - minY + 1);
                }
            }
        } catch (IOException | IllegalStateException ignored) {
        }

        return DEFAULT_FILL_MASK_BOUNDS;
    }

    /**
     * A rectangle in HUD source-texture pixels, scaled to the screen in onRenderGuiOverlay.
     */
    private record FillMaskBounds(int x, int y, int width, int height) {
    }
}
