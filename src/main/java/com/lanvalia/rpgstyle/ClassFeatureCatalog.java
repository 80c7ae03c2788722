/*
 * Builds the fixed catalog of class abilities for each player class: five active slots, three
 * passive slots and two subclass passive slots, each a ClassFeature record with its slot, unlock
 * level, icon, text, optional cooldown and energy cost, and an implemented flag. Each of the three
 * lookup methods switches on the class, and on the subclass id string for subclass passives, and
 * returns new immutable lists whose order matches the slot index and whose unlock levels come from
 * the shared level arrays. Slots with no real feature are filled by placeholder, so every list
 * keeps its full length. getFeatureDescription swaps in a level-dependent description for the one
 * feature whose text carries a number.
 */
package com.lanvalia.rpgstyle;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Has no state apart from the three unlock-level arrays. Every lookup rebuilds its records on each
 * call, so callers get new ItemStack icons each time, except for placeholders, which all share one
 * static stack.
 */
public final class ClassFeatureCatalog {
    /**
     * Private, so the class is used only through its static methods.
     */
    private ClassFeatureCatalog() {
    }

    /**
     * Separates features that carry a cooldown and energy cost from those that do not. Every
     * hand-built ACTIVE entry has both numbers, while PASSIVE entries and all placeholders leave
     * them null. placeholder also reads the type to choose its text keys.
     */
    public enum FeatureType {
        /**
         * Created only by getActiveFeatures, in slots 0 to 4.
         */
        ACTIVE,
        /**
         * Created by both getPassiveFeatures (slots 0 to 2) and getSubclassPassiveFeatures (slots
         * 0 and 1). Slot indexes restart at 0 in each list, so only the type together with the
         * list it came from identifies a slot.
         */
        PASSIVE
    }

    /**
     * slotIndex equals the record's position in its list and indexes the matching unlock array.
     * cooldownSeconds and energyCost are boxed so that null can mean the feature has none, which
     * differs from an explicit 0 such as the energy cost of several actives. implemented is true
     * for every hand-built entry and false only for placeholders.
     */
    public record ClassFeature(FeatureType type, int slotIndex, int unlockLevel, ItemStack icon, Component name,
                               Component description, Integer cooldownSeconds, Integer energyCost, boolean implemented) {
        /**
         * The comparison is inclusive: a feature with unlockLevel 5 is locked at level 4 and
         * unlocked at 5 and above. The lowest unlock level is 1, so a class level of 0 or less
         * unlocks nothing. Placeholders follow the same rule, so check implemented separately.
         */
        public boolean isUnlocked(int classLevel) {
            return classLevel >= unlockLevel;
        }
    }

    /**
     * Holds the unlock level for each active slot, indexed by slotIndex, from slot 0 at level 1 to
     * slot 4 at level 8. Together with the passive array, each level from 1 to 8 unlocks exactly
     * one base feature. Changing this length requires the same change to every active list, since
     * each list indexes 0 to 4 by hand.
     */
    private static final int[] ACTIVE_UNLOCK_LEVELS = new int[]{1, 3, 5, 6, 8};
    /**
     * Levels 2, 4 and 7 fill the gaps between the active levels. For example, passive slot 2 reads
     * index 2 and unlocks at level 7.
     */
    private static final int[] PASSIVE_UNLOCK_LEVELS = new int[]{2, 4, 7};
    /**
     * Subclass passive slots unlock after all base features, at levels 10 and 12. Every subclass
     * list, including the placeholder fallbacks, takes both entries from here.
     */
    private static final int[] SUBCLASS_PASSIVE_UNLOCK_LEVELS = new int[]{10, 12};

    /**
     * Returns the text to show for a feature at a given class level. The stored description of the
     * druid slot 1 entry was built with level-1 damage, so screens showing it should call this
     * method rather than read description() directly.
     */
    public static Component getFeatureDescription(PlayerClass playerClass, ClassFeature feature, int classLevel) {
        // Finds the sapping root entry by class, type and slot position rather than by key. Moving
        // that entry to another active slot, or inserting one before it, would apply the scaled
        // text to a different feature. A null playerClass fails the first test and falls through
        // to the stored description.
        if (playerClass == PlayerClass.DRUID
                && feature.type() == FeatureType.ACTIVE
                && feature.slotIndex() == 1) {
            // Damage comes back as a double for whatever level is passed in. No isUnlocked check
            // happens here, so levels below the feature's unlock level of 3 also get a computed
            // value.
            double scaledDamage = ClassAbilitySystem.getDruidSappingRootDamageForLevel(classLevel);
            // The cast truncates toward zero, so a damage of 7.9 is shown as 7. The list entry
            // uses the same cast and the same key at level 1, so at level 1 the two texts agree.
            return Component.m_237110_("screen.lanvalia.feature.druid.sapping_root.description", (int) scaledDamage);
        }

        // Every other feature, placeholders included, keeps the description that was fixed when
        // its list was built.
        return feature.description();
    }

    /**
     * Returns the five active features for a class in slot order, with unlock levels taken from
     * ACTIVE_UNLOCK_LEVELS. Switching on a null class throws NullPointerException, unlike
     * getSubclassPassiveFeatures, which returns placeholders for a null class.
     */
    public static List<ClassFeature> getActiveFeatures(PlayerClass playerClass) {
        // Each case builds fresh records. Active name keys use the skill prefix and description
        // keys use the screen prefix. The two trailing numbers are the cooldown in seconds, then
        // the energy cost, so the hunter slot 0 entry has a 5 second cooldown and costs 20.
        return switch (playerClass) {
            case HUNTER -> List.of(
                /*     1 */ new ClassFeature(FeatureType.ACTIVE, 0, ACTIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42109_), Component.m_237115_("skill.lanvalia.hunter.tripwire"), Component.m_237115_("screen.lanvalia.feature.hunter.tripwire.description"), 5, 20, true),
                /*     3 */ new ClassFeature(FeatureType.ACTIVE, 1, ACTIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42484_), Component.m_237115_("skill.lanvalia.hunter.diversion"), Component.m_237115_("screen.lanvalia.feature.hunter.diversion.description"), 20, 15, true),
                /*     5 */ new ClassFeature(FeatureType.ACTIVE, 2, ACTIVE_UNLOCK_LEVELS[2], new ItemStack(Items.f_42383_), Component.m_237115_("skill.lanvalia.hunter.disengage"), Component.m_237115_("screen.lanvalia.feature.hunter.disengage.description"), 17, 15, true),
                /*     6 */ new ClassFeature(FeatureType.ACTIVE, 3, ACTIVE_UNLOCK_LEVELS[3], new ItemStack(Items.f_42451_), Component.m_237115_("skill.lanvalia.hunter.sever"), Component.m_237115_("screen.lanvalia.feature.hunter.sever.description"), 20, 25, true),
                /*     8 */ new ClassFeature(FeatureType.ACTIVE, 4, ACTIVE_UNLOCK_LEVELS[4], new ItemStack(Items.f_42402_), Component.m_237115_("skill.lanvalia.hunter.evade"), Component.m_237115_("screen.lanvalia.feature.hunter.evade.description"), 14, 20, true)
            );
            // The slot 1 description is built from the level-1 damage, truncated to int.
            // getFeatureDescription replaces it for the player's actual level using the same key,
            // so both places must change together.
            case DRUID -> List.of(
                    /*     1 */ new ClassFeature(FeatureType.ACTIVE, 0, ACTIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42029_), Component.m_237115_("skill.lanvalia.druid.entangle"), Component.m_237115_("screen.lanvalia.feature.druid.entangle.description"), 15, 30, true),
                    /*     3 */ new ClassFeature(FeatureType.ACTIVE, 1, ACTIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_151014_), Component.m_237115_("skill.lanvalia.druid.sapping_root"), Component.m_237110_("screen.lanvalia.feature.druid.sapping_root.description", (int) ClassAbilitySystem.getDruidSappingRootDamageForLevel(1)), 24, 35, true),
                    /*     5 */ new ClassFeature(FeatureType.ACTIVE, 2, ACTIVE_UNLOCK_LEVELS[2], new ItemStack(Items.f_151016_), Component.m_237115_("skill.lanvalia.druid.roots_of_fury"), Component.m_237115_("screen.lanvalia.feature.druid.roots_of_fury.description"), 25, 40, true),
                    /*     6 */ new ClassFeature(FeatureType.ACTIVE, 3, ACTIVE_UNLOCK_LEVELS[3], new ItemStack(Items.f_41896_), Component.m_237115_("skill.lanvalia.druid.leaf_dance"), Component.m_237115_("screen.lanvalia.feature.druid.leaf_dance.description"), 20, 30, true),
                    /*     8 */ new ClassFeature(FeatureType.ACTIVE, 4, ACTIVE_UNLOCK_LEVELS[4], new ItemStack(Items.f_42447_), Component.m_237115_("skill.lanvalia.druid.downpour"), Component.m_237115_("screen.lanvalia.feature.druid.downpour.description"), 25, 40, true)
            );
            // Slots 1 and 2 have an energy cost of 0 rather than null, so a null check still
            // treats them as having a cost value.
            case FIGHTER -> List.of(
                    /*     1 */ new ClassFeature(FeatureType.ACTIVE, 0, ACTIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42383_), Component.m_237115_("skill.lanvalia.fighter.surge"), Component.m_237115_("screen.lanvalia.feature.fighter.surge.description"), 12, 30, true),
                    /*     3 */ new ClassFeature(FeatureType.ACTIVE, 1, ACTIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42740_), Component.m_237115_("skill.lanvalia.fighter.defensive_stance"), Component.m_237115_("screen.lanvalia.feature.fighter.defensive_stance.description"), 10, 0, true),
                    /*     5 */ new ClassFeature(FeatureType.ACTIVE, 2, ACTIVE_UNLOCK_LEVELS[2], new ItemStack(Items.f_220219_), Component.m_237115_("skill.lanvalia.fighter.charrrge"), Component.m_237115_("screen.lanvalia.feature.fighter.charrrge.description"), 25, 0, true),
                    /*     6 */ new ClassFeature(FeatureType.ACTIVE, 3, ACTIVE_UNLOCK_LEVELS[3], new ItemStack(Items.f_42386_), Component.m_237115_("skill.lanvalia.fighter.whirlwind_slash"), Component.m_237115_("screen.lanvalia.feature.fighter.whirlwind_slash.description"), 25, 35, true),
                    /*     8 */ new ClassFeature(FeatureType.ACTIVE, 4, ACTIVE_UNLOCK_LEVELS[4], new ItemStack(Items.f_42747_), Component.m_237115_("skill.lanvalia.fighter.riposte"), Component.m_237115_("screen.lanvalia.feature.fighter.riposte.description"), 10, 10, true)
            );
            // Icons are not unique keys: the slot 1 and slot 4 icons here reuse item fields that
            // hunter and fighter entries also use. Look features up by class and slot, not by
            // icon.
            case ROGUE -> List.of(
                    /*     1 */ new ClassFeature(FeatureType.ACTIVE, 0, ACTIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42498_), Component.m_237115_("skill.lanvalia.rogue.hide"), Component.m_237115_("screen.lanvalia.feature.rogue.hide.description"), 15, 15, true),
                    /*     3 */ new ClassFeature(FeatureType.ACTIVE, 1, ACTIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42383_), Component.m_237115_("skill.lanvalia.rogue.shiv"), Component.m_237115_("screen.lanvalia.feature.rogue.shiv.description"), 10, 15, true),
                    /*     5 */ new ClassFeature(FeatureType.ACTIVE, 2, ACTIVE_UNLOCK_LEVELS[2], new ItemStack(Items.f_42545_), Component.m_237115_("skill.lanvalia.rogue.shadowstep"), Component.m_237115_("screen.lanvalia.feature.rogue.shadowstep.description"), 15, 25, true),
                    /*     6 */ new ClassFeature(FeatureType.ACTIVE, 3, ACTIVE_UNLOCK_LEVELS[3], new ItemStack(Items.f_42574_), Component.m_237115_("skill.lanvalia.rogue.rend"), Component.m_237115_("screen.lanvalia.feature.rogue.rend.description"), 20, 30, true),
                    /*     8 */ new ClassFeature(FeatureType.ACTIVE, 4, ACTIVE_UNLOCK_LEVELS[4], new ItemStack(Items.f_42402_), Component.m_237115_("skill.lanvalia.rogue.slip"), Component.m_237115_("screen.lanvalia.feature.rogue.slip.description"), 8, 10, true)
            );
            // Slot 4 has the longest cooldown among mage actives, 35 seconds, but an energy cost
            // of 0. Slot 2 has the highest energy cost of any active besides warlock slot 3.
            case MAGE -> List.of(
                    /*     1 */ new ClassFeature(FeatureType.ACTIVE, 0, ACTIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_151049_), Component.m_237115_("skill.lanvalia.mage.arcane_spark"), Component.m_237115_("screen.lanvalia.feature.mage.arcane_spark.description"), 10, 20, true),
                    /*     3 */ new ClassFeature(FeatureType.ACTIVE, 1, ACTIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42584_), Component.m_237115_("skill.lanvalia.mage.wink"), Component.m_237115_("screen.lanvalia.feature.mage.wink.description"), 5, 10, true),
                    /*     5 */ new ClassFeature(FeatureType.ACTIVE, 2, ACTIVE_UNLOCK_LEVELS[2], new ItemStack(Items.f_42613_), Component.m_237115_("skill.lanvalia.mage.fireball"), Component.m_237115_("screen.lanvalia.feature.mage.fireball.description"), 26, 45, true),
                    /*     6 */ new ClassFeature(FeatureType.ACTIVE, 3, ACTIVE_UNLOCK_LEVELS[3], new ItemStack(Items.f_42538_), Component.m_237115_("skill.lanvalia.mage.chain_lightning"), Component.m_237115_("screen.lanvalia.feature.mage.chain_lightning.description"), 13, 30, true),
                    /*     8 */ new ClassFeature(FeatureType.ACTIVE, 4, ACTIVE_UNLOCK_LEVELS[4], new ItemStack(Items.f_42729_), Component.m_237115_("skill.lanvalia.mage.nova"), Component.m_237115_("screen.lanvalia.feature.mage.nova.description"), 35, 0, true)
            );
            // Slot 3 is the costliest active in the catalog, with a 180 second cooldown and 80
            // energy. Every other active stays at or below 35 seconds and 45 energy.
            case WARLOCK -> List.of(
                    /*     1 */ new ClassFeature(FeatureType.ACTIVE, 0, ACTIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_41951_), Component.m_237115_("skill.lanvalia.warlock.curse"), Component.m_237115_("screen.lanvalia.feature.warlock.curse.description"), 18, 20, true),
                    /*     3 */ new ClassFeature(FeatureType.ACTIVE, 1, ACTIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_220192_), Component.m_237115_("skill.lanvalia.warlock.fiendish_hunger"), Component.m_237115_("screen.lanvalia.feature.warlock.fiendish_hunger.description"), 25, 40, true),
                    /*     5 */ new ClassFeature(FeatureType.ACTIVE, 2, ACTIVE_UNLOCK_LEVELS[2], new ItemStack(Items.f_42592_), Component.m_237115_("skill.lanvalia.warlock.mindwarp"), Component.m_237115_("screen.lanvalia.feature.warlock.mindwarp.description"), 18, 25, true),
                    /*     6 */ new ClassFeature(FeatureType.ACTIVE, 3, ACTIVE_UNLOCK_LEVELS[3], new ItemStack(Items.f_42588_), Component.m_237115_("skill.lanvalia.warlock.dark_ritual"), Component.m_237115_("screen.lanvalia.feature.warlock.dark_ritual.description"), 180, 80, true),
                    /*     8 */ new ClassFeature(FeatureType.ACTIVE, 4, ACTIVE_UNLOCK_LEVELS[4], new ItemStack(Items.f_41978_), Component.m_237115_("skill.lanvalia.warlock.siphon"), Component.m_237115_("screen.lanvalia.feature.warlock.siphon.description"), 25, 0, true)
            );
            // All five paladin actives are implemented, and each carries a non-zero energy cost
            // between 25 and 40.
            case PALADIN -> List.of(
                    /*     1 */ new ClassFeature(FeatureType.ACTIVE, 0, ACTIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42740_), Component.m_237115_("skill.lanvalia.paladin.devotional_fortitude"), Component.m_237115_("screen.lanvalia.feature.paladin.devotional_fortitude.description"), 20, 30, true),
                    /*     3 */ new ClassFeature(FeatureType.ACTIVE, 1, ACTIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42180_), Component.m_237115_("skill.lanvalia.paladin.spectral_shield"), Component.m_237115_("screen.lanvalia.feature.paladin.spectral_shield.description"), 20, 25, true),
                    /*     5 */ new ClassFeature(FeatureType.ACTIVE, 2, ACTIVE_UNLOCK_LEVELS[2], new ItemStack(Items.f_42525_), Component.m_237115_("skill.lanvalia.paladin.divine_smite"), Component.m_237115_("screen.lanvalia.feature.paladin.divine_smite.description"), 24, 40, true),
                    /*     6 */ new ClassFeature(FeatureType.ACTIVE, 3, ACTIVE_UNLOCK_LEVELS[3], new ItemStack(Items.f_42430_), Component.m_237115_("skill.lanvalia.paladin.righteous_counterattack"), Component.m_237115_("screen.lanvalia.feature.paladin.righteous_counterattack.description"), 20, 35, true),
                    /*     8 */ new ClassFeature(FeatureType.ACTIVE, 4, ACTIVE_UNLOCK_LEVELS[4], new ItemStack(Items.f_42481_), Component.m_237115_("skill.lanvalia.paladin.hero"), Component.m_237115_("screen.lanvalia.feature.paladin.hero.description"), 25, 35, true)
            );
            // Only slot 0 is a real feature, and its 3 second cooldown is the shortest of any
            // active. Slots 1 to 4 come from placeholder: they have implemented false and share
            // one static icon stack, yet isUnlocked still reports them unlocked at levels 3, 5, 6
            // and 8.
            case ALCHEMIST -> List.of(
                    /*     1 */ new ClassFeature(FeatureType.ACTIVE, 0, ACTIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42736_), Component.m_237115_("skill.lanvalia.alchemist.concoct"), Component.m_237115_("screen.lanvalia.feature.alchemist.concoct.description"), 3, 0, true),
                    /*     3 */ placeholder(FeatureType.ACTIVE, 1, ACTIVE_UNLOCK_LEVELS[1]),
                    /*     5 */ placeholder(FeatureType.ACTIVE, 2, ACTIVE_UNLOCK_LEVELS[2]),
                    /*     6 */ placeholder(FeatureType.ACTIVE, 3, ACTIVE_UNLOCK_LEVELS[3]),
                    /*     8 */ placeholder(FeatureType.ACTIVE, 4, ACTIVE_UNLOCK_LEVELS[4])
            );
            // Any class constant without its own case gets five placeholders, so callers can
            // always index slots 0 to 4 without a bounds check.
            default -> List.of(
                    placeholder(FeatureType.ACTIVE, 0, ACTIVE_UNLOCK_LEVELS[0]),
                    placeholder(FeatureType.ACTIVE, 1, ACTIVE_UNLOCK_LEVELS[1]),
                    placeholder(FeatureType.ACTIVE, 2, ACTIVE_UNLOCK_LEVELS[2]),
                    placeholder(FeatureType.ACTIVE, 3, ACTIVE_UNLOCK_LEVELS[3]),
                    placeholder(FeatureType.ACTIVE, 4, ACTIVE_UNLOCK_LEVELS[4])
            );
        };
    }

    /**
     * Returns the three base passives in slot order, with levels from PASSIVE_UNLOCK_LEVELS.
     * Unlike actives, both the name and description keys use the screen prefix with .name and
     * .description suffixes. Cooldown and energy cost are null. A null class throws
     * NullPointerException at the switch, as in getActiveFeatures.
     */
    public static List<ClassFeature> getPassiveFeatures(PlayerClass playerClass) {
        // A class missing here still gets three entries from the default branch, so the result
        // always has length three.
        return switch (playerClass) {
            case HUNTER -> List.of(
                    /*     2 */ new ClassFeature(FeatureType.PASSIVE, 0, PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_151059_), Component.m_237115_("screen.lanvalia.feature.hunter.observant.name"), Component.m_237115_("screen.lanvalia.feature.hunter.observant.description"), null, null, true),
                    /*     4 */ new ClassFeature(FeatureType.PASSIVE, 1, PASSIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42592_), Component.m_237115_("screen.lanvalia.feature.hunter.prime_target.name"), Component.m_237115_("screen.lanvalia.feature.hunter.prime_target.description"), null, null, true),
                    /*     7 */ new ClassFeature(FeatureType.PASSIVE, 2, PASSIVE_UNLOCK_LEVELS[2], new ItemStack(Items.f_42386_), Component.m_237115_("screen.lanvalia.feature.hunter.foul_play.name"), Component.m_237115_("screen.lanvalia.feature.hunter.foul_play.description"), null, null, true)
            );
            // Druid passives have fixed text; only the druid active in slot 1 gets a level-scaled
            // description.
            case DRUID -> List.of(
                    /*     2 */ new ClassFeature(FeatureType.PASSIVE, 0, PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_41896_), Component.m_237115_("screen.lanvalia.feature.druid.thorny_bloom.name"), Component.m_237115_("screen.lanvalia.feature.druid.thorny_bloom.description"), null, null, true),
                    /*     4 */ new ClassFeature(FeatureType.PASSIVE, 1, PASSIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42206_), Component.m_237115_("screen.lanvalia.feature.druid.photovitalize.name"), Component.m_237115_("screen.lanvalia.feature.druid.photovitalize.description"), null, null, true),
                    /*     7 */ new ClassFeature(FeatureType.PASSIVE, 2, PASSIVE_UNLOCK_LEVELS[2], new ItemStack(Items.f_42496_), Component.m_237115_("screen.lanvalia.feature.druid.noxious_fumes.name"), Component.m_237115_("screen.lanvalia.feature.druid.noxious_fumes.description"), null, null, true)
            );
            case FIGHTER -> List.of(
                    /*     2 */ new ClassFeature(FeatureType.PASSIVE, 0, PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42386_), Component.m_237115_("screen.lanvalia.feature.fighter.crippling_blow.name"), Component.m_237115_("screen.lanvalia.feature.fighter.crippling_blow.description"), null, null, true),
                    /*     4 */ new ClassFeature(FeatureType.PASSIVE, 1, PASSIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42451_), Component.m_237115_("screen.lanvalia.feature.fighter.adrenaline.name"), Component.m_237115_("screen.lanvalia.feature.fighter.adrenaline.description"), null, null, true),
                    /*     7 */ new ClassFeature(FeatureType.PASSIVE, 2, PASSIVE_UNLOCK_LEVELS[2], new ItemStack(Items.f_42383_), Component.m_237115_("screen.lanvalia.feature.fighter.vengeance.name"), Component.m_237115_("screen.lanvalia.feature.fighter.vengeance.description"), null, null, true)
            );
            case ROGUE -> List.of(
                    /*     2 */ new ClassFeature(FeatureType.PASSIVE, 0, PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42383_), Component.m_237115_("screen.lanvalia.feature.rogue.cloak_and_dagger.name"), Component.m_237115_("screen.lanvalia.feature.rogue.cloak_and_dagger.description"), null, null, true),
                    /*     4 */ new ClassFeature(FeatureType.PASSIVE, 1, PASSIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42498_), Component.m_237115_("screen.lanvalia.feature.rogue.elusive_shadow.name"), Component.m_237115_("screen.lanvalia.feature.rogue.elusive_shadow.description"), null, null, true),
                    /*     7 */ new ClassFeature(FeatureType.PASSIVE, 2, PASSIVE_UNLOCK_LEVELS[2], new ItemStack(Items.f_42402_), Component.m_237115_("screen.lanvalia.feature.rogue.break_fall.name"), Component.m_237115_("screen.lanvalia.feature.rogue.break_fall.description"), null, null, true)
            );
            case MAGE -> List.of(
                    /*     2 */ new ClassFeature(FeatureType.PASSIVE, 0, PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_41999_), Component.m_237115_("screen.lanvalia.feature.mage.void.name"), Component.m_237115_("screen.lanvalia.feature.mage.void.description"), null, null, true),
                    /*     4 */ new ClassFeature(FeatureType.PASSIVE, 1, PASSIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42534_), Component.m_237115_("screen.lanvalia.feature.mage.mana_pool.name"), Component.m_237115_("screen.lanvalia.feature.mage.mana_pool.description"), null, null, true),
                    /*     7 */ new ClassFeature(FeatureType.PASSIVE, 2, PASSIVE_UNLOCK_LEVELS[2], new ItemStack(Items.f_42524_), Component.m_237115_("screen.lanvalia.feature.mage.arcane_flow.name"), Component.m_237115_("screen.lanvalia.feature.mage.arcane_flow.description"), null, null, true)
            );
            case WARLOCK -> List.of(
                    /*     2 */ new ClassFeature(FeatureType.PASSIVE, 0, PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42679_), Component.m_237115_("screen.lanvalia.feature.warlock.decay.name"), Component.m_237115_("screen.lanvalia.feature.warlock.decay.description"), null, null, true),
                    /*     4 */ new ClassFeature(FeatureType.PASSIVE, 1, PASSIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42586_), Component.m_237115_("screen.lanvalia.feature.warlock.vile_leech.name"), Component.m_237115_("screen.lanvalia.feature.warlock.vile_leech.description"), null, null, true),
                    /*     7 */ new ClassFeature(FeatureType.PASSIVE, 2, PASSIVE_UNLOCK_LEVELS[2], new ItemStack(Items.f_42613_), Component.m_237115_("screen.lanvalia.feature.warlock.fiery_reversal.name"), Component.m_237115_("screen.lanvalia.feature.warlock.fiery_reversal.description"), null, null, true)
            );
            case PALADIN -> List.of(
                    /*     2 */ new ClassFeature(FeatureType.PASSIVE, 0, PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42525_), Component.m_237115_("screen.lanvalia.feature.paladin.illumination.name"), Component.m_237115_("screen.lanvalia.feature.paladin.illumination.description"), null, null, true),
                    /*     4 */ new ClassFeature(FeatureType.PASSIVE, 1, PASSIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42436_), Component.m_237115_("screen.lanvalia.feature.paladin.holy_protection.name"), Component.m_237115_("screen.lanvalia.feature.paladin.holy_protection.description"), null, null, true),
                    /*     7 */ new ClassFeature(FeatureType.PASSIVE, 2, PASSIVE_UNLOCK_LEVELS[2], new ItemStack(Items.f_42747_), Component.m_237115_("screen.lanvalia.feature.paladin.oathbound_blessing.name"), Component.m_237115_("screen.lanvalia.feature.paladin.oathbound_blessing.description"), null, null, true)
            );
            // Only the slot 0 passive is real, and its icon reuses the paladin slot 0 item field.
            // Slots 1 and 2, at levels 4 and 7, are placeholders.
            case ALCHEMIST -> List.of(
                    /*     2 */ new ClassFeature(FeatureType.PASSIVE, 0, PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42525_), Component.m_237115_("screen.lanvalia.feature.alchemist.chemical_residue.name"), Component.m_237115_("screen.lanvalia.feature.alchemist.chemical_residue.description"), null, null, true),
                    /*     4 */ placeholder(FeatureType.PASSIVE, 1, PASSIVE_UNLOCK_LEVELS[1]),
                    /*     7 */ placeholder(FeatureType.PASSIVE, 2, PASSIVE_UNLOCK_LEVELS[2])
            );
            // Keeps the length at three for any class constant without its own case.
            default -> List.of(
                    placeholder(FeatureType.PASSIVE, 0, PASSIVE_UNLOCK_LEVELS[0]),
                    placeholder(FeatureType.PASSIVE, 1, PASSIVE_UNLOCK_LEVELS[1]),
                    placeholder(FeatureType.PASSIVE, 2, PASSIVE_UNLOCK_LEVELS[2])
            );
        };
    }

    /**
     * Returns the two subclass passives for a class and subclass id, always two entries at levels
     * 10 and 12 in slot order. The switch on a String matches exact text, so "Samurai" or "
     * samurai" fall to placeholders. An id that belongs to another class also falls to
     * placeholders; for example, MAGE with "samurai" gives two placeholders.
     */
    public static List<ClassFeature> getSubclassPassiveFeatures(PlayerClass playerClass, String subclassId) {
        // The null test must come first, because a switch on a null String throws
        // NullPointerException. isBlank also treats an id made only of whitespace as having no
        // subclass.
        if (subclassId == null || subclassId.isBlank()) {
            // No subclass chosen: two not-implemented slots that still unlock at 10 and 12 by
            // isUnlocked.
            return List.of(
                    placeholder(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0]),
                    placeholder(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1])
            );
        }

        // Each supported class has its own if block with a string switch, and each block returns.
        // A null class matches none of them and reaches the final return, as does any class
        // without a block here, such as ALCHEMIST.
        if (playerClass == PlayerClass.FIGHTER) {
            // The two ids accepted for this class. Both fill both slots with implemented entries.
            return switch (subclassId) {
                /*     10 */ case "samurai" -> List.of(
                            /*      10 */ new ClassFeature(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42517_), Component.m_237115_("screen.lanvalia.feature.fighter.discipline.name"), Component.m_237115_("screen.lanvalia.feature.fighter.discipline.description"), null, null, true),
                            /*      12 */ new ClassFeature(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42660_), Component.m_237115_("screen.lanvalia.feature.fighter.honor.name"), Component.m_237115_("screen.lanvalia.feature.fighter.honor.description"), null, null, true)
                    );
                /*     10 */ case "juggernaut" -> List.of(
                            /*      10 */ new ClassFeature(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42740_), Component.m_237115_("screen.lanvalia.feature.fighter.ironclad.name"), Component.m_237115_("screen.lanvalia.feature.fighter.ironclad.description"), null, null, true),
                            /*      12 */ new ClassFeature(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42469_), Component.m_237115_("screen.lanvalia.feature.fighter.challenge_accepted.name"), Component.m_237115_("screen.lanvalia.feature.fighter.challenge_accepted.description"), null, null, true)
                    );
                // An unknown id for a known class gives the same placeholders as a missing id, so
                // callers cannot tell the two cases apart from the result.
                default -> List.of(
                        placeholder(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0]),
                        placeholder(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1])
                );
            };
        }

        // The hunter subclass keys sit under the hunter namespace and name the feature, not the
        // subclass, so a key does not show which subclass it belongs to.
        if (playerClass == PlayerClass.HUNTER) {
            return switch (subclassId) {
                /*     10 */ case "bloodhound" -> List.of(
                            /*      10 */ new ClassFeature(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42522_), Component.m_237115_("screen.lanvalia.feature.hunter.lifelong_pursuit.name"), Component.m_237115_("screen.lanvalia.feature.hunter.lifelong_pursuit.description"), null, null, true),
                            /*      12 */ new ClassFeature(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42501_), Component.m_237115_("screen.lanvalia.feature.hunter.unrelenting.name"), Component.m_237115_("screen.lanvalia.feature.hunter.unrelenting.description"), null, null, true)
                    );
                /*     10 */ case "gloomstalker" -> List.of(
                            /*      10 */ new ClassFeature(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42498_), Component.m_237115_("screen.lanvalia.feature.hunter.mysterious.name"), Component.m_237115_("screen.lanvalia.feature.hunter.mysterious.description"), null, null, true),
                            /*      12 */ new ClassFeature(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42053_), Component.m_237115_("screen.lanvalia.feature.hunter.chill_of_doom.name"), Component.m_237115_("screen.lanvalia.feature.hunter.chill_of_doom.description"), null, null, true)
                    );
                default -> List.of(
                        placeholder(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0]),
                        placeholder(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1])
                );
            };
        }

        // The conjurer entries use keys named elementalist and mana_cycle, so keys cannot be
        // derived from the subclass id. For battlemage only slot 0 is real; slot 1, at level 12,
        // is a placeholder with implemented false.
        if (playerClass == PlayerClass.MAGE) {
            return switch (subclassId) {
                /*     10 */ case "conjurer" -> List.of(
                            /*      10 */ new ClassFeature(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42729_), Component.m_237115_("screen.lanvalia.feature.mage.elementalist.name"), Component.m_237115_("screen.lanvalia.feature.mage.elementalist.description"), null, null, true),
                            /*      12 */ new ClassFeature(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42612_), Component.m_237115_("screen.lanvalia.feature.mage.mana_cycle.name"), Component.m_237115_("screen.lanvalia.feature.mage.mana_cycle.description"), null, null, true)
                    );
                /*     10 */ case "battlemage" -> List.of(
                            /*      10 */ new ClassFeature(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_220224_), Component.m_237115_("screen.lanvalia.feature.mage.infusion.name"), Component.m_237115_("screen.lanvalia.feature.mage.infusion.description"), null, null, true),
                            /*      12 */ placeholder(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1])
                    );
                // Any other mage id, including the other classes' ids, yields two placeholders.
                default -> List.of(
                        placeholder(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0]),
                        placeholder(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1])
                );
            };
        }

        // Both paladin subclasses are fully implemented. The guardian slot 1 icon reuses the field
        // of the paladin base passive at level 7.
        if (playerClass == PlayerClass.PALADIN) {
            return switch (subclassId) {
                /*     10 */ case "guardian" -> List.of(
                            /*      10 */ new ClassFeature(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42436_), Component.m_237115_("screen.lanvalia.feature.paladin.hightened_morale.name"), Component.m_237115_("screen.lanvalia.feature.paladin.hightened_morale.description"), null, null, true),
                            /*      12 */ new ClassFeature(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42747_), Component.m_237115_("screen.lanvalia.feature.paladin.devoted.name"), Component.m_237115_("screen.lanvalia.feature.paladin.devoted.description"), null, null, true)
                    );
                /*     10 */ case "avenger" -> List.of(
                            /*      10 */ new ClassFeature(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42383_), Component.m_237115_("screen.lanvalia.feature.paladin.avenge_the_fallen.name"), Component.m_237115_("screen.lanvalia.feature.paladin.avenge_the_fallen.description"), null, null, true),
                            /*      12 */ new ClassFeature(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42793_), Component.m_237115_("screen.lanvalia.feature.paladin.targeted_retribution.name"), Component.m_237115_("screen.lanvalia.feature.paladin.targeted_retribution.description"), null, null, true)
                    );
                default -> List.of(
                        placeholder(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0]),
                        placeholder(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1])
                );
            };
        }

        // Rogue ids; the assassin slot 1 icon reuses the same item field as the hunter bloodhound
        // slot 1 icon.
        if (playerClass == PlayerClass.ROGUE) {
            return switch (subclassId) {
                /*     10 */ case "assassin" -> List.of(
                            /*      10 */ new ClassFeature(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42592_), Component.m_237115_("screen.lanvalia.feature.rogue.play_dirty.name"), Component.m_237115_("screen.lanvalia.feature.rogue.play_dirty.description"), null, null, true),
                            /*      12 */ new ClassFeature(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42501_), Component.m_237115_("screen.lanvalia.feature.rogue.alacrity.name"), Component.m_237115_("screen.lanvalia.feature.rogue.alacrity.description"), null, null, true)
                    );
                /*     10 */ case "trickster" -> List.of(
                            /*      10 */ new ClassFeature(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42402_), Component.m_237115_("screen.lanvalia.feature.rogue.blinking_blade.name"), Component.m_237115_("screen.lanvalia.feature.rogue.blinking_blade.description"), null, null, true),
                            /*      12 */ new ClassFeature(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42584_), Component.m_237115_("screen.lanvalia.feature.rogue.the_last_trick.name"), Component.m_237115_("screen.lanvalia.feature.rogue.the_last_trick.description"), null, null, true)
                    );
                default -> List.of(
                        placeholder(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0]),
                        placeholder(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1])
                );
            };
        }

        // Icons repeat across subclasses: the attritionist slot 0 uses the same item field as the
        // juggernaut and biophile slot 0 entries.
        if (playerClass == PlayerClass.WARLOCK) {
            return switch (subclassId) {
                /*     10 */ case "hexblade" -> List.of(
                            /*      10 */ new ClassFeature(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42686_), Component.m_237115_("screen.lanvalia.feature.warlock.soul_snatcher.name"), Component.m_237115_("screen.lanvalia.feature.warlock.soul_snatcher.description"), null, null, true),
                            /*      12 */ new ClassFeature(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42592_), Component.m_237115_("screen.lanvalia.feature.warlock.multi_hex.name"), Component.m_237115_("screen.lanvalia.feature.warlock.multi_hex.description"), null, null, true)
                    );
                /*     10 */ case "attritionist" -> List.of(
                            /*      10 */ new ClassFeature(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42740_), Component.m_237115_("screen.lanvalia.feature.warlock.grave_guard.name"), Component.m_237115_("screen.lanvalia.feature.warlock.grave_guard.description"), null, null, true),
                            /*      12 */ new ClassFeature(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_151087_), Component.m_237115_("screen.lanvalia.feature.warlock.pain_resonance.name"), Component.m_237115_("screen.lanvalia.feature.warlock.pain_resonance.description"), null, null, true)
                    );
                default -> List.of(
                        placeholder(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0]),
                        placeholder(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1])
                );
            };
        }

        // Druid is the last class checked. The order of these if blocks does not matter, because
        // each tests a different constant and returns.
        if (playerClass == PlayerClass.DRUID) {
            return switch (subclassId) {
                /*     10 */ case "biophile" -> List.of(
                            /*      10 */ new ClassFeature(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_42740_), Component.m_237115_("screen.lanvalia.feature.druid.grassy_aegis.name"), Component.m_237115_("screen.lanvalia.feature.druid.grassy_aegis.description"), null, null, true),
                            /*      12 */ new ClassFeature(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_42784_), Component.m_237115_("screen.lanvalia.feature.druid.honeysuckle.name"), Component.m_237115_("screen.lanvalia.feature.druid.honeysuckle.description"), null, null, true)
                    );
                /*     10 */ case "natures_tempest" -> List.of(
                            /*      10 */ new ClassFeature(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0], new ItemStack(Items.f_271209_), Component.m_237115_("screen.lanvalia.feature.druid.piercing_petals.name"), Component.m_237115_("screen.lanvalia.feature.druid.piercing_petals.description"), null, null, true),
                            /*      12 */ new ClassFeature(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1], new ItemStack(Items.f_41951_), Component.m_237115_("screen.lanvalia.feature.druid.bloom_and_doom.name"), Component.m_237115_("screen.lanvalia.feature.druid.bloom_and_doom.description"), null, null, true)
                    );
                // An unmatched druid id gives placeholders. No druid id reaches
                // getFeatureDescription's scaling, which tests only the ACTIVE type.
                default -> List.of(
                        placeholder(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0]),
                        placeholder(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1])
                );
            };
        }

        // Reached for any class without a block above, including a null class. The result is the
        // same as for a blank id.
        return List.of(
                placeholder(FeatureType.PASSIVE, 0, SUBCLASS_PASSIVE_UNLOCK_LEVELS[0]),
                placeholder(FeatureType.PASSIVE, 1, SUBCLASS_PASSIVE_UNLOCK_LEVELS[1])
        );
    }

    /**
     * Fills a slot that has no real feature. It keeps the given slot and unlock level so positions
     * and lock states line up with real entries, and it uses one shared static ItemStack for the
     * icon. It picks active or passive placeholder text keys by type, leaves cooldown and cost
     * null even for active slots, and marks the entry not implemented.
     */
    private static ClassFeature placeholder(FeatureType type, int slotIndex, int unlockLevel) {
        // The same text keys are used for every placeholder of a type, so two placeholders of the
        // same type differ only in slot index and unlock level.
        return new ClassFeature(
                type,
                slotIndex,
                unlockLevel,
                ItemStack.f_41583_,
                Component.m_237115_(type == FeatureType.ACTIVE
                        ? "screen.lanvalia.feature.active_placeholder_name"
                        : "screen.lanvalia.feature.passive_placeholder_name"),
                Component.m_237115_(type == FeatureType.ACTIVE
                        ? "screen.lanvalia.feature.active_placeholder_description"
                        : "screen.lanvalia.feature.passive_placeholder_description"),
                null,
                null,
                false
        );
    }
}
