// Stand-in for Minecraft 1.20.1's MobType: the creature family of a living entity (undead, ...), compared by identity.
package net.minecraft.world.entity;

public final class MobType {
    /** UNDEFINED: the default for entities of no particular family. */
    public static final MobType f_21640_ = new MobType("undefined");
    /** UNDEAD */
    public static final MobType f_21641_ = new MobType("undead");

    private final String name;

    private MobType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
