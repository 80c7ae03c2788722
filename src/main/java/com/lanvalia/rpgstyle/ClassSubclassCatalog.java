/*
 * Fixed, read-only table of the two subclass choices for each of eight player classes, each with
 * its own icon stack. getOptions is the single lookup and falls back to an empty list; getOption
 * scans that list for an exact id match, and isValidSubclass and hasOptions reduce those results
 * to booleans. The subclass ids here are the keys ClassAugmentCatalog uses for its augment lists,
 * so the two tables must stay in step.
 */
package com.lanvalia.rpgstyle;

import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Items;

public final class ClassSubclassCatalog
{
    /**
     * Map.of gives an unmodifiable map and would throw at class load if a class were listed twice.
     */
    private static final Map<PlayerClass, List<ClassSubclassOption>> SUBCLASS_OPTIONS = Map.of(
        PlayerClass.ALCHEMIST, List.of(
            new ClassSubclassOption(PlayerClass.ALCHEMIST, "subclass_1", Items.f_42590_.m_7968_()),
            new ClassSubclassOption(PlayerClass.ALCHEMIST, "subclass_2", Items.f_42544_.m_7968_())
        ),
        PlayerClass.DRUID, List.of(
            new ClassSubclassOption(PlayerClass.DRUID, "biophile", Items.f_42206_.m_7968_()),
            new ClassSubclassOption(PlayerClass.DRUID, "natures_tempest", Items.f_151041_.m_7968_())
        ),
        PlayerClass.FIGHTER, List.of(
            new ClassSubclassOption(PlayerClass.FIGHTER, "juggernaut", Items.f_42481_.m_7968_()),
            new ClassSubclassOption(PlayerClass.FIGHTER, "samurai", Items.f_42430_.m_7968_())
        ),
        PlayerClass.HUNTER, List.of(
            new ClassSubclassOption(PlayerClass.HUNTER, "bloodhound", Items.f_42500_.m_7968_()),
            new ClassSubclassOption(PlayerClass.HUNTER, "gloomstalker", Items.f_42498_.m_7968_())
        ),
        PlayerClass.MAGE, List.of(
            new ClassSubclassOption(PlayerClass.MAGE, "battlemage", Items.f_42383_.m_7968_()),
            new ClassSubclassOption(PlayerClass.MAGE, "conjurer", Items.f_42584_.m_7968_())
        ),
        PlayerClass.PALADIN, List.of(
            new ClassSubclassOption(PlayerClass.PALADIN, "avenger", Items.f_42393_.m_7968_()),
            new ClassSubclassOption(PlayerClass.PALADIN, "guardian", Items.f_42740_.m_7968_())
        ),
        PlayerClass.ROGUE, List.of(
            new ClassSubclassOption(PlayerClass.ROGUE, "assassin", Items.f_42383_.m_7968_()),
            new ClassSubclassOption(PlayerClass.ROGUE, "trickster", Items.f_42648_.m_7968_())
        ),
        PlayerClass.WARLOCK, List.of(
            new ClassSubclassOption(PlayerClass.WARLOCK, "attritionist", Items.f_42679_.m_7968_()),
            new ClassSubclassOption(PlayerClass.WARLOCK, "hexblade", Items.f_42393_.m_7968_())
        )
    );

    private ClassSubclassCatalog()
    {
    }

    /**
     * Returns the stored immutable list, or an empty list for a class with no entry.
     */
    public static List<ClassSubclassOption> getOptions(final PlayerClass playerClass)
    {
        return SUBCLASS_OPTIONS.getOrDefault(playerClass, List.of());
    }

    public static boolean hasOptions(final PlayerClass playerClass)
    {
        return !getOptions(playerClass).isEmpty();
    }

    /**
     * A null or blank id returns null without scanning; otherwise the comparison is case-sensitive
     * and the first option with an equal id wins.
     */
    public static ClassSubclassOption getOption(final PlayerClass playerClass, final String subclassId)
    {
        if (subclassId == null || subclassId.isBlank())
        {
            return null;
        }

        for (final ClassSubclassOption option : getOptions(playerClass))
        {
            if (option.id().equals(subclassId))
            {
                return option;
            }
        }

        return null;
    }

    /**
     * True only when getOption finds an exact id match for that class.
     */
    public static boolean isValidSubclass(final PlayerClass playerClass, final String subclassId)
    {
        return getOption(playerClass, subclassId) != null;
    }
}
