/*
 * Declares the mod's game rule and its registry entries: one item, one enchantment, two entity
 * types, the mob effects and a creative tab. When the loader constructs the mod, it hooks their
 * deferred registers to the mod event bus. Each public RegistryObject is a handle that other
 * classes call get() on, as CuriousEffect does with CURIOUS and the movement-blocking effects. A
 * handle resolves only after the register for its kind has fired on the bus. Static fields run in
 * declaration order, so every register exists before the fields that use it.
 */
package com.lanvalia.rpgstyle;

import com.lanvalia.rpgstyle.network.ModNetwork;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

@Mod(LanvaLiaMod.MOD_ID)
public final class LanvaLiaMod {
	/**
	 * Namespace passed to each deferred register and to the two entity builders, so an entry such
	 * as curious gets the id lanvalia:curious.
	 */
	public static final String MOD_ID = "lanvalia";

	/**
	 * Registers a boolean game rule named doaugmentcooldown under the player category, defaulting
	 * to true. Other code reads the rule's value through this key.
	 */
	public static final GameRules.Key<GameRules.BooleanValue> DO_AUGMENT_COOLDOWN = GameRules.m_46189_(
		"doaugmentcooldown",
		GameRules.Category.PLAYER,
		GameRules.BooleanValue.m_46250_(true)
	);

	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * Deferred registers only collect entries while the class initialises. The entries are created
	 * once the constructor attaches each register to the mod bus, so a register that is never
	 * attached produces nothing.
	 */
	private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
	private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);
	private static final DeferredRegister<Enchantment> ENCHANTMENTS = DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, MOD_ID);
	private static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MOD_ID);
	/**
	 * Uses the vanilla registry key rather than a ForgeRegistries constant, unlike the four
	 * registers above.
	 */
	private static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.f_279569_, MOD_ID);
	/**
	 * Suppliers run at registration, not here, so each register call only records a name and a
	 * factory. The tome stacks to one and has uncommon rarity.
	 */
	public static final RegistryObject<Item> CLASS_TOME = ITEMS.register(
		"class_tome",
		() -> new ClassTomeItem(new Item.Properties()
			.m_41487_(1)
			.m_41497_(Rarity.UNCOMMON))
	);
	public static final RegistryObject<Enchantment> LIGHTWEIGHT = ENCHANTMENTS.register(
		"lightweight",
		LightweightEnchantment::new
	);
	/**
	 * Builds a 0.25 by 0.25 hitbox with a client tracking range of 4 and an update interval of 1,
	 * so its position is sent every tick. The string passed to the final builder call is the
	 * type's full id.
	 */
	public static final RegistryObject<EntityType<AlchemistBottle>> ALCHEMIST_BOTTLE = ENTITY_TYPES.register(
		"alchemist_bottle",
		() -> EntityType.Builder.<AlchemistBottle>m_20704_(AlchemistBottle::new, MobCategory.MISC)
			.m_20699_(0.25f, 0.25f)
			.m_20702_(4)
			.m_20717_(1)
			.m_20712_(MOD_ID + ":alchemist_bottle")
	);
	/**
	 * CuriousEffect reads CURIOUS, DAZED, SHOCKED, ENTANGLED and STONEBOUND through get(). That
	 * works only after the constructor has attached MOB_EFFECTS.
	 */
	public static final RegistryObject<MobEffect> STONEBOUND = MOB_EFFECTS.register("stonebound", StoneboundEffect::new);
	public static final RegistryObject<MobEffect> ENTANGLED = MOB_EFFECTS.register("entangled", EntangledEffect::new);
	public static final RegistryObject<MobEffect> ENSNARED = MOB_EFFECTS.register("ensnared", EnsnaredEffect::new);
	public static final RegistryObject<MobEffect> CURIOUS = MOB_EFFECTS.register("curious", CuriousEffect::new);
	public static final RegistryObject<MobEffect> BAITED = MOB_EFFECTS.register("baited", BaitedEffect::new);
	public static final RegistryObject<MobEffect> BRUTAL_FOLLOW_UP = MOB_EFFECTS.register(
		"brutal_follow_up",
		BrutalFollowUpEffect::new
	);
	public static final RegistryObject<MobEffect> DISFIGURED = MOB_EFFECTS.register("disfigured", DisfiguredEffect::new);
	public static final RegistryObject<MobEffect> HOSTAGE = MOB_EFFECTS.register("hostage", HostageEffect::new);
	/**
	 * Uses the same builder settings as the bottle, except for a smaller 0.15 hitbox.
	 */
	public static final RegistryObject<EntityType<DiversionPebble>> DIVERSION_PEBBLE = ENTITY_TYPES.register(
		"diversion_pebble",
		() -> EntityType.Builder.<DiversionPebble>m_20704_(DiversionPebble::new, MobCategory.MISC)
			.m_20699_(0.15f, 0.15f)
			.m_20702_(4)
			.m_20717_(1)
			.m_20712_(MOD_ID + ":diversion_pebble")
	);
	public static final RegistryObject<MobEffect> CLOAK_AND_DAGGER = MOB_EFFECTS.register(
		"cloak_and_dagger",
		CloakAndDaggerEffect::new
	);
	public static final RegistryObject<MobEffect> DAZED = MOB_EFFECTS.register("dazed", DazedEffect::new);
	public static final RegistryObject<MobEffect> SHOCKED = MOB_EFFECTS.register("shocked", ShockedEffect::new);
	public static final RegistryObject<MobEffect> ADRENALINE = MOB_EFFECTS.register("adrenaline", AdrenalineEffect::new);
	public static final RegistryObject<MobEffect> BLOOM_AND_DOOM = MOB_EFFECTS.register(
		"bloom_and_doom",
		BloomAndDoomEffect::new
	);
	public static final RegistryObject<MobEffect> DOOMED = MOB_EFFECTS.register("doomed", DoomedEffect::new);
	public static final RegistryObject<MobEffect> FURY = MOB_EFFECTS.register("fury", FuryEffect::new);
	public static final RegistryObject<MobEffect> MARKED = MOB_EFFECTS.register("marked", MarkedEffect::new);
	public static final RegistryObject<MobEffect> PATIENCE = MOB_EFFECTS.register("patience", PatienceEffect::new);
	public static final RegistryObject<MobEffect> PRECISE = MOB_EFFECTS.register("precise", PreciseEffect::new);
	public static final RegistryObject<MobEffect> SURGE = MOB_EFFECTS.register("surge", SurgeEffect::new);
	public static final RegistryObject<MobEffect> SUNBALM = MOB_EFFECTS.register("sunbalm", SunbalmEffect::new);
	public static final RegistryObject<MobEffect> HIDDEN = MOB_EFFECTS.register("hidden", HiddenEffect::new);
	public static final RegistryObject<MobEffect> OPPORTUNIST = MOB_EFFECTS.register("opportunist", OpportunistEffect::new);
	public static final RegistryObject<MobEffect> QUARRY = MOB_EFFECTS.register("quarry", QuarryEffect::new);
	public static final RegistryObject<MobEffect> FLASH_STRIKE = MOB_EFFECTS.register("flash_strike", FlashStrikeEffect::new);
	public static final RegistryObject<MobEffect> BLUR = MOB_EFFECTS.register("blur", BlurEffect::new);
	public static final RegistryObject<MobEffect> EVASIVE = MOB_EFFECTS.register("evasive", EvasiveEffect::new);
	public static final RegistryObject<MobEffect> DARK_BLADE = MOB_EFFECTS.register("dark_blade", DarkBladeEffect::new);
	public static final RegistryObject<MobEffect> DARK_SERVANT = MOB_EFFECTS.register("dark_servant", DarkServantEffect::new);
	public static final RegistryObject<MobEffect> FRIGHTENED = MOB_EFFECTS.register("frightened", FrightenedEffect::new);
	public static final RegistryObject<MobEffect> FRENZY = MOB_EFFECTS.register("frenzy", FrenzyEffect::new);
	public static final RegistryObject<MobEffect> INSIGHT = MOB_EFFECTS.register("insight", InsightEffect::new);
	public static final RegistryObject<MobEffect> INSANE = MOB_EFFECTS.register("insane", InsaneEffect::new);
	public static final RegistryObject<MobEffect> LEECHING_CUTS = MOB_EFFECTS.register("leeching_cuts", LeechingCutsEffect::new);
	public static final RegistryObject<MobEffect> PREY = MOB_EFFECTS.register("prey", PreyEffect::new);
	public static final RegistryObject<MobEffect> PREDATOR = MOB_EFFECTS.register("predator", PredatorEffect::new);
	public static final RegistryObject<MobEffect> FATAL_OPENING = MOB_EFFECTS.register("fatal_opening", FatalOpeningEffect::new);
	public static final RegistryObject<MobEffect> SHROUDED = MOB_EFFECTS.register("shrouded", ShroudedEffect::new);
	public static final RegistryObject<MobEffect> SERRATED_STABS = MOB_EFFECTS.register("serrated_stabs", SerratedStabsEffect::new);
	public static final RegistryObject<MobEffect> STAR_CALLER = MOB_EFFECTS.register("star_caller", StarCallerEffect::new);
	public static final RegistryObject<MobEffect> STALKER = MOB_EFFECTS.register("stalker", StalkerEffect::new);
	public static final RegistryObject<MobEffect> TARGET = MOB_EFFECTS.register("target", TargetEffect::new);
	public static final RegistryObject<MobEffect> VULNERABLE = MOB_EFFECTS.register("vulnerable", VulnerableEffect::new);
	public static final RegistryObject<MobEffect> WOUNDED = MOB_EFFECTS.register("wounded", WoundedEffect::new);
	public static final RegistryObject<MobEffect> ZAPPING_STRIKES = MOB_EFFECTS.register("zapping_strikes", ZappingStrikesEffect::new);
	/**
	 * The title comes from the translation key itemGroup.lanvalia.rpg_style, and the tab is placed
	 * after the given vanilla tab. The icon and contents call CLASS_TOME.get() inside suppliers,
	 * so the item is read only when the tab needs it, after items exist. The tome is the only item
	 * the tab lists.
	 */
	public static final RegistryObject<CreativeModeTab> RPG_STYLE_TAB = CREATIVE_MODE_TABS.register(
		"rpg_style_tab",
		() -> CreativeModeTab.builder()
			.m_257941_(Component.m_237115_("itemGroup.lanvalia.rpg_style"))
			.withTabsBefore(CreativeModeTabs.f_256869_)
			.m_257737_(() -> new ItemStack(CLASS_TOME.get()))
			.m_257501_((parameters, output) -> output.m_246326_(CLASS_TOME.get()))
			.m_257652_()
	);

	/**
	 * The loader builds this with the loading context. The registers must be attached here, during
	 * construction, because the registry events they listen for fire on this bus afterwards.
	 */
	public LanvaLiaMod(FMLJavaModLoadingContext context) {
		IEventBus modEventBus = context.getModEventBus();
		ITEMS.register(modEventBus);
		ENTITY_TYPES.register(modEventBus);
		ENCHANTMENTS.register(modEventBus);
		MOB_EFFECTS.register(modEventBus);
		CREATIVE_MODE_TABS.register(modEventBus);
		// Network setup also starts during construction, after all five registers are attached.
		// The log line then marks that construction has finished.
		ModNetwork.register();
		LOGGER.info("Loading {}", MOD_ID);
	}
}
