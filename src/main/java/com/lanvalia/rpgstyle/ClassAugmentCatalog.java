/*
 * Holds a fixed, read-only table of augment choices keyed by player class and then subclass id,
 * each choice tied to one active-skill slot and an icon item. The table is built once when the
 * class loads, and every lookup goes through getOptions, which turns null or unknown keys into an
 * empty list. The other queries build on getOptions: slot lookup, validity checks, and the number
 * of augment tokens a subclass earns at a given class level. ALCHEMIST has subclasses in
 * ClassSubclassCatalog but no entry here, so its queries return empty, null, false or 0.
 */
package com.lanvalia.rpgstyle;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class ClassAugmentCatalog
{
    /**
     * Built at class initialisation, so every Items field named in the table must be available by
     * the first use of this class.
     */
    private static final Map<PlayerClass, Map<String, List<ClassAugmentOption>>> AUGMENT_OPTIONS = buildAugmentOptions();

    private ClassAugmentCatalog()
    {
    }

    /**
     * Seven classes get an entry, each with two subclasses whose lists hold slots 0 to 4 in order;
     * the subclass ids must match ClassSubclassCatalog for lookups from a chosen subclass to
     * succeed.
     */
    private static Map<PlayerClass, Map<String, List<ClassAugmentOption>>> buildAugmentOptions()
    {
        // An EnumMap is only the builder; the map that is kept is the copy returned at the end.
        final Map<PlayerClass, Map<String, List<ClassAugmentOption>>> options = new EnumMap<>(PlayerClass.class);

        // Map.of throws on a repeated key, so each subclass id may appear only once per class.
        options.put(PlayerClass.DRUID, Map.of(
            "biophile", List.of(
                augment(PlayerClass.DRUID, "biophile", 0, "burrowing_bush", Items.f_151012_),
                augment(PlayerClass.DRUID, "biophile", 1, "natures_gift", Items.f_151013_),
                augment(PlayerClass.DRUID, "biophile", 2, "stunning_stalk", Items.f_151015_),
                augment(PlayerClass.DRUID, "biophile", 3, "autumn_veil", Items.f_151018_),
                augment(PlayerClass.DRUID, "biophile", 4, "sunshower_moonshower", Items.f_42094_)
            ),
            "natures_tempest", List.of(
                augment(PlayerClass.DRUID, "natures_tempest", 0, "gashing_vines", Items.f_42029_),
                augment(PlayerClass.DRUID, "natures_tempest", 1, "vile_flower", Items.f_41951_),
                augment(PlayerClass.DRUID, "natures_tempest", 2, "punching_stems", Items.f_41911_),
                augment(PlayerClass.DRUID, "natures_tempest", 3, "twister", Items.f_42402_),
                augment(PlayerClass.DRUID, "natures_tempest", 4, "flash_flood", Items.f_42447_)
            )
        ));

        options.put(PlayerClass.FIGHTER, Map.of(
            "juggernaut", List.of(
                augment(PlayerClass.FIGHTER, "juggernaut", 0, "rampage", Items.f_42451_),
                augment(PlayerClass.FIGHTER, "juggernaut", 1, "unstoppable", Items.f_41999_),
                augment(PlayerClass.FIGHTER, "juggernaut", 2, "bulls_rush", Items.f_220219_),
                augment(PlayerClass.FIGHTER, "juggernaut", 3, "cyclone", Items.f_42402_),
                augment(PlayerClass.FIGHTER, "juggernaut", 4, "haymaker", Items.f_42146_)
            ),
            "samurai", List.of(
                augment(PlayerClass.FIGHTER, "samurai", 0, "precision", Items.f_151059_),
                augment(PlayerClass.FIGHTER, "samurai", 1, "patience", Items.f_42524_),
                augment(PlayerClass.FIGHTER, "samurai", 2, "focus_slash", Items.f_42383_),
                augment(PlayerClass.FIGHTER, "samurai", 3, "spinjutsu", Items.f_42692_),
                augment(PlayerClass.FIGHTER, "samurai", 4, "mastery", Items.f_42777_)
            )
        ));

        options.put(PlayerClass.HUNTER, Map.of(
            "bloodhound", List.of(
                augment(PlayerClass.HUNTER, "bloodhound", 0, "quick_and_painless", Items.f_42501_),
                augment(PlayerClass.HUNTER, "bloodhound", 1, "bait_and_punish", Items.f_42583_),
                augment(PlayerClass.HUNTER, "bloodhound", 2, "mutilate", Items.f_42386_),
                augment(PlayerClass.HUNTER, "bloodhound", 3, "play_with_your_food", Items.f_42655_),
                augment(PlayerClass.HUNTER, "bloodhound", 4, "retaliate", Items.f_42740_)
            ),
            "gloomstalker", List.of(
                augment(PlayerClass.HUNTER, "gloomstalker", 0, "shrouded_domain", Items.f_42498_),
                augment(PlayerClass.HUNTER, "gloomstalker", 1, "smokescreen", Items.f_42403_),
                augment(PlayerClass.HUNTER, "gloomstalker", 2, "surprise", Items.f_42584_),
                augment(PlayerClass.HUNTER, "gloomstalker", 3, "hidden_blade", Items.f_42383_),
                augment(PlayerClass.HUNTER, "gloomstalker", 4, "fog_step", Items.f_42584_)
            )
        ));

        options.put(PlayerClass.MAGE, Map.of(
            "battlemage", List.of(
                augment(PlayerClass.MAGE, "battlemage", 0, "arcane_slash", Items.f_151049_),
                augment(PlayerClass.MAGE, "battlemage", 1, "puffwink", Items.f_42731_),
                augment(PlayerClass.MAGE, "battlemage", 2, "hells_pull", Items.f_42593_),
                augment(PlayerClass.MAGE, "battlemage", 3, "zapping_strikes", Items.f_151041_),
                augment(PlayerClass.MAGE, "battlemage", 4, "star_fury", Items.f_42686_)
            ),
            "conjurer", List.of(
                augment(PlayerClass.MAGE, "conjurer", 0, "magic_missiles", Items.f_42730_),
                augment(PlayerClass.MAGE, "conjurer", 1, "projection", Items.f_42680_),
                augment(PlayerClass.MAGE, "conjurer", 2, "magma_flare", Items.f_42542_),
                augment(PlayerClass.MAGE, "conjurer", 3, "static_blast", Items.f_151041_),
                augment(PlayerClass.MAGE, "conjurer", 4, "cataclysm", Items.f_42613_)
            )
        ));

        options.put(PlayerClass.PALADIN, Map.of(
            "avenger", List.of(
                augment(PlayerClass.PALADIN, "avenger", 0, "enable_vengeance", Items.f_42593_),
                augment(PlayerClass.PALADIN, "avenger", 1, "spectral_fury", Items.f_42153_),
                augment(PlayerClass.PALADIN, "avenger", 2, "divine_wrath", Items.f_42588_),
                augment(PlayerClass.PALADIN, "avenger", 3, "enraged_cleave", Items.f_42396_),
                augment(PlayerClass.PALADIN, "avenger", 4, "sacrifice", Items.f_42592_)
            ),
            "guardian", List.of(
                augment(PlayerClass.PALADIN, "guardian", 0, "restorative_fortitude", Items.f_42586_),
                augment(PlayerClass.PALADIN, "guardian", 1, "spectral_aegis", Items.f_42354_),
                augment(PlayerClass.PALADIN, "guardian", 2, "the_light", Items.f_42054_),
                augment(PlayerClass.PALADIN, "guardian", 3, "defensive_force", Items.f_41869_),
                augment(PlayerClass.PALADIN, "guardian", 4, "protective_tackle", Items.f_42740_)
            )
        ));

        options.put(PlayerClass.ROGUE, Map.of(
            "assassin", List.of(
                augment(PlayerClass.ROGUE, "assassin", 0, "without_a_trace", Items.f_42532_),
                augment(PlayerClass.ROGUE, "assassin", 1, "coup_de_grace", Items.f_42393_),
                augment(PlayerClass.ROGUE, "assassin", 2, "omnipresent_shadow", Items.f_42545_),
                augment(PlayerClass.ROGUE, "assassin", 3, "exploit", Items.f_42451_),
                augment(PlayerClass.ROGUE, "assassin", 4, "backstab", Items.f_42383_)
            ),
            "trickster", List.of(
                augment(PlayerClass.ROGUE, "trickster", 0, "deceive", Items.f_42680_),
                augment(PlayerClass.ROGUE, "trickster", 1, "ricochet", Items.f_42412_),
                augment(PlayerClass.ROGUE, "trickster", 2, "shadow_substitution", Items.f_42584_),
                augment(PlayerClass.ROGUE, "trickster", 3, "envenomed_blade", Items.f_42592_),
                augment(PlayerClass.ROGUE, "trickster", 4, "flash_step", Items.f_42584_)
            )
        ));

        options.put(PlayerClass.WARLOCK, Map.of(
            "attritionist", List.of(
                augment(PlayerClass.WARLOCK, "attritionist", 0, "hexplague", Items.f_42591_),
                augment(PlayerClass.WARLOCK, "attritionist", 1, "dark_sickness", Items.f_42675_),
                augment(PlayerClass.WARLOCK, "attritionist", 2, "resonant_agony", Items.f_220224_),
                augment(PlayerClass.WARLOCK, "attritionist", 3, "cursed_pentagram", Items.f_42754_),
                augment(PlayerClass.WARLOCK, "attritionist", 4, "mark_of_insanity", Items.f_220194_)
            ),
            "hexblade", List.of(
                augment(PlayerClass.WARLOCK, "hexblade", 0, "cursed_edge", Items.f_42393_),
                augment(PlayerClass.WARLOCK, "hexblade", 1, "blades_feast", Items.f_42586_),
                augment(PlayerClass.WARLOCK, "hexblade", 2, "warped_strike", Items.f_41955_),
                augment(PlayerClass.WARLOCK, "hexblade", 3, "ritual_dagger", Items.f_42383_),
                augment(PlayerClass.WARLOCK, "hexblade", 4, "leeching_cuts", Items.f_42588_)
            )
        ));

        // Map.copyOf gives an unmodifiable map whose get throws NullPointerException on a null
        // key, which is why the lookups below test playerClass for null first.
        return Map.copyOf(options);
    }

    /**
     * Fills in the class and subclass once per row and stores the ItemStack from item.m_7968_() as
     * the icon.
     */
    private static ClassAugmentOption augment(final PlayerClass playerClass, final String subclassId, final int activeSkillSlot, final String id, final Item item)
    {
        return new ClassAugmentOption(playerClass, subclassId, activeSkillSlot, id, item.m_7968_());
    }

    /**
     * True when the class has any subclass table at all, false for null or for classes absent from
     * the map such as ALCHEMIST.
     */
    public static boolean hasOptions(final PlayerClass playerClass)
    {
        final Map<String, List<ClassAugmentOption>> classOptions = playerClass == null ? null : AUGMENT_OPTIONS.get(playerClass);
        return classOptions != null && !classOptions.isEmpty();
    }

    /**
     * Returns one of the stored immutable lists, or an empty list for a null class, an absent
     * class, or a null, blank or unknown subclass id; it never returns null.
     */
    public static List<ClassAugmentOption> getOptions(final PlayerClass playerClass, final String subclassId)
    {
        final Map<String, List<ClassAugmentOption>> classOptions = playerClass == null ? null : AUGMENT_OPTIONS.get(playerClass);
        // The subclassId check must come before getOrDefault, since that map also throws on a null
        // key.
        if (classOptions == null || subclassId == null || subclassId.isBlank())
        {
            return List.of();
        }

        return classOptions.getOrDefault(subclassId, List.of());
    }

    /**
     * False whenever getOptions falls back to its empty list, so it doubles as a check that the
     * class and subclass pair is known.
     */
    public static boolean hasOptions(final PlayerClass playerClass, final String subclassId)
    {
        return !getOptions(playerClass, subclassId).isEmpty();
    }

    /**
     * Scans the list in order and returns the first option whose slot equals activeSkillSlot; with
     * the tables above, slots 0 to 4 each match exactly one option.
     */
    public static ClassAugmentOption getOption(final PlayerClass playerClass, final String subclassId, final int activeSkillSlot)
    {
        for (final ClassAugmentOption option : getOptions(playerClass, subclassId))
        {
            if (option.activeSkillSlot() == activeSkillSlot)
            {
                return option;
            }
        }

        // Null covers both an unknown class or subclass and a slot outside the list, for example 5
        // or -1.
        return null;
    }

    /**
     * True only for slots that have an option in the table for that class and subclass.
     */
    public static boolean isValidAugmentSlot(final PlayerClass playerClass, final String subclassId, final int activeSkillSlot)
    {
        return getOption(playerClass, subclassId, activeSkillSlot) != null;
    }

    /**
     * Returns 0 for any pair without augments regardless of level, so ALCHEMIST never earns tokens
     * here.
     */
    public static int getTokenCount(final PlayerClass playerClass, final String subclassId, final int classLevel)
    {
        if (!hasOptions(playerClass, subclassId))
        {
            return 0;
        }

        // The thresholds are tested from the third down to the unlock level, so the first one the
        // level reaches decides the count and a level below all three returns 0.
        if (classLevel >= PlayerClassState.SUBCLASS_THIRD_AUGMENT_LEVEL)
        {
            return 3;
        }

        if (classLevel >= PlayerClassState.SUBCLASS_SECOND_AUGMENT_LEVEL)
        {
            return 2;
        }

        if (classLevel >= PlayerClassState.SUBCLASS_UNLOCK_LEVEL)
        {
            return 1;
        }

        return 0;
    }
}
