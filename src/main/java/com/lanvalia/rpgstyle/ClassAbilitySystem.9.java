package com.lanvalia.rpgstyle;

import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.SyncHiddenPlayerStatePacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

/**
 * Holds every active ability effect in static lists shared by all levels. Each list is advanced
 * only by tickLevel, which ticks just the entries whose level key matches the level passed in.
 */
public final class ClassAbilitySystem {
    private static final List<EntangleWave> ACTIVE_WAVES = new ArrayList<>();
    private static final List<SappingRootProjectile> ACTIVE_SAPPING_ROOT_PROJECTILES = new ArrayList<>();
    private static final List<SappingRootZone> ACTIVE_SAPPING_ROOT_ZONES = new ArrayList<>();
    private static final List<RootsOfFuryZone> ACTIVE_ROOTS_OF_FURY_ZONES = new ArrayList<>();
    private static final List<ThornyBloomRing> ACTIVE_BLOOMS = new ArrayList<>();
    private static final List<NoxiousFumesCloud> ACTIVE_NOXIOUS_FUMES_CLOUDS = new ArrayList<>();
    private static final List<DruidDownpourZone> ACTIVE_DRUID_DOWNPOURS = new ArrayList<>();
    private static final List<MageProjectionDecoy> ACTIVE_MAGE_PROJECTION_DECOYS = new ArrayList<>();
    private static final List<RogueDeceiveDecoy> ACTIVE_ROGUE_DECEIVE_DECOYS = new ArrayList<>();
    private static final List<RogueShadowSubstitutionDecoy> ACTIVE_ROGUE_SHADOW_SUBSTITUTION_DECOYS = new ArrayList<>();
    private static final List<MageMagicMissile> ACTIVE_MAGE_MAGIC_MISSILES = new ArrayList<>();
    private static final List<MageChainLightningCast> ACTIVE_MAGE_CHAIN_LIGHTNING_CASTS = new ArrayList<>();
    private static final List<MageFireballProjectile> ACTIVE_MAGE_FIREBALL_PROJECTILES = new ArrayList<>();
    private static final List<MageMagmaFlareSplinterProjectile> ACTIVE_MAGE_MAGMA_FLARE_SPLINTERS = new ArrayList<>();
    private static final List<MageFireSurface> ACTIVE_MAGE_FIRE_SURFACES = new ArrayList<>();
    private static final List<MageMagmaFlareSurface> ACTIVE_MAGE_MAGMA_FLARE_SURFACES = new ArrayList<>();
    private static final List<MageInfusionSlash> ACTIVE_MAGE_INFUSION_SLASHES = new ArrayList<>();
    private static final List<MageNovaSphere> ACTIVE_MAGE_NOVAS = new ArrayList<>();
    private static final List<SpectralShield> ACTIVE_SPECTRAL_SHIELDS = new ArrayList<>();
    private static final List<FiendishHungerZone> ACTIVE_FIENDISH_HUNGER_ZONES = new ArrayList<>();
    private static final List<DarkRitualZone> ACTIVE_DARK_RITUAL_ZONES = new ArrayList<>();
    private static final List<MarkOfInsanityCatalyst> ACTIVE_MARK_OF_INSANITY_CATALYSTS = new ArrayList<>();

    /**
     * The Hexblade checks need all three conditions: Warlock class, the "hexblade" subclass id,
     * and the given augment index being active. These four helpers differ only in that index.
     */
    private static boolean isWarlockHexbladeBladesFeastActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && "hexblade".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.WARLOCK, 1);
    }

    /**
     * Syncing uses the ordinal, both in the packet and in persistent data. Reordering these
     * constants changes what already stored or sent ordinals mean.
     */
    public enum HiddenObscurity {
        CLEARLY_LIT("hud.lanvalia.hidden.clearly_lit"),
        LIGHTLY_OBSCURED("hud.lanvalia.hidden.lightly_obscured"),
        HEAVILY_OBSCURED("hud.lanvalia.hidden.heavily_obscured");

        private final String translationKey;

        HiddenObscurity(String translationKey) {
            this.translationKey = translationKey;
        }

        public Component displayName() {
            return Component.m_237115_(this.translationKey);
        }
    }

    private static boolean isWarlockHexbladeWarpedStrikeActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && "hexblade".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.WARLOCK, 2);
    }

    private static boolean isWarlockHexbladeRitualDaggerActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && "hexblade".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.WARLOCK, 3);
    }

    private static boolean isWarlockHexbladeLeechingCutsActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && "hexblade".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.WARLOCK, 4);
    }

    private static boolean isRogueTricksterShadowSubstitutionActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.ROGUE
                && "trickster".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.ROGUE, 2);
    }

    /**
     * These unlocks depend on the class level only. Play Dirty needs at least 10 and Alacrity at
     * least 12, with no augment check.
     */
    private static boolean isRogueAssassinPlayDirtyUnlocked(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.ROGUE
                && "assassin".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 10;
    }

    private static boolean isRogueAssassinAlacrityUnlocked(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.ROGUE
                && "assassin".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 12;
    }

    /**
     * Takes a Player rather than a ServerPlayer. Besides the level 12 gate, it only applies while
     * m_21223_() is at or below 4.0.
     */
    private static boolean isRogueTricksterLastTrickActive(Player player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.ROGUE
                && "trickster".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 12
                && player.m_21223_() <= 4.0F;
    }

    /**
     * An active override forces HEAVILY_OBSCURED whatever the light. The checks short-circuit, so
     * when an earlier override is active, the later ones are not evaluated and their expired keys
     * are not cleared on this call.
     */
    public static HiddenObscurity getHiddenObscurity(Player player) {
        if (isRogueShadowstepHiddenOverrideActive(player) || isRogueWithoutATraceHiddenOverrideActive(player) || isRogueDeceiveHiddenOverrideActive(player)) {
            return HiddenObscurity.HEAVILY_OBSCURED;
        }
        // Light is sampled at the player's coordinates with the second one raised by 0.5.
        BlockPos lightSamplePosition = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() + 0.5D, player.m_20189_());
        return getHiddenObscurity(player.m_9236_(), lightSamplePosition);
    }

    /**
     * Every sync path uses this method. It currently returns the same result as
     * getHiddenObscurity, so a separate rule for synced stealth can be added here.
     */
    public static HiddenObscurity getSyncedStealthObscurity(Player player) {
        return getHiddenObscurity(player);
    }

    /**
     * Thresholds: 13 and above is CLEARLY_LIT, 4 to 12 is LIGHTLY_OBSCURED, and below 4 is
     * HEAVILY_OBSCURED. A light level of 12 gives LIGHTLY_OBSCURED, and 3 gives HEAVILY_OBSCURED.
     */
    public static HiddenObscurity getHiddenObscurity(Level level, BlockPos position) {
        int lightLevel = getEffectiveLightLevel(level, position);
        if (lightLevel >= 13) {
            return HiddenObscurity.CLEARLY_LIT;
        }

        if (lightLevel >= 4) {
            return HiddenObscurity.LIGHTLY_OBSCURED;
        }

        return HiddenObscurity.HEAVILY_OBSCURED;
    }

    /**
     * The result is the larger of the adjusted sky light and the block light. The subtraction is
     * clamped at zero, so the result is never negative. For example, a sky reading of 15 minus 11
     * gives 4, and with block light 7 the result is 7.
     */
    public static int getEffectiveLightLevel(Level level, BlockPos position) {
        int internalSkyLight = Math.max(0, level.m_5518_().m_75814_(LightLayer.SKY).m_7768_(position) - level.m_7445_());
        int blockLight = level.m_45517_(LightLayer.BLOCK, position);
        return Math.max(internalSkyLight, blockLight);
    }

    /**
     * A player without the HIDDEN effect is always rendered. The obscurity is computed only when
     * the effect is present.
     */
    public static boolean shouldRenderHiddenRogueToPlayer(Player viewer, Player rogue) {
        if (!rogue.m_21023_(LanvaLiaMod.HIDDEN.get())) {
            return true;
        }

        return shouldRenderHiddenRogueToPlayer(viewer, rogue, getHiddenObscurity(rogue));
    }

    /**
     * CLEARLY_LIT is visible within 12.0 inclusive. LIGHTLY_OBSCURED is visible within 12.0 only
     * while rogue.m_6047_() is false. HEAVILY_OBSCURED is never visible to anyone.
     */
    public static boolean shouldRenderHiddenRogueToPlayer(Player viewer, Player rogue, HiddenObscurity obscurity) {
        double distanceToViewer = viewer.m_20270_(rogue);

        if (obscurity == HiddenObscurity.CLEARLY_LIT) {
            return distanceToViewer <= 12.0D;
        }

        if (obscurity == HiddenObscurity.LIGHTLY_OBSCURED) {
            return distanceToViewer <= 12.0D && !rogue.m_6047_();
        }

        return false;
    }

    /**
     * Sends a packet only when something changes: hidden to not hidden, not hidden to hidden, or a
     * new obscurity while hidden. The two persistent keys record what was last sent, and -1 means
     * not hidden. If the obscurity key is missing while the active flag is set, the previous value
     * reads as -1, which never equals a real ordinal, so the state is sent again.
     */
    public static void syncHiddenPlayerState(ServerPlayer player) {
        boolean isHidden = player.m_21023_(LanvaLiaMod.HIDDEN.get());
        boolean wasHidden = player.getPersistentData().m_128471_("LanvaLiaHiddenSyncActive");
        int currentObscurityOrdinal = isHidden ? getSyncedStealthObscurity(player).ordinal() : -1;
        int previousObscurityOrdinal = player.getPersistentData().m_128441_("LanvaLiaHiddenSyncObscurity")
                ? player.getPersistentData().m_128451_("LanvaLiaHiddenSyncObscurity")
                : -1;

        if (!isHidden) {
            if (!wasHidden) {
                return;
            }

            // Both keys are cleared before sending, so later calls while still not hidden return
            // early and do not repeat the packet.
            player.getPersistentData().m_128473_("LanvaLiaHiddenSyncActive");
            player.getPersistentData().m_128473_("LanvaLiaHiddenSyncObscurity");
            ModNetwork.sendToTrackingAndSelf(player, new SyncHiddenPlayerStatePacket(player.m_20148_(), false, -1));
            return;
        }

        // Skipping here keeps repeated calls from resending an unchanged state.
        if (wasHidden && previousObscurityOrdinal == currentObscurityOrdinal) {
            return;
        }

        player.getPersistentData().m_128379_("LanvaLiaHiddenSyncActive", true);
        player.getPersistentData().m_128405_("LanvaLiaHiddenSyncObscurity", currentObscurityOrdinal);
        ModNetwork.sendToTrackingAndSelf(player, new SyncHiddenPlayerStatePacket(player.m_20148_(), true, currentObscurityOrdinal));
    }

    /**
     * Always sends the current state to one receiver. It neither reads nor updates the keys that
     * syncHiddenPlayerState uses to avoid duplicates.
     */
    public static void syncHiddenPlayerStateTo(ServerPlayer player, ServerPlayer receiver) {
        boolean isHidden = player.m_21023_(LanvaLiaMod.HIDDEN.get());
        int obscurityOrdinal = isHidden ? getSyncedStealthObscurity(player).ordinal() : -1;
        ModNetwork.sendToPlayer(receiver, new SyncHiddenPlayerStatePacket(player.m_20148_(), isHidden, obscurityOrdinal));
    }

    /**
     * Clears only the Without a Trace and Deceive override keys. The Shadowstep override key is
     * left alone, so that override can still force HEAVILY_OBSCURED until its time passes.
     */
    public static void revealHidden(ServerPlayer player) {
        player.m_21195_(LanvaLiaMod.HIDDEN.get());
        player.getPersistentData().m_128473_("LanvaLiaRogueWithoutATraceHiddenOverrideUntil");
        player.getPersistentData().m_128473_("LanvaLiaRogueDeceiveHiddenOverrideUntil");
    }

    public static boolean isPatienceStealthed(Player player) {
        return isFighterDefensiveStanceActive(player) && player.m_21023_(LanvaLiaMod.PATIENCE.get());
    }

    /**
     * A stored value of zero or less means no override. Once the level's m_46467_() reaches the
     * stored value, the key is removed on this check and the override ends. Unlike the other two
     * overrides, this one does not require the HIDDEN effect.
     */
    public static boolean isRogueShadowstepHiddenOverrideActive(Player player) {
        long overrideUntil = player.getPersistentData().m_128454_("LanvaLiaRogueShadowstepHiddenOverrideUntil");
        if (overrideUntil <= 0L) {
            return false;
        }

        if (player.m_9236_().m_46467_() >= overrideUntil) {
            player.getPersistentData().m_128473_("LanvaLiaRogueShadowstepHiddenOverrideUntil");
            return false;
        }

        return true;
    }

    /**
     * Ends, and removes its key, either when the stored time is reached or as soon as the player
     * no longer has HIDDEN.
     */
    private static boolean isRogueWithoutATraceHiddenOverrideActive(Player player) {
        long overrideUntil = player.getPersistentData().m_128454_("LanvaLiaRogueWithoutATraceHiddenOverrideUntil");
        if (overrideUntil <= 0L) {
            return false;
        }

        if (player.m_9236_().m_46467_() >= overrideUntil || !player.m_21023_(LanvaLiaMod.HIDDEN.get())) {
            player.getPersistentData().m_128473_("LanvaLiaRogueWithoutATraceHiddenOverrideUntil");
            return false;
        }

        return true;
    }

    /**
     * Same rules as the Without a Trace override: it ends on the stored time or when HIDDEN is
     * lost.
     */
    private static boolean isRogueDeceiveHiddenOverrideActive(Player player) {
        long overrideUntil = player.getPersistentData().m_128454_("LanvaLiaRogueDeceiveHiddenOverrideUntil");
        if (overrideUntil <= 0L) {
            return false;
        }

        if (player.m_9236_().m_46467_() >= overrideUntil || !player.m_21023_(LanvaLiaMod.HIDDEN.get())) {
            player.getPersistentData().m_128473_("LanvaLiaRogueDeceiveHiddenOverrideUntil");
            return false;
        }

        return true;
    }

    /**
     * Called once per level. The other ability systems tick first, then each list in this fixed
     * order. Entries belonging to other levels are skipped and kept for their own level's call. An
     * entry is removed when its tick returns false.
     */
    public static void tickLevel(ServerLevel level) {
        AlchemistAbilitySystem.tickLevel(level);
        RogueShivAbilitySystem.tickLevel(level);
        HunterTripwireAbilitySystem.tickLevel(level);
        HunterSmokescreenAbilitySystem.tickLevel(level);
        HunterFogStepAbilitySystem.tickLevel(level);

        // Lists walked with an iterator must not be added to or removed from by any tick during
        // the loop, or the ArrayList iterator throws ConcurrentModificationException.
        Iterator<EntangleWave> iterator = ACTIVE_WAVES.iterator();
        while (iterator.hasNext()) {
            EntangleWave wave = iterator.next();
            if (!wave.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!wave.tick(level)) {
                iterator.remove();
            }
        }

        Iterator<SappingRootProjectile> projectileIterator = ACTIVE_SAPPING_ROOT_PROJECTILES.iterator();
        while (projectileIterator.hasNext()) {
            SappingRootProjectile projectile = projectileIterator.next();
            if (!projectile.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!projectile.tick(level)) {
                projectileIterator.remove();
            }
        }

        Iterator<SappingRootZone> zoneIterator = ACTIVE_SAPPING_ROOT_ZONES.iterator();
        while (zoneIterator.hasNext()) {
            SappingRootZone zone = zoneIterator.next();
            if (!zone.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!zone.tick(level)) {
                zoneIterator.remove();
            }
        }

        // Iterates over a copy and removes from the live list, so a tick may add new zones without
        // breaking the loop. Zones added during this pass are first ticked on the next call.
        for (RootsOfFuryZone zone : new ArrayList<>(ACTIVE_ROOTS_OF_FURY_ZONES)) {
            if (!zone.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!zone.tick(level)) {
                ACTIVE_ROOTS_OF_FURY_ZONES.remove(zone);
            }
        }

        // Uses a copy for the same reason as the Roots of Fury loop.
        for (ThornyBloomRing ring : new ArrayList<>(ACTIVE_BLOOMS)) {
            if (!ring.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!ring.tick(level)) {
                ACTIVE_BLOOMS.remove(ring);
            }
        }

        Iterator<DruidDownpourZone> druidDownpourIterator = ACTIVE_DRUID_DOWNPOURS.iterator();
        while (druidDownpourIterator.hasNext()) {
            DruidDownpourZone zone = druidDownpourIterator.next();
            if (!zone.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!zone.tick(level)) {
                druidDownpourIterator.remove();
            }
        }

        Iterator<NoxiousFumesCloud> noxiousFumesIterator = ACTIVE_NOXIOUS_FUMES_CLOUDS.iterator();
        while (noxiousFumesIterator.hasNext()) {
            NoxiousFumesCloud cloud = noxiousFumesIterator.next();
            if (!cloud.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!cloud.tick(level)) {
                noxiousFumesIterator.remove();
            }
        }

        Iterator<MageProjectionDecoy> mageProjectionIterator = ACTIVE_MAGE_PROJECTION_DECOYS.iterator();
        while (mageProjectionIterator.hasNext()) {
            MageProjectionDecoy decoy = mageProjectionIterator.next();
            if (!decoy.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!decoy.tick(level)) {
                mageProjectionIterator.remove();
            }
        }

        Iterator<RogueDeceiveDecoy> rogueDeceiveIterator = ACTIVE_ROGUE_DECEIVE_DECOYS.iterator();
        while (rogueDeceiveIterator.hasNext()) {
            RogueDeceiveDecoy decoy = rogueDeceiveIterator.next();
            if (!decoy.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!decoy.tick(level)) {
                rogueDeceiveIterator.remove();
            }
        }

        Iterator<RogueShadowSubstitutionDecoy> rogueShadowSubstitutionIterator = ACTIVE_ROGUE_SHADOW_SUBSTITUTION_DECOYS.iterator();
        while (rogueShadowSubstitutionIterator.hasNext()) {
            RogueShadowSubstitutionDecoy decoy = rogueShadowSubstitutionIterator.next();
            if (!decoy.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!decoy.tick(level)) {
                rogueShadowSubstitutionIterator.remove();
            }
        }

        Iterator<MageChainLightningCast> mageChainLightningIterator = ACTIVE_MAGE_CHAIN_LIGHTNING_CASTS.iterator();
        while (mageChainLightningIterator.hasNext()) {
            MageChainLightningCast cast = mageChainLightningIterator.next();
            if (!cast.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!cast.tick(level)) {
                mageChainLightningIterator.remove();
            }
        }

        Iterator<MageMagicMissile> mageMagicMissileIterator = ACTIVE_MAGE_MAGIC_MISSILES.iterator();
        while (mageMagicMissileIterator.hasNext()) {
            MageMagicMissile missile = mageMagicMissileIterator.next();
            if (!missile.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!missile.tick(level)) {
                mageMagicMissileIterator.remove();
            }
        }

        Iterator<MageInfusionSlash> mageInfusionIterator = ACTIVE_MAGE_INFUSION_SLASHES.iterator();
        while (mageInfusionIterator.hasNext()) {
            MageInfusionSlash slash = mageInfusionIterator.next();
            if (!slash.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!slash.tick(level)) {
                mageInfusionIterator.remove();
            }
        }

        // Iterates over a copy. The contains check skips any fireball already removed from the
        // live list by another fireball's tick earlier in this pass, so a removed projectile is
        // never ticked again.
        for (MageFireballProjectile projectile : new ArrayList<>(ACTIVE_MAGE_FIREBALL_PROJECTILES)) {
            if (!projectile.level.m_46472_().equals(level.m_46472_()) || !ACTIVE_MAGE_FIREBALL_PROJECTILES.contains(projectile)) {
                continue;
            }

            if (!projectile.tick(level)) {
                ACTIVE_MAGE_FIREBALL_PROJECTILES.remove(projectile);
            }
        }

        Iterator<MageMagmaFlareSplinterProjectile> magmaFlareSplinterIterator = ACTIVE_MAGE_MAGMA_FLARE_SPLINTERS.iterator();
        while (magmaFlareSplinterIterator.hasNext()) {
            MageMagmaFlareSplinterProjectile projectile = magmaFlareSplinterIterator.next();
            if (!projectile.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!projectile.tick(level)) {
                magmaFlareSplinterIterator.remove();
            }
        }

        Iterator<MageFireSurface> mageFireSurfaceIterator = ACTIVE_MAGE_FIRE_SURFACES.iterator();
        while (mageFireSurfaceIterator.hasNext()) {
            MageFireSurface surface = mageFireSurfaceIterator.next();
            if (!surface.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!surface.tick(level)) {
                mageFireSurfaceIterator.remove();
            }
        }

        Iterator<MageMagmaFlareSurface> magmaFlareSurfaceIterator = ACTIVE_MAGE_MAGMA_FLARE_SURFACES.iterator();
        while (magmaFlareSurfaceIterator.hasNext()) {
            MageMagmaFlareSurface surface = magmaFlareSurfaceIterator.next();
            if (!surface.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!surface.tick(level)) {
                magmaFlareSurfaceIterator.remove();
            }
        }

        Iterator<MageNovaSphere> mageNovaIterator = ACTIVE_MAGE_NOVAS.iterator();
        while (mageNovaIterator.hasNext()) {
            MageNovaSphere nova = mageNovaIterator.next();
            if (!nova.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!nova.tick(level)) {
                mageNovaIterator.remove();
            }
        }

        Iterator<SpectralShield> spectralShieldIterator = ACTIVE_SPECTRAL_SHIELDS.iterator();
        while (spectralShieldIterator.hasNext()) {
            SpectralShield spectralShield = spectralShieldIterator.next();
            if (!spectralShield.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!spectralShield.tick(level)) {
                spectralShieldIterator.remove();
            }
        }

        Iterator<FiendishHungerZone> fiendishHungerIterator = ACTIVE_FIENDISH_HUNGER_ZONES.iterator();
        while (fiendishHungerIterator.hasNext()) {
            FiendishHungerZone fiendishHungerZone = fiendishHungerIterator.next();
            if (!fiendishHungerZone.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!fiendishHungerZone.tick(level)) {
                fiendishHungerIterator.remove();
            }
        }

        Iterator<DarkRitualZone> darkRitualIterator = ACTIVE_DARK_RITUAL_ZONES.iterator();
        while (darkRitualIterator.hasNext()) {
            DarkRitualZone darkRitualZone = darkRitualIterator.next();
            if (!darkRitualZone.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!darkRitualZone.tick(level)) {
                darkRitualIterator.remove();
            }
        }

        Iterator<MarkOfInsanityCatalyst> markOfInsanityIterator = ACTIVE_MARK_OF_INSANITY_CATALYSTS.iterator();
        while (markOfInsanityIterator.hasNext()) {
            MarkOfInsanityCatalyst catalyst = markOfInsanityIterator.next();
            if (!catalyst.level.m_46472_().equals(level.m_46472_())) {
                continue;
            }

            if (!catalyst.tick(level)) {
                markOfInsanityIterator.remove();
            }
        }
    }
}
