package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.FakePlayer;

/**
 * Static ability state and aggro checks for the class system. Every call assumes server-side
 * entities, and the decoy lists are shared by all players and levels.
 */
public final class ClassAbilitySystem {
    /**
     * A decoy can sit in only one of these three lists. Each entry carries its owner and its
     * level, so every lookup has to filter on both.
     */
    private static final List<MageProjectionDecoy> ACTIVE_MAGE_PROJECTION_DECOYS = new ArrayList<>();
    private static final List<RogueDeceiveDecoy> ACTIVE_ROGUE_DECEIVE_DECOYS = new ArrayList<>();
    private static final List<RogueShadowSubstitutionDecoy> ACTIVE_ROGUE_SHADOW_SUBSTITUTION_DECOYS = new ArrayList<>();

    // Reveals a hidden player when a hostile mob in follow range can see them through the current
    // obscurity; otherwise keeps nearby hostile mobs from targeting them.
    public static void tickHiddenState(ServerPlayer player) {
        if (!player.m_21023_(LanvaLiaMod.HIDDEN.get())) {
            return;
        }

        // Obscurity is read once per tick, so every mob in the loop below is judged against the
        // same lighting.
        HiddenObscurity obscurity = getHiddenObscurity(player);
        double nearbyDetectionDistance = 12.0D * 12.0D;
        double hostileDetectionDistance = 32.0D;
        for (Player otherPlayer : player.m_9236_().m_6443_(Player.class, player.m_20191_().m_82400_(12.0D), other -> other.m_6084_() && other != player)) {
            if (otherPlayer.m_20280_(player) <= nearbyDetectionDistance) {
                break;
            }
        }

        boolean hostileMobCanSeeThroughObscurity = false;
        for (Mob mob : player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(hostileDetectionDistance), entity -> entity.m_6084_() && isHostileMob(entity))) {
            // Mobs without this attribute instance fall back to 16. The value is only read when
            // the instance exists.
            double followRange = mob.m_21051_(Attributes.f_22277_) != null ? mob.m_21133_(Attributes.f_22277_) : 16.0D;
            double distanceToPlayer = mob.m_20270_(player);
            // Mobs outside their own follow range can never reveal the player here. They still
            // reach the clearing pass below if they are inside the 32-block box.
            if (distanceToPlayer > followRange) {
                continue;
            }

            boolean seesThroughObscurity = mob.m_142582_(player);
            // In clear light, any mob in range that passes the m_142582_ check reveals the player
            // at once. When obscurity is HEAVILY_OBSCURED, neither reveal branch can fire.
            if (obscurity == HiddenObscurity.CLEARLY_LIT && seesThroughObscurity) {
                revealHidden(player);
                hostileMobCanSeeThroughObscurity = true;
                break;
            }

            // Lightly obscured only reveals a player who fails m_6047_, and only within half the
            // follow range. With the default of 16, that is 8 blocks.
            if (obscurity == HiddenObscurity.LIGHTLY_OBSCURED
                    && !player.m_6047_()
                    && seesThroughObscurity
                    && distanceToPlayer <= followRange * 0.5D) {
                revealHidden(player);
                hostileMobCanSeeThroughObscurity = true;
                break;
            }

            // Mobs checked before a reveal have already lost their aggro by the time the loop
            // breaks.
            clearHiddenAggro(mob, player);
        }

        // This pass runs only when nobody revealed the player. It also covers hostile mobs beyond
        // their follow range, which the loop above skipped.
        if (!hostileMobCanSeeThroughObscurity) {
            for (Mob mob : player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(hostileDetectionDistance), entity -> entity.m_6084_() && isHostileMob(entity))) {
                clearHiddenAggro(mob, player);
            }
        }
    }

    /**
     * The four suppress methods act only when the mob's current target is a ServerPlayer. They all
     * drop aggro through clearHiddenAggro.
     */
    public static void suppressHiddenAggro(Mob mob) {
        if (!(mob.m_5448_() instanceof ServerPlayer player)) {
            return;
        }

        if (shouldSuppressHiddenAggro(mob, player)) {
            clearHiddenAggro(mob, player);
        }
    }

    public static void suppressFighterPatienceAggro(Mob mob) {
        if (!(mob.m_5448_() instanceof ServerPlayer player)) {
            return;
        }

        if (shouldSuppressFighterPatienceAggro(mob, player)) {
            clearHiddenAggro(mob, player);
        }
    }

    public static void suppressFighterHonorAggro(Mob mob) {
        if (!(mob.m_5448_() instanceof ServerPlayer player)) {
            return;
        }

        if (shouldSuppressFighterHonorAggro(mob, player)) {
            clearHiddenAggro(mob, player);
        }
    }

    public static void suppressMageWinkAggro(Mob mob) {
        if (!(mob.m_5448_() instanceof ServerPlayer player)) {
            return;
        }

        if (shouldSuppressMageWinkAggro(mob, player)) {
            clearHiddenAggro(mob, player);
        }
    }

    /**
     * Being hidden is required, but not sufficient: mobs immune to hiding keep their target.
     */
    public static boolean shouldSuppressHiddenAggro(Mob mob, ServerPlayer player) {
        return player.m_21023_(LanvaLiaMod.HIDDEN.get())
                && isHostileMob(mob)
                && !isHideImmuneMob(mob);
    }

    public static boolean shouldSuppressFighterPatienceAggro(Mob mob, ServerPlayer player) {
        return isPatienceStealthed(player)
                && isHostileMob(mob)
                && !isPatienceImmuneMob(mob);
    }

    public static boolean shouldSuppressFighterHonorAggro(Mob mob, ServerPlayer player) {
        return isFighterSamuraiHonorActive(player)
                && isHostileMob(mob)
                && !isHonorImmuneMob(mob);
    }

    /**
     * Immunity is tested first, so immune mobs never reach the class checks. Wink needs the mage
     * class at level 3 or higher, and the ability must be active.
     */
    public static boolean shouldSuppressMageWinkAggro(Mob mob, ServerPlayer player) {
        return !MobAggroCompat.isImmune(mob)
                && isHostileMob(mob)
                && PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && PlayerClassState.getClassLevel(player) >= 3
                && isMageWinkActive(player);
    }

    public static void suppressMageProjectionAggro(Mob mob) {
        if (!(mob.m_5448_() instanceof ServerPlayer player)) {
            return;
        }

        if (shouldSuppressMageProjectionAggro(mob, player)) {
            clearHiddenAggro(mob, player);
        }
    }

    /**
     * Suppression needs three things: a complete owner UUID in the mob's persistent data, an
     * expiry still in the future, and an owner equal to the targeted player.
     */
    public static boolean shouldSuppressMageProjectionAggro(Mob mob, ServerPlayer player) {
        if (!isHostileMob(mob) || isMageProjectionAggroImmuneMob(mob)) {
            return false;
        }

        CompoundTag data = mob.getPersistentData();
        // Both UUID halves must be present, because a single half cannot rebuild the owner.
        if (!data.m_128441_("LanvaLiaMageProjectionAggroOwnerLeast")
                || !data.m_128441_("LanvaLiaMageProjectionAggroOwnerMost")) {
            return false;
        }

        // The stored tick must be strictly greater than the level's current m_46467_ value. At
        // equality the suppression has already expired.
        if (data.m_128454_("LanvaLiaMageProjectionAggroUntil") <= mob.m_9236_().m_46467_()) {
            return false;
        }

        // The UUID constructor takes the most significant half first, so the Most key goes before
        // the Least key.
        UUID ownerId = new UUID(
                data.m_128454_("LanvaLiaMageProjectionAggroOwnerMost"),
                data.m_128454_("LanvaLiaMageProjectionAggroOwnerLeast"));
        return ownerId.equals(player.m_20148_());
    }

    /**
     * The mob is retargeted only when one of its target's own projection decoys qualifies.
     * Otherwise the current target is left alone.
     */
    public static void redirectMageProjectionAggro(Mob mob) {
        if (!(mob.m_5448_() instanceof ServerPlayer player)) {
            return;
        }

        FakePlayer decoy = getPreferredMageProjectionDecoy(mob, player);
        if (decoy == null) {
            return;
        }

        targetPlayerDecoy(mob, decoy);
        // The tricked mob is recorded under the decoy's UUID, so it can be looked up through that
        // decoy later.
        rememberMageProjectionTrickedMob(decoy.m_20148_(), mob);
    }

    /**
     * Picks the nearest projection decoy the player owns in the mob's level that the mob should
     * prefer. Returns null for non-hostile or immune mobs, or when no decoy qualifies.
     */
    public static FakePlayer getPreferredMageProjectionDecoy(Mob mob, ServerPlayer player) {
        if (!isHostileMob(mob) || isMageProjectionAggroImmuneMob(mob)) {
            return null;
        }

        MageProjectionDecoy bestDecoy = null;
        double bestDistance = Double.MAX_VALUE;
        for (MageProjectionDecoy active : ACTIVE_MAGE_PROJECTION_DECOYS) {
            // Decoys owned by another player, or in a level whose m_46472_ key differs from the
            // mob's, are never candidates.
            if (!active.ownerId.equals(player.m_20148_()) || !active.level.m_46472_().equals(mob.m_9236_().m_46472_())) {
                continue;
            }

            FakePlayer decoy = active.getDecoy(mob.m_9236_());
            if (decoy == null || !shouldMobPreferMageProjectionDecoy(mob, player, decoy)) {
                continue;
            }

            double distance = mob.m_20280_(decoy);
            // The comparison is strict, so when two decoys are equally near, the first one in list
            // order wins.
            if (distance < bestDistance) {
                bestDistance = distance;
                bestDecoy = active;
            }
        }

        // The decoy is fetched again from the winning entry, because only the entry was kept
        // during the search.
        return bestDecoy == null ? null : bestDecoy.getDecoy(mob.m_9236_());
    }

    /**
     * Any FakePlayer that appears in one of the three decoy lists is removed on the first hit,
     * whatever its kind. Returns true only when a decoy was found and removed.
     */
    public static boolean handleMageProjectionDecoyAttack(LivingEntity attacked) {
        if (!(attacked instanceof FakePlayer decoy)) {
            return false;
        }

        // Removal goes through the iterator, so the list can be changed safely while it is being
        // walked.
        Iterator<MageProjectionDecoy> iterator = ACTIVE_MAGE_PROJECTION_DECOYS.iterator();
        while (iterator.hasNext()) {
            MageProjectionDecoy active = iterator.next();
            if (active.decoyId.equals(decoy.m_20148_())) {
                active.remove(active.level, true);
                iterator.remove();
                // Returning at the first match assumes a decoy UUID appears in only one list.
                return true;
            }
        }

        Iterator<RogueDeceiveDecoy> rogueIterator = ACTIVE_ROGUE_DECEIVE_DECOYS.iterator();
        while (rogueIterator.hasNext()) {
            RogueDeceiveDecoy active = rogueIterator.next();
            if (active.decoyId.equals(decoy.m_20148_())) {
                active.remove(active.level, true);
                rogueIterator.remove();
                return true;
            }
        }

        Iterator<RogueShadowSubstitutionDecoy> shadowIterator = ACTIVE_ROGUE_SHADOW_SUBSTITUTION_DECOYS.iterator();
        while (shadowIterator.hasNext()) {
            RogueShadowSubstitutionDecoy active = shadowIterator.next();
            if (active.decoyId.equals(decoy.m_20148_())) {
                active.remove(active.level, true);
                shadowIterator.remove();
                return true;
            }
        }

        // A FakePlayer found in none of the lists is not treated as a decoy, and the hit proceeds
        // as normal.
        return false;
    }

    /**
     * Being hurt is handled the same way as being attacked, so either event is enough to remove a
     * decoy.
     */
    public static boolean handleMageProjectionDecoyHurt(LivingEntity hurt) {
        return handleMageProjectionDecoyAttack(hurt);
    }


    /**
     * Unlike the other augment checks here, Hidden Blade also requires class level 9.
     */
    private static boolean isHunterGloomstalkerHiddenBladeActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.HUNTER
                && PlayerClassState.getClassLevel(player) >= 9
                && "gloomstalker".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.HUNTER, 3);
    }

    /**
     * Augment indices are per class, not per subclass. Mage index 0 means Arcane Slash for
     * battlemage and Magic Missiles for conjurer, so the subclass id is what tells them apart. The
     * constant goes on the left of equals, so a null subclass id yields false instead of throwing.
     */
    private static boolean isMageBattlemageArcaneSlashActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "battlemage".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.MAGE, 0);
    }

    private static boolean isMageConjurerMagicMissilesActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "conjurer".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.MAGE, 0);
    }

    private static boolean isMageConjurerProjectionActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "conjurer".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.MAGE, 1);
    }

    private static boolean isMageConjurerMagmaFlareActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "conjurer".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.MAGE, 2);
    }

    private static boolean isMageConjurerStaticBlastActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "conjurer".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.MAGE, 3);
    }

    private static boolean isMageConjurerCataclysmActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "conjurer".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.MAGE, 4);
    }

    private static boolean isMageBattlemagePuffwinkActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "battlemage".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.MAGE, 1);
    }

    private static boolean isMageBattlemageHellsPullActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "battlemage".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.MAGE, 2);
    }

    private static boolean isMageBattlemageZappingStrikesActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "battlemage".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.MAGE, 3);
    }

    private static boolean isMageBattlemageStarFuryActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "battlemage".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.MAGE, 4);
    }

    private static boolean isPaladinAvengerEnableVengeanceActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "avenger".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.PALADIN, 0);
    }

    private static boolean isPaladinAvengerSpectralFuryActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "avenger".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.PALADIN, 1);
    }

    private static boolean isPaladinAvengerDivineWrathActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "avenger".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.PALADIN, 2);
    }

    private static boolean isPaladinAvengerEnragedCleaveActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "avenger".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.PALADIN, 3);
    }

    private static boolean isPaladinAvengerSacrificeActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "avenger".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.PALADIN, 4);
    }

    /**
     * Unlock checks use class level alone, with no augment: the tier-one features need level 10
     * and the tier-two features need level 12.
     */
    private static boolean isPaladinAvengerAvengeTheFallenUnlocked(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "avenger".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 10;
    }

    private static boolean isPaladinAvengerTargetedRetributionUnlocked(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "avenger".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 12;
    }

    private static boolean isPaladinGuardianHightenedMoraleUnlocked(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "guardian".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 10;
    }

    private static boolean isPaladinGuardianDevotedUnlocked(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "guardian".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 12;
    }

    private static boolean isPaladinGuardianRestorativeFortitudeActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "guardian".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.PALADIN, 0);
    }

    private static boolean isPaladinGuardianSpectralAegisActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "guardian".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.PALADIN, 1);
    }

    private static boolean isPaladinGuardianTheLightActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "guardian".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.PALADIN, 2);
    }

    private static boolean isPaladinGuardianDefensiveForceActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "guardian".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.PALADIN, 3);
    }

    private static boolean isPaladinGuardianProtectiveTackleActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.PALADIN
                && "guardian".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.PALADIN, 4);
    }

    private static boolean isMageBattlemageInfusionUnlocked(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "battlemage".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 10;
    }

    private static boolean isMageConjurerElementalistUnlocked(Player player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "conjurer".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 10;
    }

    private static boolean isMageConjurerManaCycleUnlocked(Player player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.MAGE
                && "conjurer".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.getClassLevel(player) >= 12;
    }

    /**
     * Each elemental maps to one orb index: arcane 1, fire 2, storm 3, chaos 4.
     */
    public static boolean isMageConjurerArcaneElementalActive(Player player) {
        return hasMageElementalistOrb(player, 1);
    }

    private static boolean isMageConjurerFireElementalActive(Player player) {
        return hasMageElementalistOrb(player, 2);
    }

    private static boolean isMageConjurerStormElementalActive(Player player) {
        return hasMageElementalistOrb(player, 3);
    }

    private static boolean isMageConjurerChaosElementalActive(Player player) {
        return hasMageElementalistOrb(player, 4);
    }

    private static boolean isRogueAssassinWithoutATraceActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.ROGUE
                && "assassin".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.ROGUE, 0);
    }

    private static boolean isRogueAssassinOmnipresentShadowActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.ROGUE
                && "assassin".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.ROGUE, 2);
    }

    private static boolean isRogueTricksterDeceiveActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.ROGUE
                && "trickster".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.ROGUE, 0);
    }

    private static boolean isWarlockAttritionistHexplagueActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && "attritionist".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.WARLOCK, 0);
    }

    private static boolean isWarlockAttritionistDarkSicknessActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && "attritionist".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.WARLOCK, 1);
    }

    private static boolean isWarlockAttritionistResonantAgonyActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && "attritionist".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.WARLOCK, 2);
    }

    private static boolean isWarlockAttritionistCursedPentagramActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && "attritionist".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.WARLOCK, 3);
    }

    private static boolean isWarlockAttritionistMarkOfInsanityActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && "attritionist".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.WARLOCK, 4);
    }

    private static boolean isWarlockHexbladeCursedEdgeActive(ServerPlayer player) {
        return PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                && "hexblade".equals(PlayerClassState.getSelectedSubclassId(player))
                && PlayerClassState.isAugmentActive(player, PlayerClass.WARLOCK, 0);
    }

    /**
     * Obscurity levels for a hidden player, each paired with the HUD translation key for its
     * label. tickHiddenState reveals the player only under CLEARLY_LIT or LIGHTLY_OBSCURED.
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
            return Component.m_237115_(translationKey);
        }
    }
}
