/*
 * Stores all per-player class data in the player's persistent CompoundTag. This covers the
 * selected class, each class's level, XP progress, subclass and augment mask under a ClassProgress
 * compound, plus skill cooldowns, energy, the regen counter and two cooldown deadlines shared by
 * all classes. Every progress accessor goes through ensureClassProgressTag, which fills in
 * defaults and writes the class entry back, so plain reads can also repair stored data. Leveling
 * takes two steps: spendLevelsTowardsNextClassLevel moves player experience into class progress,
 * then levelUp consumes it. Maximum energy and regen speed are recomputed on each call from class,
 * level, armour and active abilities. tickEnergy and tickCooldowns each advance state by one tick
 * per call.
 */
package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * Stateless holder of static accessors; the private constructor below blocks instantiation.
 */
public final class PlayerClassState {
    public static final int BASE_MAX_ENERGY = 100;
    public static final int BASE_REGEN_INTERVAL = 15;
    public static final int MIN_CLASS_LEVEL = 1;
    public static final int MAX_CLASS_LEVEL_UP_COST = 40;
    public static final int SUBCLASS_UNLOCK_LEVEL = 9;
    public static final int SUBCLASS_SECOND_AUGMENT_LEVEL = 11;
    public static final int SUBCLASS_THIRD_AUGMENT_LEVEL = 13;
    /**
     * Level caps: 8 for classes without subclass options, 9 until a subclass is chosen, 13
     * afterwards (see getMaxClassLevel).
     */
    public static final int DEFAULT_MAX_BASE_CLASS_LEVEL = 8;
    public static final int SUBCLASS_MAX_CLASS_LEVEL = 13;
    public static final int MAGE_MANA_POOL_UNLOCK_LEVEL = 4;
    public static final int MAGE_MANA_POOL_MAX_ENERGY = 120;
    public static final int MAGE_MANA_POOL_BONUS_THRESHOLD = 80;

    private static final String CLASS_KEY = "SelectedClass";
    private static final String ENERGY_KEY = "CurrentEnergy";
    private static final String REGEN_TICK_KEY = "EnergyRegenTick";
    private static final String CLASS_PROGRESS_KEY = "ClassProgress";
    private static final String LEVEL_KEY = "Level";
    private static final String XP_PROGRESS_KEY = "XpProgress";
    private static final String COOLDOWNS_KEY = "SkillCooldowns";
    private static final String SUBCLASS_KEY = "Subclass";
    private static final String AUGMENT_MASK_KEY = "AugmentMask";
    private static final String AUGMENT_DEACTIVATION_COOLDOWN_UNTIL_KEY = "AugmentDeactivationCooldownUntil";
    private static final String CLASS_SWITCH_COOLDOWN_UNTIL_KEY = "ClassSwitchCooldownUntil";
    /**
     * Both cooldowns are stored as absolute game-time deadlines on the root tag, not per class, so
     * they persist across class changes.
     */
    private static final int AUGMENT_DEACTIVATION_COOLDOWN_TICKS = 6000;
    private static final int CLASS_SWITCH_COOLDOWN_TICKS = 6000;

    private PlayerClassState() {
    }

    public static PlayerClass getSelectedClass(Player player) {
        // An absent key yields whatever PlayerClass.fromId returns for the stored string, which
        // trySwitchClass then checks with isPlayable.
        return PlayerClass.fromId(player.getPersistentData().m_128461_(CLASS_KEY));
    }

    public static void setSelectedClass(ServerPlayer player, PlayerClass playerClass) {
        // Passive alchemist state is cleared only on a real change, so re-selecting the same class
        // keeps it.
        if (getSelectedClass(player) != playerClass) {
            AlchemistAbilitySystem.clearPassiveState(player);
        }
        player.getPersistentData().m_128359_(CLASS_KEY, playerClass.id());
        // Creates the class's progress entry if it is missing, so the level read by getMaxEnergy
        // below finds a valid entry.
        ensureClassProgressTag(player, playerClass);
        // Maximum energy depends on the new class (for example a level 4+ mage has 120 and others
        // 100), so current energy is clamped again to fit it.
        setCurrentEnergy(player, Math.min(getCurrentEnergy(player), getMaxEnergy(player)));
    }

    /**
     * Returns true when the class is selected afterwards, including when it already was; false for
     * unplayable targets or an active switch cooldown.
     */
    public static boolean trySwitchClass(ServerPlayer player, PlayerClass playerClass) {
        if (!playerClass.isPlayable()) {
            return false;
        }

        PlayerClass currentClass = getSelectedClass(player);
        if (currentClass == playerClass) {
            return true;
        }

        long gameTime = player.m_9236_().m_46467_();
        // The cooldown is enforced only when leaving a playable class, so the first selection from
        // an unplayable state is always allowed.
        if (currentClass.isPlayable()) {
            long cooldownUntil = player.getPersistentData().m_128454_(CLASS_SWITCH_COOLDOWN_UNTIL_KEY);
            if (cooldownUntil > gameTime) {
                // The remaining ticks are divided by 20 and rounded with Mth.m_14165_ for the
                // seconds shown in the action-bar message.
                long remainingSeconds = Mth.m_14165_((cooldownUntil - gameTime) / 20.0D);
                player.m_5661_(Component.m_237110_("message.lanvalia.class_switch_cooldown",
                        remainingSeconds), true);
                return false;
            }
        }

        setSelectedClass(player, playerClass);
        // The deadline is set only after a switch away from a playable class, giving 6000 ticks
        // before the next switch is allowed.
        if (currentClass.isPlayable()) {
            player.getPersistentData().m_128356_(CLASS_SWITCH_COOLDOWN_UNTIL_KEY,
                    gameTime + CLASS_SWITCH_COOLDOWN_TICKS);
        }
        return true;
    }

    public static int getClassLevel(Player player) {
        return getClassLevel(player, getSelectedClass(player));
    }

    public static int getClassLevel(Player player, PlayerClass playerClass) {
        CompoundTag classData = ensureClassProgressTag(player, playerClass);
        int storedLevel = classData.m_128451_(LEVEL_KEY);
        // A stored level below 1 is repaired in place and reported as 1.
        if (storedLevel < MIN_CLASS_LEVEL) {
            classData.m_128405_(LEVEL_KEY, MIN_CLASS_LEVEL);
            return MIN_CLASS_LEVEL;
        }
        // A stored level above the current cap, for example 13 after the subclass was cleared to
        // blank (cap 9), is reported as the cap but left stored unchanged.
        return Math.min(storedLevel, getMaxClassLevel(player, playerClass));
    }

    public static int getClassXpProgress(Player player) {
        return getClassXpProgress(player, getSelectedClass(player));
    }

    public static int getClassXpProgress(Player player, PlayerClass playerClass) {
        CompoundTag classData = ensureClassProgressTag(player, playerClass);
        // Negative stored progress reads as 0.
        return Math.max(0, classData.m_128451_(XP_PROGRESS_KEY));
    }

    public static int getXpCostForNextLevel(Player player) {
        return getXpCostForNextLevel(player, getSelectedClass(player));
    }

    public static int getXpCostForNextLevel(Player player, PlayerClass playerClass) {
        int classLevel = getClassLevel(player, playerClass);
        // At the cap the cost is 0, which callers treat as "no further level".
        if (classLevel >= getMaxClassLevel(player, playerClass)) {
            return 0;
        }
        // Cost grows by 5 per level and is capped at 40: level 1 costs 10, level 3 costs 20, level
        // 7 costs 40, and level 8 would be 45 but is capped to 40.
        return Math.min(MAX_CLASS_LEVEL_UP_COST, 10 + (classLevel - 1) * 5);
    }

    public static int getRemainingXpForNextLevel(Player player) {
        return getRemainingXpForNextLevel(player, getSelectedClass(player));
    }

    public static int getRemainingXpForNextLevel(Player player, PlayerClass playerClass) {
        int cost = getXpCostForNextLevel(player, playerClass);
        if (cost <= 0) {
            return 0;
        }
        return Math.max(0, cost - getClassXpProgress(player, playerClass));
    }

    public static boolean isReadyToLevelUp(Player player) {
        return isReadyToLevelUp(player, getSelectedClass(player));
    }

    public static boolean isReadyToLevelUp(Player player, PlayerClass playerClass) {
        int cost = getXpCostForNextLevel(player, playerClass);
        // A cost of 0 (at the cap) always yields false, even if progress is stored.
        return cost > 0 && getClassXpProgress(player, playerClass) >= cost;
    }

    public static boolean isAtCurrentLevelCap(Player player) {
        PlayerClass playerClass = getSelectedClass(player);
        return getClassLevel(player, playerClass) >= getMaxClassLevel(player, playerClass);
    }

    /**
     * Moves exactly the remaining amount for the next level from the player's experience into
     * class progress, or nothing; returns the amount moved.
     */
    public static int spendLevelsTowardsNextClassLevel(ServerPlayer player, boolean spendAll) {
        PlayerClass playerClass = getSelectedClass(player);
        // Nothing is spent at the cap or when progress already covers the cost, so progress never
        // exceeds one level's cost through this path.
        if (isAtCurrentLevelCap(player) || isReadyToLevelUp(player, playerClass)) {
            return 0;
        }

        int spendable = getRemainingXpForNextLevel(player, playerClass);
        // All or nothing: if the player's f_36078_ value is below the remaining cost, nothing is
        // taken. For example, cost 20 with progress 5 needs 15.
        if (spendable <= 0 || player.f_36078_ < spendable) {
            return 0;
        }

        // Called with the negative amount to deduct it before progress is credited below.
        player.m_6749_(-spendable);

        CompoundTag classData = ensureClassProgressTag(player, playerClass);
        classData.m_128405_(XP_PROGRESS_KEY, getClassXpProgress(player, playerClass) + spendable);
        return spendable;
    }

    public static boolean levelUp(ServerPlayer player) {
        PlayerClass playerClass = getSelectedClass(player);
        // The readiness check already fails at the cap (cost 0), so the cap check here is a second
        // guard.
        if (!isReadyToLevelUp(player, playerClass) || isAtCurrentLevelCap(player)) {
            return false;
        }

        CompoundTag classData = ensureClassProgressTag(player, playerClass);
        // The cost is read before the level is raised, so it is the cost of the level being
        // completed; any surplus carries over as progress.
        int cost = getXpCostForNextLevel(player, playerClass);
        int progress = getClassXpProgress(player, playerClass) - cost;
        classData.m_128405_(XP_PROGRESS_KEY, Math.max(0, progress));
        // getClassLevel still returns the old level here because only XP has been written, so this
        // adds exactly one level, clamped to the cap.
        classData.m_128405_(LEVEL_KEY, Math.min(getMaxClassLevel(player, playerClass), getClassLevel(player, playerClass) + 1));
        return true;
    }

    public static String getSelectedSubclassId(Player player) {
        return getSelectedSubclassId(player, getSelectedClass(player));
    }

    public static String getSelectedSubclassId(Player player, PlayerClass playerClass) {
        CompoundTag classData = ensureClassProgressTag(player, playerClass);
        // Empty when no subclass has been chosen; getMaxClassLevel treats a blank id as "not
        // chosen".
        return classData.m_128461_(SUBCLASS_KEY);
    }

    /**
     * Changing the subclass clears every active augment, because each subclass can offer augments
     * on different slots; it also raises the cap from 9 to 13.
     */
    public static void setSelectedSubclass(ServerPlayer player, PlayerClass playerClass, String subclassId) {
        CompoundTag classData = ensureClassProgressTag(player, playerClass);
        classData.m_128359_(SUBCLASS_KEY, subclassId);
        classData.m_128405_(AUGMENT_MASK_KEY, 0);
    }

    public static int getActiveAugmentMask(Player player) {
        return getActiveAugmentMask(player, getSelectedClass(player));
    }

    public static int getActiveAugmentMask(Player player, PlayerClass playerClass) {
        CompoundTag classData = ensureClassProgressTag(player, playerClass);
        return classData.m_128451_(AUGMENT_MASK_KEY);
    }

    /**
     * Slots outside 0..4 are never active, so only the low five bits of the mask are read.
     */
    public static boolean isAugmentActive(Player player, PlayerClass playerClass, int skillSlot) {
        if (skillSlot < 0 || skillSlot >= 5) {
            return false;
        }
        int mask = getActiveAugmentMask(player, playerClass);
        // Bit n of the mask marks slot n, for example mask 0b00101 means slots 0 and 2 are active.
        return (mask & (1 << skillSlot)) != 0;
    }

    public static int getAugmentTokenCount(Player player) {
        return getAugmentTokenCount(player, getSelectedClass(player));
    }

    public static int getAugmentTokenCount(Player player, PlayerClass playerClass) {
        String subclassId = getSelectedSubclassId(player, playerClass);
        // Tokens are the activation budget; their count comes from the catalog for the class,
        // subclass and current level.
        return ClassAugmentCatalog.getTokenCount(playerClass, subclassId, getClassLevel(player, playerClass));
    }

    public static int getActiveAugmentCount(Player player, PlayerClass playerClass) {
        return Integer.bitCount(getActiveAugmentMask(player, playerClass));
    }

    /**
     * Turns the augment on the given slot on or off for the selected class and returns whether the
     * mask changed.
     */
    public static boolean toggleAugment(ServerPlayer player, int skillSlot) {
        PlayerClass playerClass = getSelectedClass(player);
        String subclassId = getSelectedSubclassId(player, playerClass);
        if (!ClassAugmentCatalog.isValidAugmentSlot(playerClass, subclassId, skillSlot)) {
            return false;
        }

        CompoundTag classData = ensureClassProgressTag(player, playerClass);
        int mask = classData.m_128451_(AUGMENT_MASK_KEY);
        int slotMask = 1 << skillSlot;
        // Deactivation path: when the slot's bit is already set, the toggle turns it off.
        if ((mask & slotMask) != 0) {
            long gameTime = player.m_9236_().m_46467_();
            // The deactivation cooldown is only checked and set when the DO_AUGMENT_COOLDOWN rule
            // is enabled on the player's level.
            if (player.m_9236_().m_46469_().m_46207_(LanvaLiaMod.DO_AUGMENT_COOLDOWN)) {
                long cooldownUntil = player.getPersistentData().m_128454_(AUGMENT_DEACTIVATION_COOLDOWN_UNTIL_KEY);
                if (cooldownUntil > gameTime) {
                    long remainingSeconds = Mth.m_14165_((cooldownUntil - gameTime) / 20.0D);
                    player.m_5661_(Component.m_237110_("message.lanvalia.augment_deactivation_cooldown",
                            remainingSeconds), true);
                    return false;
                }
            }

            classData.m_128405_(AUGMENT_MASK_KEY, mask & ~slotMask);
            // After a successful deactivation, the next deactivation is blocked for 6000 ticks;
            // activation has no cooldown.
            if (player.m_9236_().m_46469_().m_46207_(LanvaLiaMod.DO_AUGMENT_COOLDOWN)) {
                player.getPersistentData().m_128356_(AUGMENT_DEACTIVATION_COOLDOWN_UNTIL_KEY,
                        gameTime + AUGMENT_DEACTIVATION_COOLDOWN_TICKS);
            }
            return true;
        }

        int tokenCount = getAugmentTokenCount(player, playerClass);
        // Activation needs a free token, for example with 2 tokens and mask 0b011 a third slot is
        // refused.
        if (tokenCount <= 0 || Integer.bitCount(mask) >= tokenCount) {
            return false;
        }

        classData.m_128405_(AUGMENT_MASK_KEY, mask | slotMask);
        return true;
    }

    public static int getCooldownTicks(Player player, String cooldownId) {
        CompoundTag cooldowns = getCooldownTag(player);
        // Missing ids read as 0, so an unknown skill counts as ready.
        return Math.max(0, cooldowns.m_128451_(cooldownId));
    }

    public static void setCooldownTicks(Player player, String cooldownId, int ticks) {
        CompoundTag cooldowns = getCooldownTag(player);
        // A non-positive duration removes the entry instead of storing 0.
        if (ticks <= 0) {
            cooldowns.m_128473_(cooldownId);
        } else {
            // A level 4+ fighter with the ADRENALINE effect gets shortened cooldowns: 100 ticks
            // becomes 67 after Mth.m_14167_, and never less than 1.
            if (getSelectedClass(player) == PlayerClass.FIGHTER
                    && getClassLevel(player) >= 4
                    && player.m_21023_(LanvaLiaMod.ADRENALINE.get())) {
                ticks = Math.max(1, Mth.m_14167_(ticks * 0.67F));
            }
            cooldowns.m_128405_(cooldownId, ticks);
        }
        player.getPersistentData().m_128365_(COOLDOWNS_KEY, cooldowns);
    }

    public static void reduceAllSkillCooldowns(Player player, int ticks) {
        if (ticks <= 0) {
            return;
        }

        CompoundTag cooldowns = getCooldownTag(player);
        // Keys are copied first because entries are removed inside the loop.
        for (String key : new ArrayList<>(cooldowns.m_128431_())) {
            // Any cooldown whose remainder would reach 0 or below is dropped, for example 30
            // reduced by 50 is removed.
            int remaining = cooldowns.m_128451_(key) - ticks;
            if (remaining <= 0) {
                cooldowns.m_128473_(key);
            } else {
                cooldowns.m_128405_(key, remaining);
            }
        }
    }

    public static void tickCooldowns(Player player) {
        CompoundTag cooldowns = getCooldownTag(player);
        List<String> toRemove = new ArrayList<>();

        // Only existing keys are overwritten during iteration; removals are collected and done
        // after the loop so the key set is not changed while it is being iterated.
        for (String key : cooldowns.m_128431_()) {
            int updated = cooldowns.m_128451_(key) - 1;
            if (updated <= 0) {
                toRemove.add(key);
            } else {
                cooldowns.m_128405_(key, updated);
            }
        }

        for (String key : toRemove) {
            cooldowns.m_128473_(key);
        }

        player.getPersistentData().m_128365_(COOLDOWNS_KEY, cooldowns);
    }

    public static int getCurrentEnergy(Player player) {
        CompoundTag data = player.getPersistentData();
        int maxEnergy = getMaxEnergy(player);
        // A player with no stored energy starts full, and that value is written so later reads are
        // consistent.
        if (!data.m_128441_(ENERGY_KEY)) {
            data.m_128405_(ENERGY_KEY, maxEnergy);
            return maxEnergy;
        }
        // The stored value is clamped on read because the maximum can drop when armour or level
        // changes.
        return Math.min(data.m_128451_(ENERGY_KEY), maxEnergy);
    }

    public static void setCurrentEnergy(Player player, int energy) {
        // Always clamps into 0..getMaxEnergy, so restoreEnergy and tickEnergy cannot overfill.
        player.getPersistentData().m_128405_(ENERGY_KEY, Math.max(0, Math.min(energy, getMaxEnergy(player))));
    }

    public static int getMaxEnergy(Player player) {
        PlayerClass playerClass = getSelectedClass(player);
        int maxEnergy = BASE_MAX_ENERGY;
        // Modifiers stack in order: a level 4+ mage starts at 120; a druid with a thorns
        // chestplate gets 150; a paladin without a helmet of defense 2 or more gets 80.
        if (playerClass == PlayerClass.MAGE && getClassLevel(player) >= MAGE_MANA_POOL_UNLOCK_LEVEL) {
            maxEnergy = MAGE_MANA_POOL_MAX_ENERGY;
        }
        if (playerClass == PlayerClass.DRUID && isWearingThornsChestplate(player)) {
            maxEnergy += 50;
        }
        if (playerClass == PlayerClass.PALADIN && !isWearingHeavyHelmet(player)) {
            maxEnergy -= 20;
        }
        return Math.max(0, maxEnergy);
    }

    public static int getRegenInterval(Player player) {
        return Mth.m_14165_(getExactRegenInterval(player));
    }

    /**
     * Returns a fractional interval in ticks; tickEnergy uses it exactly, while getRegenInterval
     * rounds it with Mth.m_14165_.
     */
    private static double getExactRegenInterval(Player player) {
        int interval = BASE_REGEN_INTERVAL;
        if (getSelectedClass(player) == PlayerClass.FIGHTER
                && getClassLevel(player) >= 4
                && player.m_21023_(LanvaLiaMod.ADRENALINE.get())) {
            // Integer division: 15 becomes 5 with adrenaline, and each later halving gives 2 and
            // then 1, kept at least 1.
            interval = Math.max(1, interval / 3);
        }
        if (ClassAbilitySystem.isDruidNaturesGiftEnergyRegenActive(player)) {
            interval = Math.max(1, interval / 2);
        }
        if (ClassAbilitySystem.isDruidHoneysuckleEnergyRegenActive(player)) {
            interval = Math.max(1, interval / 2);
        }
        if (ClassAbilitySystem.isMageConjurerArcaneElementalActive(player)) {
            interval = Math.max(1, interval / 2);
        }
        if (ClassAbilitySystem.isFighterSamuraiDisciplineActive(player)) {
            interval = Math.max(1, interval / 2);
        }
        // The final division by the alchemist multiplier can give a fraction, for example 15 / 2.0
        // = 7.5.
        return interval / AlchemistAbilitySystem.getEnergyRegenMultiplier(player);
    }

    public static double getMeleeDamageMultiplier(Player player) {
        if (getSelectedClass(player) != PlayerClass.FIGHTER) {
            return 1.0D;
        }
        // A fighter at 8 health or less deals 30% more melee damage.
        return player.m_21223_() <= 8.0F ? 1.30D : 1.0D;
    }

    public static double getRangedDamageMultiplier(Player player) {
        return 1.0D;
    }

    public static double getAbilityPowerMultiplier(Player player) {
        if (getSelectedClass(player) != PlayerClass.MAGE) {
            return 1.0D;
        }

        double multiplier = 1.0D;
        // Both mage bonuses multiply: at low health and above 80 energy at level 4+ the result is
        // 1.20 × 1.15 = 1.38.
        if (player.m_21223_() < 10.0F) {
            multiplier *= 1.20D;
        }
        if (getClassLevel(player) >= MAGE_MANA_POOL_UNLOCK_LEVEL && getCurrentEnergy(player) > MAGE_MANA_POOL_BONUS_THRESHOLD) {
            multiplier *= 1.15D;
        }
        return multiplier;
    }

    public static boolean hasFighterSpeedPenalty(Player player) {
        return false;
    }

    public static boolean hasFighterNoKnockback(Player player) {
        // Tied to the same health threshold as the fighter's melee bonus.
        return getSelectedClass(player) == PlayerClass.FIGHTER && player.m_21223_() <= 8.0F;
    }

    public static boolean hasRogueSpeedBonus(Player player) {
        return getSelectedClass(player) == PlayerClass.ROGUE && hasLeatherOrChainmailPiece(player);
    }

    public static double getArmorModifier(Player player) {
        return switch (getSelectedClass(player)) {
            case DRUID -> -4.0D;
            case PALADIN -> 4.0D;
            default -> 0.0D;
        };
    }

    public static void tickEnergy(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // While the warlock siphon is active, passive regen is paused and its counter restarted;
        // energy is only re-clamped.
        if (ClassAbilitySystem.isWarlockSiphonActive(player)) {
            data.m_128405_(REGEN_TICK_KEY, 0);
            if (getCurrentEnergy(player) > getMaxEnergy(player)) {
                setCurrentEnergy(player, getMaxEnergy(player));
            }
            return;
        }
        double regenTick = data.m_128459_(REGEN_TICK_KEY) + 1.0D;
        double interval = getExactRegenInterval(player);
        // One energy is gained each time the counter reaches the interval, unless energy is
        // already full.
        if (regenTick >= interval) {
            // Alchemists keep the fractional remainder so fractional intervals average out: with
            // interval 7.5 the counter reaches 8 and carries 0.5. Other classes restart at 0.
            if (getSelectedClass(player) == PlayerClass.ALCHEMIST) {
                regenTick %= interval;
            } else {
                regenTick = 0.0D;
            }
            if (getCurrentEnergy(player) < getMaxEnergy(player)) {
                setCurrentEnergy(player, getCurrentEnergy(player) + 1);
            }
        }
        data.m_128347_(REGEN_TICK_KEY, regenTick);
        // Re-clamps in case the maximum dropped since the last tick, for example after armour was
        // removed.
        if (getCurrentEnergy(player) > getMaxEnergy(player)) {
            setCurrentEnergy(player, getMaxEnergy(player));
        }
    }

    public static void restoreEnergy(Player player, int amount) {
        setCurrentEnergy(player, getCurrentEnergy(player) + amount);
    }

    public static void resetActiveSkillState(Player player) {
        // Clears every skill cooldown at once, restarts the regen counter and refills energy.
        player.getPersistentData().m_128473_(COOLDOWNS_KEY);
        player.getPersistentData().m_128405_(REGEN_TICK_KEY, 0);
        setCurrentEnergy(player, getMaxEnergy(player));
    }

    public static boolean canWearArmor(Player player, ItemStack stack) {
        PlayerClass playerClass = getSelectedClass(player);
        // Classes without the light-armour requirement may wear anything.
        if (!playerClass.requiresLightArmor()) {
            return true;
        }
        return isAllowedForLightArmorClasses(stack);
    }

    public static boolean isAllowedForLightArmorClasses(ItemStack stack) {
        if (stack.m_41720_() instanceof ArmorItem armorItem) {
            // The LIGHTWEIGHT enchantment allows any armour piece regardless of its defense.
            if (EnchantmentHelper.m_44843_(LanvaLiaMod.LIGHTWEIGHT.get(), stack) > 0) {
                return true;
            }

            int defense = armorItem.m_40404_();
            // These thresholds are the exact inverse of isHeavyArmor, for example a chestplate
            // with defense 5 is allowed and one with defense 6 is not; non-armour items pass.
            return switch (armorItem.m_40402_()) {
                case HEAD, FEET -> defense < 2;
                case CHEST -> defense < 6;
                case LEGS -> defense < 5;
                default -> true;
            };
        }
        return true;
    }

    public static boolean isWearingFullLightweightArmor(Player player) {
        // An empty slot fails isLightweightSlot, so all four pieces must be worn.
        return isLightweightSlot(player.m_6844_(EquipmentSlot.HEAD))
                && isLightweightSlot(player.m_6844_(EquipmentSlot.CHEST))
                && isLightweightSlot(player.m_6844_(EquipmentSlot.LEGS))
                && isLightweightSlot(player.m_6844_(EquipmentSlot.FEET));
    }

    public static boolean isWearingFullHeavyArmor(Player player) {
        return isHeavyArmor(player.m_6844_(EquipmentSlot.HEAD))
                && isHeavyArmor(player.m_6844_(EquipmentSlot.CHEST))
                && isHeavyArmor(player.m_6844_(EquipmentSlot.LEGS))
                && isHeavyArmor(player.m_6844_(EquipmentSlot.FEET));
    }

    public static boolean hasLightweightArmorPiece(Player player) {
        return hasLightweight(player.m_6844_(EquipmentSlot.HEAD))
                || hasLightweight(player.m_6844_(EquipmentSlot.CHEST))
                || hasLightweight(player.m_6844_(EquipmentSlot.LEGS))
                || hasLightweight(player.m_6844_(EquipmentSlot.FEET));
    }

    public static boolean hasLeatherOrChainmailPiece(Player player) {
        return isLeatherOrChainmail(player.m_6844_(EquipmentSlot.HEAD))
                || isLeatherOrChainmail(player.m_6844_(EquipmentSlot.CHEST))
                || isLeatherOrChainmail(player.m_6844_(EquipmentSlot.LEGS))
                || isLeatherOrChainmail(player.m_6844_(EquipmentSlot.FEET));
    }

    private static boolean isLightweightSlot(ItemStack stack) {
        if (stack.m_41619_() || !(stack.m_41720_() instanceof ArmorItem)) {
            return false;
        }

        // Non-heavy armour qualifies, and heavy armour qualifies only with LIGHTWEIGHT.
        return !isHeavyArmor(stack) || hasLightweight(stack);
    }

    private static boolean hasLightweight(ItemStack stack) {
        return EnchantmentHelper.m_44843_(LanvaLiaMod.LIGHTWEIGHT.get(), stack) > 0;
    }

    private static boolean isHeavyArmor(ItemStack stack) {
        if (stack.m_41720_() instanceof ArmorItem armorItem) {
            int defense = armorItem.m_40404_();
            return switch (armorItem.m_40402_()) {
                case HEAD, FEET -> defense >= 2;
                case CHEST -> defense >= 6;
                case LEGS -> defense >= 5;
                default -> false;
            };
        }
        return false;
    }

    private static boolean isLeatherOrChainmail(ItemStack stack) {
        if (stack.m_41720_() instanceof ArmorItem armorItem) {
            return armorItem.m_40401_() == ArmorMaterials.LEATHER || armorItem.m_40401_() == ArmorMaterials.CHAIN;
        }
        return false;
    }

    private static boolean isWearingThornsChestplate(Player player) {
        ItemStack chestItem = player.m_6844_(EquipmentSlot.CHEST);
        // Checks the Enchantments.f_44972_ level on the chest item; used for the druid's +50
        // energy.
        return EnchantmentHelper.getTagEnchantmentLevel(Enchantments.f_44972_, chestItem) > 0;
    }

    private static boolean isWearingHeavyHelmet(Player player) {
        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        if (helmet.m_41720_() instanceof ArmorItem armorItem) {
            // Any helmet with defense 2 or more counts, matching the head threshold of
            // isHeavyArmor.
            return armorItem.m_40404_() >= 2;
        }
        return false;
    }

    private static int getMaxClassLevel(Player player, PlayerClass playerClass) {
        // Classes with no subclass options cap at 8; others cap at 9 until a subclass is chosen
        // and at 13 after.
        if (!ClassSubclassCatalog.hasOptions(playerClass)) {
            return DEFAULT_MAX_BASE_CLASS_LEVEL;
        }
        return getSelectedSubclassId(player, playerClass).isBlank()
                ? SUBCLASS_UNLOCK_LEVEL
                : SUBCLASS_MAX_CLASS_LEVEL;
    }

    /**
     * Returns the live class entry stored in the root tag, so callers can write to it directly and
     * the change persists.
     */
    private static CompoundTag ensureClassProgressTag(Player player, PlayerClass playerClass) {
        CompoundTag root = player.getPersistentData();
        // A root entry of tag type 10 is reused; anything else under the key is replaced by a
        // fresh CompoundTag.
        CompoundTag allProgress = root.m_128425_(CLASS_PROGRESS_KEY, 10)
                ? root.m_128469_(CLASS_PROGRESS_KEY)
                : new CompoundTag();
        CompoundTag classData = allProgress.m_128425_(playerClass.id(), 10)
                ? allProgress.m_128469_(playerClass.id())
                : new CompoundTag();

        if (!classData.m_128441_(LEVEL_KEY)) {
            classData.m_128405_(LEVEL_KEY, MIN_CLASS_LEVEL);
        }
        if (!classData.m_128441_(XP_PROGRESS_KEY)) {
            classData.m_128405_(XP_PROGRESS_KEY, 0);
        }
        // For ROGUE and HUNTER only, active augment bits are trimmed to the slots their current
        // subclass offers, so stale bits drop on any read.
        if (playerClass == PlayerClass.ROGUE || playerClass == PlayerClass.HUNTER) {
            int availableMask = 0;
            for (ClassAugmentOption option : ClassAugmentCatalog.getOptions(playerClass, classData.m_128461_(SUBCLASS_KEY))) {
                // For example, options on slots 1 and 3 give an available mask of 0b01010.
                availableMask |= 1 << option.activeSkillSlot();
            }
            classData.m_128405_(AUGMENT_MASK_KEY, classData.m_128451_(AUGMENT_MASK_KEY) & availableMask);
        }

        // Writes back even when nothing changed, so fresh or replaced tags are attached to the
        // root.
        allProgress.m_128365_(playerClass.id(), classData);
        root.m_128365_(CLASS_PROGRESS_KEY, allProgress);
        return classData;
    }

    private static CompoundTag getCooldownTag(Player player) {
        CompoundTag root = player.getPersistentData();
        CompoundTag cooldowns = root.m_128425_(COOLDOWNS_KEY, 10)
                ? root.m_128469_(COOLDOWNS_KEY)
                : new CompoundTag();
        // The cooldown compound is always attached to the root so writes to the returned tag
        // persist.
        root.m_128365_(COOLDOWNS_KEY, cooldowns);
        return cooldowns;
    }
}
