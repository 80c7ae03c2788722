// Stand-in for Minecraft 1.20.1's Items: the vanilla items the mod names (mostly as icons). They are plain items,
// except the swords and axes, which carry their main-hand attack damage and attack speed, and the armour pieces.
package net.minecraft.world.item;

import java.util.UUID;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class Items {
    /**
     * Made with UUID.nameUUIDFromBytes from fixed text, so these ids differ from vanilla's, which
     * are literal UUID constants on Item; code that looks for a modifier by vanilla's id will not
     * find these.
     */
    private static final UUID BASE_ATTACK_DAMAGE_ID = UUID.nameUUIDFromBytes("base attack damage".getBytes());
    private static final UUID BASE_ATTACK_SPEED_ID = UUID.nameUUIDFromBytes("base attack speed".getBytes());

    /** AIR: the item of an empty stack. */
    public static final Item f_41852_ = item();

    /** IRON_SWORD */
    public static final Item f_42383_ = weapon(5.0D, -2.4D);
    /** GOLDEN_SWORD */
    public static final Item f_42430_ = weapon(3.0D, -2.4D);
    /** NETHERITE_SWORD */
    public static final Item f_42393_ = weapon(7.0D, -2.4D);
    /** IRON_AXE */
    public static final Item f_42386_ = weapon(8.0D, -3.1D);
    /** NETHERITE_AXE */
    public static final Item f_42396_ = weapon(9.0D, -3.0D);

    /** LEATHER_HELMET */
    public static final Item f_42407_ = armor(ArmorMaterials.LEATHER, ArmorItem.Type.HELMET);
    /** LEATHER_BOOTS */
    public static final Item f_42463_ = armor(ArmorMaterials.LEATHER, ArmorItem.Type.BOOTS);
    /** CHAINMAIL_HELMET */
    public static final Item f_42464_ = armor(ArmorMaterials.CHAIN, ArmorItem.Type.HELMET);
    /** CHAINMAIL_LEGGINGS */
    public static final Item f_42466_ = armor(ArmorMaterials.CHAIN, ArmorItem.Type.LEGGINGS);
    /** IRON_CHESTPLATE */
    public static final Item f_42469_ = armor(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE);
    /** IRON_LEGGINGS */
    public static final Item f_42470_ = armor(ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS);
    /** IRON_BOOTS */
    public static final Item f_42471_ = armor(ArmorMaterials.IRON, ArmorItem.Type.BOOTS);
    /** GOLDEN_CHESTPLATE */
    public static final Item f_42477_ = armor(ArmorMaterials.GOLD, ArmorItem.Type.CHESTPLATE);
    /** NETHERITE_CHESTPLATE */
    public static final Item f_42481_ = armor(ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE);

    /**
     * Each of these is a plain Item with default properties, whatever subclass or stack size the
     * vanilla item has.
     */
    public static final Item f_151012_ = item();
    public static final Item f_151013_ = item();
    public static final Item f_151014_ = item();
    public static final Item f_151015_ = item();
    public static final Item f_151016_ = item();
    public static final Item f_151018_ = item();
    public static final Item f_151041_ = item();
    public static final Item f_151049_ = item();
    public static final Item f_151059_ = item();
    public static final Item f_151087_ = item();
    public static final Item f_220192_ = item();
    public static final Item f_220194_ = item();
    public static final Item f_220219_ = item();
    public static final Item f_220224_ = item();
    public static final Item f_271209_ = item();
    public static final Item f_41869_ = item();
    public static final Item f_41896_ = item();
    public static final Item f_41911_ = item();
    public static final Item f_41951_ = item();
    public static final Item f_41955_ = item();
    public static final Item f_41978_ = item();
    public static final Item f_41999_ = item();
    public static final Item f_42029_ = item();
    public static final Item f_42053_ = item();
    public static final Item f_42054_ = item();
    public static final Item f_42094_ = item();
    public static final Item f_42109_ = item();
    public static final Item f_42146_ = item();
    public static final Item f_42153_ = item();
    public static final Item f_42180_ = item();
    public static final Item f_42206_ = item();
    public static final Item f_42354_ = item();
    public static final Item f_42402_ = item();
    public static final Item f_42403_ = item();
    public static final Item f_42411_ = item();
    public static final Item f_42412_ = item();
    public static final Item f_42436_ = item();
    public static final Item f_42447_ = item();
    public static final Item f_42451_ = item();
    public static final Item f_42484_ = item();
    public static final Item f_42496_ = item();
    public static final Item f_42498_ = item();
    public static final Item f_42500_ = item();
    public static final Item f_42501_ = item();
    public static final Item f_42517_ = item();
    public static final Item f_42522_ = item();
    public static final Item f_42524_ = item();
    public static final Item f_42525_ = item();
    public static final Item f_42532_ = item();
    public static final Item f_42534_ = item();
    public static final Item f_42538_ = item();
    public static final Item f_42542_ = item();
    public static final Item f_42543_ = item();
    public static final Item f_42544_ = item();
    public static final Item f_42545_ = item();
    public static final Item f_42574_ = item();
    public static final Item f_42583_ = item();
    public static final Item f_42584_ = item();
    public static final Item f_42585_ = item();
    public static final Item f_42586_ = item();
    public static final Item f_42588_ = item();
    public static final Item f_42590_ = item();
    public static final Item f_42591_ = item();
    public static final Item f_42592_ = item();
    public static final Item f_42593_ = item();
    public static final Item f_42612_ = item();
    public static final Item f_42613_ = item();
    public static final Item f_42648_ = item();
    public static final Item f_42655_ = item();
    public static final Item f_42660_ = item();
    public static final Item f_42675_ = item();
    public static final Item f_42679_ = item();
    public static final Item f_42680_ = item();
    public static final Item f_42686_ = item();
    public static final Item f_42692_ = item();
    public static final Item f_42729_ = item();
    public static final Item f_42730_ = item();
    public static final Item f_42731_ = item();
    public static final Item f_42736_ = item();
    public static final Item f_42740_ = item();
    public static final Item f_42747_ = item();
    public static final Item f_42754_ = item();
    public static final Item f_42777_ = item();
    public static final Item f_42784_ = item();
    public static final Item f_42793_ = item();

    private Items() {
    }

    private static Item item() {
        return new Item(new Item.Properties());
    }

    private static Item armor(ArmorMaterials material, ArmorItem.Type type) {
        return new ArmorItem(material, type, new Item.Properties());
    }

    /** A one-per-stack weapon that adds to the wielder's attack damage and attack speed from the main hand. */
    private static Item weapon(double attackDamage, double attackSpeed) {
        Multimap<Attribute, AttributeModifier> modifiers = ImmutableMultimap.of(
                Attributes.f_22281_, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, "Weapon modifier", attackDamage, AttributeModifier.Operation.ADDITION),
                Attributes.f_22283_, new AttributeModifier(BASE_ATTACK_SPEED_ID, "Weapon modifier", attackSpeed, AttributeModifier.Operation.ADDITION));
        // This is an anonymous Item, not a SwordItem or AxeItem as in vanilla, so type checks for
        // swords, axes or tiered tools fail on these weapons.
        return new Item(new Item.Properties().m_41487_(1)) {
            @Override
            public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
                return slot == EquipmentSlot.MAINHAND ? modifiers : ImmutableMultimap.of();
            }
        };
    }
}
