// Stand-in for Minecraft 1.20.1's ArmorMaterials: armour materials with the defence of each piece.
package net.minecraft.world.item;

public enum ArmorMaterials {
    // Defence of helmet, chestplate, leggings, boots.
    LEATHER(1, 3, 2, 1),
    CHAIN(2, 5, 4, 1),
    IRON(2, 6, 5, 2),
    GOLD(2, 5, 3, 1),
    DIAMOND(3, 8, 6, 3),
    NETHERITE(3, 8, 6, 3);

    private final int[] defense;

    ArmorMaterials(int helmet, int chestplate, int leggings, int boots) {
        this.defense = new int[]{helmet, chestplate, leggings, boots};
    }

    int getDefenseForType(ArmorItem.Type type) {
        return defense[type.ordinal()];
    }
}
