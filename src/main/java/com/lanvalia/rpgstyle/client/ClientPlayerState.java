/*
 * Holds the local player's class data as static fields, plus per-UUID collections for other
 * players' obscurity, decoy owners and shrouded status. update replaces every scalar field at once
 * from synced values and clamps several of them into range. The predict methods set single flags
 * early so client code can react before the next update overwrites them. Getters add small derived
 * checks such as level-up readiness and augment bits.
 */
package com.lanvalia.rpgstyle.client;

import com.lanvalia.rpgstyle.AlchemistSolution;
import com.lanvalia.rpgstyle.ClassAbilitySystem;
import com.lanvalia.rpgstyle.HunterObservantPassiveSystem;
import com.lanvalia.rpgstyle.PlayerClass;
import com.lanvalia.rpgstyle.PlayerClassState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ClientPlayerState {
    private static PlayerClass selectedClass = PlayerClass.CLASSLESS;
    private static int currentEnergy = 100;
    private static int maxEnergy = PlayerClassState.BASE_MAX_ENERGY;
    private static int regenInterval = 5;
    private static String selectedSubclassId = "";
    private static int activeAugmentMask;
    private static int classLevel = PlayerClassState.MIN_CLASS_LEVEL;
    private static int classXpProgress;
    private static int xpCostForNextLevel = 10;
    private static boolean fighterDefensiveStanceActive;
    private static boolean fighterRiposteActive;
    private static AlchemistSolution alchemistSolution = AlchemistSolution.FIRE;
    private static ClassAbilitySystem.HiddenObscurity hiddenObscurity = ClassAbilitySystem.HiddenObscurity.CLEARLY_LIT;
    /**
     * Starts empty, so getActiveSkillCooldown returns 0 for every slot until update supplies an
     * array.
     */
    private static int[] activeSkillCooldowns = new int[0];
    private static int flashStepCharges;
    private static int tripwirePlacementTicks;
    private static boolean hunterObserving;
    private static int hunterObservationProgress;
    private static boolean hunterEvadeActive;
    /**
     * Keyed by player UUID. getHiddenObscurity(UUID) returns null for a player with no entry,
     * unlike the no-argument overload, which always has a value.
     */
    private static final Map<UUID, ClassAbilitySystem.HiddenObscurity> HIDDEN_PLAYER_OBSCURITY = new HashMap<>();
    /**
     * Maps a decoy's UUID to its owner's UUID.
     */
    private static final Map<UUID, UUID> PLAYER_DECOY_OWNERS = new HashMap<>();
    /**
     * A player whose UUID is here is hidden from every other viewer.
     */
    private static final Set<UUID> SHROUDED_PLAYERS = new HashSet<>();

    private ClientPlayerState() {
    }

    public static PlayerClass getSelectedClass() {
        return selectedClass;
    }

    public static int getCurrentEnergy() {
        return currentEnergy;
    }

    public static AlchemistSolution getAlchemistSolution() {
        return alchemistSolution;
    }

    public static int getMaxEnergy() {
        return maxEnergy;
    }

    public static int getRegenInterval() {
        return regenInterval;
    }

    public static int getClassLevel() {
        return classLevel;
    }

    public static String getSelectedSubclassId() {
        return selectedSubclassId;
    }

    public static int getActiveAugmentMask() {
        return activeAugmentMask;
    }

    /**
     * Each skill slot owns one bit of the mask: slot n is bit 1 << n, so a mask of 5 (binary 101)
     * marks slots 0 and 2 active. Slots outside 0 to ACTIVE_SKILL_COUNT - 1 read as inactive
     * instead of shifting past the valid bits.
     */
    public static boolean isAugmentActive(int skillSlot) {
        if (skillSlot < 0 || skillSlot >= ClassAbilitySystem.ACTIVE_SKILL_COUNT) {
            return false;
        }

        return (activeAugmentMask & (1 << skillSlot)) != 0;
    }

    public static int getClassXpProgress() {
        return classXpProgress;
    }

    public static int getXpCostForNextLevel() {
        return xpCostForNextLevel;
    }

    public static boolean isFighterDefensiveStanceActive() {
        return fighterDefensiveStanceActive;
    }

    public static boolean isFighterRiposteActive() {
        return fighterRiposteActive;
    }

    /**
     * Set ahead of the server. The next update replaces it with the synced value and clears it if
     * that value is false.
     */
    public static void predictFighterRiposteActivation() {
        fighterRiposteActive = true;
    }

    public static ClassAbilitySystem.HiddenObscurity getHiddenObscurity() {
        return hiddenObscurity;
    }

    public static ClassAbilitySystem.HiddenObscurity getHiddenObscurity(UUID playerId) {
        return HIDDEN_PLAYER_OBSCURITY.get(playerId);
    }

    public static void setHiddenObscurity(UUID playerId, ClassAbilitySystem.HiddenObscurity obscurity) {
        HIDDEN_PLAYER_OBSCURITY.put(playerId, obscurity);
    }

    public static void clearHiddenObscurity(UUID playerId) {
        HIDDEN_PLAYER_OBSCURITY.remove(playerId);
    }

    public static void setShroudedPlayer(UUID playerId, boolean shrouded) {
        if (shrouded) {
            SHROUDED_PLAYERS.add(playerId);
        } else {
            SHROUDED_PLAYERS.remove(playerId);
        }
    }

    /**
     * A player never hides from themselves: when viewer equals playerId this is false even if the
     * player is shrouded.
     */
    public static boolean shouldHideShroudedPlayer(UUID viewer, UUID playerId) {
        return !viewer.equals(playerId) && SHROUDED_PLAYERS.contains(playerId);
    }

    public static void clearShroudedPlayers() {
        SHROUDED_PLAYERS.clear();
    }

    public static void setPlayerDecoyOwner(UUID decoyId, UUID ownerId) {
        PLAYER_DECOY_OWNERS.put(decoyId, ownerId);
    }

    public static UUID getPlayerDecoyOwner(UUID decoyId) {
        return PLAYER_DECOY_OWNERS.get(decoyId);
    }

    /**
     * Returns a copy, so callers can iterate it while entries are added or removed here.
     */
    public static Map<UUID, UUID> getPlayerDecoyOwners() {
        return Map.copyOf(PLAYER_DECOY_OWNERS);
    }

    public static void clearPlayerDecoyOwner(UUID decoyId) {
        PLAYER_DECOY_OWNERS.remove(decoyId);
    }

    /**
     * A cost of 0 or less marks the level cap and yields 0. Otherwise, cost 10 with progress 7
     * gives 3, and progress 12 gives 0 rather than -2.
     */
    public static int getRemainingXpForNextLevel() {
        if (xpCostForNextLevel <= 0) {
            return 0;
        }

        return Math.max(0, xpCostForNextLevel - classXpProgress);
    }

    /**
     * Progress above the cost still counts as ready. At the cap (cost 0 or less) this is always
     * false.
     */
    public static boolean isReadyToLevelUp() {
        return xpCostForNextLevel > 0 && classXpProgress >= xpCostForNextLevel;
    }

    public static boolean isAtCurrentLevelCap() {
        return xpCostForNextLevel <= 0;
    }

    public static int getActiveSkillCooldown(int slotIndex) {
        if (slotIndex < 0 || slotIndex >= activeSkillCooldowns.length) {
            return 0;
        }

        return activeSkillCooldowns[slotIndex];
    }

    public static int getFlashStepCharges() {
        return flashStepCharges;
    }

    public static int getTripwirePlacementTicks() {
        return tripwirePlacementTicks;
    }

    /**
     * This and isHunterEvadeActive also require the Hunter class, so values left over after a
     * class change read as inactive.
     */
    public static boolean isTripwirePlacementActive() {
        return selectedClass == PlayerClass.HUNTER && tripwirePlacementTicks > 0;
    }

    /**
     * 140 matches the upper clamp applied to these ticks in update.
     */
    public static void predictTripwirePlacement() {
        tripwirePlacementTicks = 140;
    }

    public static boolean isHunterObserving() {
        return hunterObserving;
    }

    public static int getHunterObservationProgress() {
        return hunterObservationProgress;
    }

    public static boolean isHunterEvadeActive() {
        return selectedClass == PlayerClass.HUNTER && hunterEvadeActive;
    }

    public static void predictHunterEvadeActivation() {
        hunterEvadeActive = true;
    }

    public static void update(PlayerClass playerClass,
                              String selectedSubclassId,
                              int activeAugmentMask,
                              int energy,
                              int maxEnergy,
                              int regenInterval,
                              int classLevel,
                              int classXpProgress,
                              int xpCostForNextLevel,
                              boolean fighterDefensiveStanceActive,
                              boolean fighterRiposteActive,
                              int hiddenObscurityOrdinal,
                              String alchemistSolutionId,
                              int flashStepCharges,
                              int tripwirePlacementTicks,
                              boolean hunterObserving,
                              int hunterObservationProgress,
                              boolean hunterEvadeActive,
                              int[] activeSkillCooldowns) {
        // Every field is overwritten, including flags set by the predict methods, so a prediction
        // lasts only until the next call.
        selectedClass = playerClass;
        currentEnergy = energy;
        ClientPlayerState.maxEnergy = maxEnergy;
        ClientPlayerState.regenInterval = regenInterval;
        ClientPlayerState.selectedSubclassId = selectedSubclassId;
        ClientPlayerState.activeAugmentMask = activeAugmentMask;
        ClientPlayerState.classLevel = classLevel;
        ClientPlayerState.classXpProgress = classXpProgress;
        ClientPlayerState.xpCostForNextLevel = xpCostForNextLevel;
        ClientPlayerState.fighterDefensiveStanceActive = fighterDefensiveStanceActive;
        ClientPlayerState.fighterRiposteActive = fighterRiposteActive;
        alchemistSolution = AlchemistSolution.fromId(alchemistSolutionId);
        ClassAbilitySystem.HiddenObscurity[] obscurityValues = ClassAbilitySystem.HiddenObscurity.values();
        // The ordinal is clamped into the enum's range. With three values, 7 selects index 2 and
        // -1 selects index 0, so an out-of-range value never throws.
        int obscurityIndex = Math.max(0, Math.min(hiddenObscurityOrdinal, obscurityValues.length - 1));
        hiddenObscurity = obscurityValues[obscurityIndex];
        // Cloned, so later writes to the caller's array do not alter the stored cooldowns. Its
        // length decides how many slots getActiveSkillCooldown can read.
        ClientPlayerState.activeSkillCooldowns = activeSkillCooldowns.clone();
        // Charges are clamped to 0..2 and placement ticks to 0..140. For example, 3 charges are
        // stored as 2 and -5 ticks as 0.
        ClientPlayerState.flashStepCharges = Math.max(0, Math.min(2, flashStepCharges));
        ClientPlayerState.tripwirePlacementTicks = Math.max(0, Math.min(140, tripwirePlacementTicks));
        ClientPlayerState.hunterObserving = hunterObserving;
        // Observation progress is floored at 0 and capped at
        // HunterObservantPassiveSystem.OBSERVATION_TICKS.
        ClientPlayerState.hunterObservationProgress = Math.max(0,
                Math.min(HunterObservantPassiveSystem.OBSERVATION_TICKS, hunterObservationProgress));
        ClientPlayerState.hunterEvadeActive = hunterEvadeActive;
    }
}
