/*
 * Routes Forge game events into the mod's class, ability, effect and passive systems, and applies
 * a few class passives directly here. Player and level ticks drive the per-tick systems.
 * Target-change, visibility and knockback events let those systems redirect or block mobs. The
 * attack, hurt, damage and death events form a chain in which invulnerability and dodges cancel
 * early, then damage is scaled through a fixed order of multipliers, and then kill rewards are
 * handed out. State shared between events lives in entity persistent-data tags keyed by the
 * constants below and in attribute modifiers keyed by fixed UUIDs. It also registers the
 * "lanvalia" commands.
 */
package com.lanvalia.rpgstyle;

import com.lanvalia.rpgstyle.network.FighterPreciseMissPacket;
import com.lanvalia.rpgstyle.network.ModNetwork;
import com.lanvalia.rpgstyle.network.SyncPlayerClassStatePacket;
import com.google.common.collect.Multimap;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.projectile.ThrownExperienceBottle;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Holds only static handlers on the Forge event bus, so Forge calls every subscribed method
 * itself. The private constructor keeps it from being built.
 */
@Mod.EventBusSubscriber(modid = LanvaLiaMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ModEvents {
    /**
     * Persistent-data key holding the last game tick at which a melee target ignores knockback.
     * Writers store now + 1 and the knockback handler accepts values at or above now, so one mark
     * covers the current tick and the next.
     */
    private static final String FIGHTER_NO_KNOCKBACK_TARGET_TICK_TAG = "LanvaLiaFighterNoKnockbackTargetTick";
    /**
     * Persistent-data key set on an Ironclad Juggernaut fighter hit by someone else's projectile.
     * It works like the key above: now + 1, read as greater-or-equal, removed once used.
     */
    private static final String FIGHTER_IRONCLAD_NO_KNOCKBACK_TICK_TAG = "LanvaLiaFighterIroncladNoKnockbackTick";
    /**
     * Boolean persistent-data flag put on a paladin just before they take shared damage, so their
     * own hurt event knows that damage was already redirected and does not pass it on again.
     */
    private static final String PALADIN_HOLY_PROTECTION_SHARED_DAMAGE_TAG = "LanvaLiaPaladinHolyProtectionSharedDamage";
    /**
     * Persistent-data key holding the game tick at which the Grassy Aegis invulnerability ends.
     * The window is open only while the stored tick is strictly greater than the current game
     * time.
     */
    private static final String DRUID_GRASSY_AEGIS_UNTIL_TAG = "LanvaLiaDruidGrassyAegisUntil";
    /**
     * Fixed modifier UUIDs let updatePassiveAttributes remove a class modifier by id before adding
     * it again, so a call made every tick never stacks copies.
     */
    private static final UUID FIGHTER_SLOW_UUID = UUID.fromString("6b6fa85c-32cf-4ac4-9da9-7af0c0f4c301");
    private static final UUID FIGHTER_NO_KNOCKBACK_UUID = UUID.fromString("8ec22cf8-4d12-449e-8cc2-e55f29b65e65");
    private static final UUID ROGUE_SPEED_UUID = UUID.fromString("0c9ad1cd-29b1-4407-8ced-917c4f132494");
    private static final UUID CLASS_ARMOR_UUID = UUID.fromString("7d36d7ab-cf5b-4d09-a2a0-92fe2c7a651d");
    /**
     * Durations here are in game ticks, 20 per second at normal speed, so 120 ticks is six seconds
     * of slowness and weakness.
     */
    private static final int FIGHTER_CRIPPLING_BLOW_UNLOCK_LEVEL = 2;
    private static final int FIGHTER_CRIPPLING_BLOW_DURATION_TICKS = 120;
    private static final int PALADIN_HOLY_PROTECTION_UNLOCK_LEVEL = 4;
    /**
     * Health threshold in half-hearts, shared by the holy-protection kill regeneration and the
     * damage-sharing check. At 7 health or less a player counts as low, and a helping paladin must
     * have more than 7.
     */
    private static final float PALADIN_HOLY_PROTECTION_LOW_HEALTH_THRESHOLD = 7.0F;
    private static final double PALADIN_HOLY_PROTECTION_RANGE = 3.0D;
    private static final int PALADIN_HOLY_PROTECTION_REGEN_TICKS = 80;
    private static final int ROGUE_ELUSIVE_SHADOW_UNLOCK_LEVEL = 4;
    /**
     * Search radius for hostiles around a rogue killer. It is compared squared, so 10 blocks means
     * 100.
     */
    private static final double ROGUE_ELUSIVE_SHADOW_RANGE = 10.0D;
    /**
     * At least this many other living hostiles, not counting the one just killed, must be near the
     * rogue for the speed buff.
     */
    private static final int ROGUE_ELUSIVE_SHADOW_REQUIRED_HOSTILES = 4;
    private static final int ROGUE_ELUSIVE_SHADOW_SPEED_TICKS = 120;
    /**
     * Multiplies damage from a hidden attacker. Base damage 4 becomes 7.0 before the melee
     * multiplier is applied.
     */
    private static final float ROGUE_HIDDEN_DAMAGE_MULTIPLIER = 1.75F;
    private static final int WARLOCK_VILE_LEECH_UNLOCK_LEVEL = 4;
    private static final int WARLOCK_VILE_LEECH_REGEN_TICKS = 60;
    private static final int WARLOCK_GRAVE_GUARD_UNLOCK_LEVEL = 10;
    private static final int WARLOCK_GRAVE_GUARD_RESISTANCE_TICKS = 100;
    private static final int WARLOCK_PAIN_RESONANCE_UNLOCK_LEVEL = 12;
    private static final double WARLOCK_PAIN_RESONANCE_RANGE = 5.0D;
    /**
     * Pain resonance hits each nearby mob with this factor times the damage the warlock took, so
     * taking 8 deals 10 to every mob within 5 blocks.
     */
    private static final float WARLOCK_PAIN_RESONANCE_DAMAGE_MULTIPLIER = 1.25F;
    private static final int DRUID_GRASSY_AEGIS_UNLOCK_LEVEL = 10;
    private static final int DRUID_GRASSY_AEGIS_INVULNERABLE_TICKS = 60;
    /**
     * Grassy Aegis fires only when the druid has at least this much health before the hit. A druid
     * already below 6 health is not saved.
     */
    private static final float DRUID_GRASSY_AEGIS_MIN_TRIGGER_HEALTH = 6.0F;

    private ModEvents() {
    }

    /**
     * For a newly applied Wounded effect, on the server only, any existing damage schedule is
     * cleared before a new one is built from the amplifier, so a fresh application never keeps an
     * older schedule. Ensnared movement is enforced on every add, on both sides and also for
     * refreshes. The alchemist hook runs only for server players gaining an effect they did not
     * already have.
     */
    @SubscribeEvent
    public static void onMobEffectAdded(MobEffectEvent.Added event) {
        if (!event.getEntity().m_9236_().m_5776_() && event.getOldEffectInstance() == null
                && event.getEffectInstance().m_19544_() == LanvaLiaMod.WOUNDED.get()) {
            WoundedEffect.clearDamageSchedule(event.getEntity());
            WoundedEffect.updateDamageSchedule(event.getEntity(), event.getEffectInstance().m_19564_());
        }
        if (event.getEffectInstance().m_19544_() == LanvaLiaMod.ENSNARED.get()) {
            EnsnaredEffect.enforceMovement(event.getEntity());
        }
        if (event.getEntity() instanceof ServerPlayer player && event.getOldEffectInstance() == null) {
            AlchemistAbilitySystem.onNewPotionEffect(player);
        }
    }

    /**
     * Each custom effect's cleanup runs only when its own effect expires. The null checks guard
     * events that carry no effect instance.
     */
    @SubscribeEvent
    public static void onMobEffectExpired(MobEffectEvent.Expired event) {
        if (event.getEffectInstance() != null && event.getEffectInstance().m_19544_() == LanvaLiaMod.DISFIGURED.get()) {
            DisfiguredEffect.clearState(event.getEntity());
        }
        if (event.getEffectInstance() != null && event.getEffectInstance().m_19544_() == LanvaLiaMod.CURIOUS.get()) {
            CuriousEffect.onExpired(event.getEntity());
        }
        if (event.getEffectInstance() != null && event.getEffectInstance().m_19544_() == LanvaLiaMod.WOUNDED.get()) {
            WoundedEffect.clearDamageSchedule(event.getEntity());
        }
    }

    /**
     * Runs once per player tick, at the END phase, on the server only, for real players; fake
     * players are skipped. The order matters: ability ticks and hidden/shroud state sync come
     * first, then energy and cooldowns, then armor and attribute enforcement, and syncState comes
     * last, so the packet sent to the client reflects every change made earlier in the same tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_ || !(event.player instanceof ServerPlayer player) || player instanceof FakePlayer) {
            return;
        }

        ClassAbilitySystem.tickHiddenState(player);
        ClassAbilitySystem.tickDruidPhotovitalize(player);
        ClassAbilitySystem.tickDruidHoneysuckle(player);
        ClassAbilitySystem.tickDruidPiercingPetals(player);
        ClassAbilitySystem.tickDruidLeafDance(player);
        ClassAbilitySystem.tickFighterAdrenaline(player);
        ClassAbilitySystem.tickFighterDiscipline(player);
        ClassAbilitySystem.tickFighterWhirlwindSlash(player);
        ClassAbilitySystem.tickMageVoidState(player);
        ClassAbilitySystem.tickMageWink(player);
        ClassAbilitySystem.tickMageStarCaller(player);
        ClassAbilitySystem.tickMageElementalist(player);
        ClassAbilitySystem.tickPaladinSpectralShield(player);
        ClassAbilitySystem.tickPaladinHero(player);
        ClassAbilitySystem.clearRemovedRogueSkills(player);
        ClassAbilitySystem.clearRemovedHunterState(player);
        ClassAbilitySystem.tickRogueAlacrity(player);
        HunterObservantPassiveSystem.tickPlayer(player);
        HunterPrimeTargetPassiveSystem.tickPlayer(player);
        HunterFoulPlayPassiveSystem.tickPlayer(player);
        HunterDisengageAbilitySystem.tickPlayer(player);
        HunterEvadeAbilitySystem.tickPlayer(player);
        RogueSlipAbilitySystem.tickPlayer(player);
        RogueFlashStepAbilitySystem.tickPlayer(player);
        ClassAbilitySystem.tickFighterCharge(player);
        ClassAbilitySystem.tickFighterDefensiveStance(player);
        ClassAbilitySystem.tickWarlockSiphon(player);
        ClassAbilitySystem.syncHiddenPlayerState(player);
        ShroudedEffect.syncState(player);
        PlayerClassState.tickEnergy(player);
        ClassAbilitySystem.tickCooldowns(player);
        // Armor is checked before attributes are refreshed, so the armor modifier is computed
        // after any disallowed piece has been taken off.
        enforceArmorRestrictions(player);
        updatePassiveAttributes(player);
        syncState(player);
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Level-wide class ability work runs only once per server level tick, at the END phase.
        if (event.phase != TickEvent.Phase.END || event.level.m_5776_() || !(event.level instanceof ServerLevel level)) {
            return;
        }
        ClassAbilitySystem.tickLevel(level);
    }

    /**
     * Drops each system's per-level bookkeeping when a server level unloads, so no stored entries
     * refer to a world that is gone.
     */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            AlchemistAbilitySystem.clearLevel(level);
            RogueShivAbilitySystem.clearLevel(level);
            RogueSlipAbilitySystem.clearLevel(level);
            RogueFlashStepAbilitySystem.clearLevel(level);
            HunterTripwireAbilitySystem.clearLevel(level);
            HunterSmokescreenAbilitySystem.clearLevel(level);
            HunterFogStepAbilitySystem.clearLevel(level);
            HunterChillOfDoomPassiveSystem.clearLevel(level);
        }
    }

    /**
     * When a living entity leaves a server level, it is removed from the smokescreen tracking;
     * mobs are also dropped from Chill of Doom tracking.
     */
    @SubscribeEvent
    public static void onSmokescreenEntityLeave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof LivingEntity living) {
            HunterSmokescreenAbilitySystem.clearEntity(living);
            if (living instanceof Mob mob) {
                HunterChillOfDoomPassiveSystem.forget(mob);
            }
        }
    }

    /**
     * The first four calls run on both logical sides, before the client-side return; everything
     * after runs on the server only. Mob-only steps are grouped under instanceof checks. Aggro
     * suppression and redirection run every tick here, while onLivingChangeTarget handles the
     * moment a target is picked.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        ClassAbilitySystem.clearRemovedHunterState(event.getEntity());
        EnsnaredEffect.enforceMovement(event.getEntity());
        DisfiguredEffect.enforceMovement(event.getEntity());
        AlchemistAbilitySystem.enforceStoneboundMovement(event.getEntity());
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        BaitedEffect.tickEntity(event.getEntity());
        ClassAbilitySystem.enforceEntangledMovement(event.getEntity());
        ClassAbilitySystem.enforceFighterDefensiveStanceMovement(event.getEntity());
        ClassAbilitySystem.enforceFighterWhirlwindSlashMovement(event.getEntity());
        ClassAbilitySystem.enforceFighterRiposteMovement(event.getEntity());
        if (event.getEntity() instanceof Mob mob) {
            HunterEvadeAbilitySystem.tickMob(mob);
            ClassAbilitySystem.suppressFlashFloodAggro(mob);
            ClassAbilitySystem.suppressFiendishHungerAggro(mob);
            ClassAbilitySystem.suppressFighterHonorAggro(mob);
            ClassAbilitySystem.suppressFighterPatienceAggro(mob);
            ClassAbilitySystem.suppressHiddenAggro(mob);
            ClassAbilitySystem.redirectMageProjectionAggro(mob);
            ClassAbilitySystem.suppressMageProjectionAggro(mob);
            ClassAbilitySystem.suppressMageWinkAggro(mob);
            ClassAbilitySystem.redirectWarlockTargetAggro(mob);
        }
        ClassAbilitySystem.enforceDazedState(event.getEntity());
        ClassAbilitySystem.enforceShockedState(event.getEntity());
        ClassAbilitySystem.tickFrightenedState(event.getEntity());
        ClassAbilitySystem.tickInsaneState(event.getEntity());
        if (event.getEntity() instanceof Mob mob) {
            CuriousEffect.tickMob(mob);
        }
        DisfiguredEffect.tickEntity(event.getEntity());
        if (event.getEntity() instanceof Mob mob) {
            ShroudedEffect.suppressAggro(mob);
        }
        HunterSmokescreenAbilitySystem.tickEntity(event.getEntity());
        if (event.getEntity() instanceof Mob mob) {
            HunterMysteriousPassiveSystem.tickMob(mob);
        }
        if (event.getEntity() instanceof Mob mob) {
            HunterChillOfDoomPassiveSystem.tickMob(mob);
        }
    }

    /**
     * Set to LOWEST priority so it runs after onLivingChangeTarget and other listeners, and sees
     * the final target after any suppression or decoy redirect.
     */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOWEST)
    public static void onChillOfDoomTargetChanged(LivingChangeTargetEvent event) {
        if (event.getEntity() instanceof Mob mob) {
            HunterChillOfDoomPassiveSystem.onTargetChange(mob, event.getNewTarget());
        }
    }

    /**
     * Decides, per mob, whether a new target is allowed. The checks run in a fixed order and the
     * first match wins: it either clears the target (often also stopping the mob's pathing so it
     * does not keep walking toward the old goal) or swaps in a decoy fake player. Mobs reported
     * immune by MobAggroCompat are never changed.
     */
    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || MobAggroCompat.isImmune(mob)) {
            return;
        }
        LivingEntity target = event.getNewTarget();
        if (HunterMysteriousPassiveSystem.shouldSuppressAggro(mob, target)) {
            mob.m_21573_().m_26573_();
            event.setNewTarget(null);
            return;
        }
        // In smoke a mob may only pick a target within 2.5 blocks, because 6.25 is 2.5 squared; a
        // target farther away is refused but the path is kept.
        if (target != null && HunterSmokescreenAbilitySystem.isInSmoke(mob) && mob.m_20280_(target) > 6.25D) {
            event.setNewTarget(null);
            return;
        }
        if (ShroudedEffect.isShrouded(target)) {
            mob.m_21573_().m_26573_();
            event.setNewTarget(null);
            return;
        }
        if (target != null && DisfiguredEffect.isImmobilized(mob)) {
            mob.m_21573_().m_26573_();
            event.setNewTarget(null);
            return;
        }
        if (HunterEvadeAbilitySystem.shouldSuppressAggro(mob, target)) {
            mob.m_21573_().m_26573_();
            event.setNewTarget(null);
            return;
        }
        if (target != null && CuriousEffect.isInvestigating(mob)) {
            event.setNewTarget(null);
            return;
        }
        if (target != null && ClassAbilitySystem.shouldRejectCalmNeutralPlayerDecoyTarget(mob, target)) {
            event.setNewTarget(null);
            return;
        }
        if (target != null && ClassAbilitySystem.shouldSuppressFiendishHungerAggro(mob, target)) {
            mob.m_21573_().m_26573_();
            event.setNewTarget(null);
            return;
        }
        if (target instanceof ServerPlayer player && ClassAbilitySystem.shouldSuppressFlashFloodAggro(mob, player)) {
            mob.m_21573_().m_26573_();
            event.setNewTarget(null);
            return;
        }
        // Decoys are tried in order: Deceive, then Shadow Substitution, then Mage Projection. The
        // first non-null decoy becomes the mob's target instead of the player.
        if (target instanceof ServerPlayer player) {
            FakePlayer decoy = ClassAbilitySystem.getPreferredRogueDeceiveDecoy(mob, player);
            if (decoy != null) {
                event.setNewTarget(decoy);
                return;
            }
            decoy = ClassAbilitySystem.getPreferredRogueShadowSubstitutionDecoy(mob, player);
            if (decoy != null) {
                event.setNewTarget(decoy);
                return;
            }
            decoy = ClassAbilitySystem.getPreferredMageProjectionDecoy(mob, player);
            if (decoy != null) {
                event.setNewTarget(decoy);
                return;
            }
        }
        if (target instanceof ServerPlayer player && ClassAbilitySystem.shouldSuppressFighterPatienceAggro(mob, player)) {
            mob.m_21573_().m_26573_();
            event.setNewTarget(null);
            return;
        }
        if (target instanceof ServerPlayer player && ClassAbilitySystem.shouldSuppressFighterHonorAggro(mob, player)) {
            mob.m_21573_().m_26573_();
            event.setNewTarget(null);
            return;
        }
        if (ClassAbilitySystem.shouldSuppressShockedAggro(mob)) {
            mob.m_21573_().m_26573_();
            event.setNewTarget(null);
            return;
        }
        // The remaining checks only apply when the target is a server player who is
        // patience-stealthed, has the Hidden effect, or would be blocked by Mage Wink. Any other
        // target is accepted as it stands.
        if (!(target instanceof ServerPlayer player)
                || (!ClassAbilitySystem.isPatienceStealthed(player)
                && !player.m_21023_(LanvaLiaMod.HIDDEN.get())
                && !ClassAbilitySystem.shouldSuppressMageWinkAggro(mob, player))) {
            return;
        }

        // Unlike the checks above, these branches also call the matching suppress method on the
        // mob, which applies that system's suppression to the mob as well as clearing the target.
        if (ClassAbilitySystem.shouldSuppressFighterPatienceAggro(mob, player)) {
            ClassAbilitySystem.suppressFighterPatienceAggro(mob);
            event.setNewTarget(null);
            return;
        }

        if (ClassAbilitySystem.shouldSuppressFighterHonorAggro(mob, player)) {
            ClassAbilitySystem.suppressFighterHonorAggro(mob);
            event.setNewTarget(null);
            return;
        }

        if (ClassAbilitySystem.shouldSuppressHiddenAggro(mob, player)) {
            ClassAbilitySystem.suppressHiddenAggro(mob);
            event.setNewTarget(null);
            return;
        }

        if (ClassAbilitySystem.shouldSuppressMageProjectionAggro(mob, player)) {
            ClassAbilitySystem.suppressMageProjectionAggro(mob);
            event.setNewTarget(null);
            return;
        }

        if (ClassAbilitySystem.shouldSuppressMageWinkAggro(mob, player)) {
            ClassAbilitySystem.suppressMageWinkAggro(mob);
            event.setNewTarget(null);
        }
    }

    /**
     * Each fighter stance pins the player to the ground unless the server player also has the
     * matching Juggernaut variant active. Stonebound, Entangled, Dazed, Shocked, ensnared and
     * disfigured immobilization pin any living entity.
     */
    @SubscribeEvent
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        boolean fighterStanceGrounded = event.getEntity() instanceof Player player
                && ClassAbilitySystem.isFighterDefensiveStanceActive(player)
                && !(player instanceof ServerPlayer serverPlayer
                && ClassAbilitySystem.isFighterJuggernautUnstoppableActive(serverPlayer));
        boolean fighterSpinGrounded = event.getEntity() instanceof Player player
                && ClassAbilitySystem.isFighterWhirlwindSlashActive(player)
                && !(player instanceof ServerPlayer serverPlayer
                && ClassAbilitySystem.isFighterJuggernautCycloneActive(serverPlayer));
        boolean fighterRiposteGrounded = event.getEntity() instanceof Player player
                && ClassAbilitySystem.isFighterRiposteActive(player)
                && !(player instanceof ServerPlayer serverPlayer
                && ClassAbilitySystem.isFighterJuggernautHaymakerActive(serverPlayer));
        boolean movementBound = event.getEntity().m_21023_(LanvaLiaMod.STONEBOUND.get())
                || event.getEntity().m_21023_(LanvaLiaMod.ENTANGLED.get())
                || event.getEntity().m_21023_(LanvaLiaMod.DAZED.get())
                || event.getEntity().m_21023_(LanvaLiaMod.SHOCKED.get())
                || EnsnaredEffect.isImmobilized(event.getEntity())
                || DisfiguredEffect.isImmobilized(event.getEntity())
                || fighterStanceGrounded
                || fighterSpinGrounded
                || fighterRiposteGrounded;
        if (!movementBound) {
            return;
        }
        // Cancel any upward velocity from the jump
        Vec3 motion = event.getEntity().m_20184_();
        // Only the vertical part is clamped to at most zero, so a bound entity keeps its
        // horizontal motion and can still fall, but the jump adds no lift.
        event.getEntity().m_20334_(motion.f_82479_, Math.min(0.0D, motion.f_82480_), motion.f_82481_);
    }

    /**
     * Stonebound cancels knockback outright. The three tick tags are read next; each one is
     * honoured if it is at or after the current game time, sets strength to zero, and is then
     * removed, so one mark stops one knockback. An active defensive stance zeroes strength without
     * using up a tag.
     */
    @SubscribeEvent
    public static void onLivingKnockBack(LivingKnockBackEvent event) {
        if (event.getEntity().m_21023_(LanvaLiaMod.STONEBOUND.get())) {
            event.setCanceled(true);
            return;
        }
        // This key is not one of the class constants and is read directly by its string. A missing
        // long reads as 0, which is below any positive game time, so an untagged entity is not
        // affected.
        long scriptedNoKnockbackUntil = event.getEntity().getPersistentData()
                .m_128454_("LanvaLiaNoKnockbackUntil");
        if (scriptedNoKnockbackUntil >= event.getEntity().m_9236_().m_46467_()) {
            event.setStrength(0.0F);
            event.getEntity().getPersistentData().m_128473_("LanvaLiaNoKnockbackUntil");
            return;
        }
        long noKnockbackUntil = event.getEntity().getPersistentData().m_128454_(FIGHTER_NO_KNOCKBACK_TARGET_TICK_TAG);
        if (noKnockbackUntil >= event.getEntity().m_9236_().m_46467_()) {
            event.setStrength(0.0F);
            event.getEntity().getPersistentData().m_128473_(FIGHTER_NO_KNOCKBACK_TARGET_TICK_TAG);
            return;
        }
        long ironcladNoKnockbackUntil = event.getEntity().getPersistentData().m_128454_(FIGHTER_IRONCLAD_NO_KNOCKBACK_TICK_TAG);
        if (ironcladNoKnockbackUntil >= event.getEntity().m_9236_().m_46467_()) {
            event.setStrength(0.0F);
            event.getEntity().getPersistentData().m_128473_(FIGHTER_IRONCLAD_NO_KNOCKBACK_TICK_TAG);
            return;
        }

        if (event.getEntity() instanceof Player player && ClassAbilitySystem.isFighterDefensiveStanceActive(player)) {
            event.setStrength(0.0F);
        }
    }

    /**
     * At LOWEST priority, this runs after other attack listeners, including the HIGHEST-priority
     * tripwire handler that can cancel the event. Every server-player melee swing reveals a
     * shrouded attacker and reports the target to Flash Step.
     */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOWEST)
    public static void onFlashStrikeMeleeAttack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ShroudedEffect.reveal(player);
            RogueFlashStepAbilitySystem.onMeleeAttack(player, event.getTarget());
        }
    }

    /**
     * At HIGHEST priority, the damage amount is recorded before onLivingHurt and other listeners
     * scale it, so Flash Step sees the raw hurt amount.
     */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.HIGHEST)
    public static void onFlashStrikeMeleeHurt(LivingHurtEvent event) {
        if (!event.getEntity().m_9236_().m_5776_()) {
            RogueFlashStepAbilitySystem.captureMeleeDamage(event.getEntity(), event.getSource(), event.getAmount());
        }
    }

    /**
     * Server-side gate before damage is computed. The order is: block the attacker's own melee
     * while they place a tripwire or evade, reveal shrouded attackers, then check target
     * invulnerabilities, riposte, charge and leaf dance, parry and dodge, each cancelling the
     * attack. Finally, it marks fighter no-knockback targets.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }

        // The attack is cancelled only when the player is both the source and the direct entity,
        // which is a melee hit, so projectiles they fired earlier still land.
        if (event.getSource().m_7639_() instanceof Player attacker
                && event.getSource().m_7640_() == attacker
                && (HunterTripwireAbilitySystem.isPlacing(attacker) || HunterEvadeAbilitySystem.isActive(attacker))) {
            event.setCanceled(true);
            return;
        }

        // Reveals a shrouded server player who lands a positive hit in melee or with any
        // projectile. Damage of the excluded damage type does not reveal them.
        if (event.getAmount() > 0.0F
                && event.getSource().m_7639_() instanceof ServerPlayer attacker
                && !event.getSource().m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268440_)
                && (event.getSource().m_7640_() == attacker || event.getSource().m_7640_() instanceof Projectile)) {
            ShroudedEffect.reveal(attacker);
        }

        if (RogueSlipAbilitySystem.isInvulnerable(event.getEntity())) {
            event.setCanceled(true);
            return;
        }

        if (HunterFogStepAbilitySystem.isInvulnerable(event.getEntity())) {
            event.setCanceled(true);
            return;
        }

        if (ClassAbilitySystem.handleMageProjectionDecoyAttack(event.getEntity())) {
            event.setCanceled(true);
            return;
        }

        // A player whose riposte is active cannot land a melee hit of their own.
        if (event.getSource().m_7639_() instanceof ServerPlayer attackingPlayer
                && event.getSource().m_7640_() instanceof Player
                && ClassAbilitySystem.isFighterRiposteActive(attackingPlayer)) {
            event.setCanceled(true);
            return;
        }

        if (isDruidGrassyAegisInvulnerable(event.getEntity())) {
            event.setCanceled(true);
            return;
        }

        // A riposting player takes no damage from any source. The counter only fires when the
        // source entity is living, for example not for environmental damage.
        if (event.getEntity() instanceof ServerPlayer player && ClassAbilitySystem.isFighterRiposteActive(player)) {
            if (event.getSource().m_7639_() instanceof LivingEntity attacker) {
                ClassAbilitySystem.triggerFighterRiposte(player, attacker);
            }
            event.setCanceled(true);
            return;
        }

        if (event.getEntity() instanceof ServerPlayer player
                && (ClassAbilitySystem.isFighterChargeActive(player) || ClassAbilitySystem.isDruidLeafDanceActive(player))) {
            event.setCanceled(true);
            return;
        }

        if (event.getAmount() > 0.0F
                && event.getEntity() instanceof ServerPlayer hunter
                && HunterEvadeAbilitySystem.tryParry(hunter, event.getSource())) {
            event.setCanceled(true);
            return;
        }

        if (event.getAmount() > 0.0F && InsightEffect.tryDodge(event.getEntity(), event.getSource())) {
            event.setCanceled(true);
            LivingEntity dodger = event.getEntity();
            // The dodge sound plays at the dodger's position for everyone nearby (null player), at
            // volume 0.5 and pitch 1.6.
            dodger.m_9236_().m_6263_(null, dodger.m_20185_(), dodger.m_20186_(), dodger.m_20189_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.5F, 1.6F);
            return;
        }

        // Everything below needs a melee hit, where both the source entity and the direct entity
        // are the attacking player.
        if (!(event.getSource().m_7639_() instanceof Player attackingPlayer)
                || !(event.getSource().m_7640_() instanceof Player)) {
            return;
        }

        if (!PlayerClassState.hasFighterNoKnockback(attackingPlayer)) {
            return;
        }

        // The primary target is marked even if the weapon carries no attack-damage modifier. The
        // splash marking below only happens for weapons that do.
        event.getEntity().getPersistentData().m_128356_(FIGHTER_NO_KNOCKBACK_TARGET_TICK_TAG, event.getEntity().m_9236_().m_46467_() + 1L);
        LivingEntity primaryTarget = event.getEntity();
        ItemStack stack = attackingPlayer.m_21205_();
        Multimap<Attribute, AttributeModifier> modifiers = stack.m_41638_(EquipmentSlot.MAINHAND);
        if (modifiers.get(Attributes.f_22281_).isEmpty()) {
            return;
        }

        // Also suppress knockback on entities caught next to the primary target
        long noKnockbackUntil = event.getEntity().m_9236_().m_46467_() + 1L;
        // Neighbours are found in the target's bounding box widened by 1 block sideways and 0.25
        // vertically. The attacker, the primary target, the attacker's allies and marker armor
        // stands are excluded, and only entities within 3 blocks of the attacker count (9 is 3
        // squared).
        List<LivingEntity> targets = attackingPlayer.m_9236_().m_6443_(LivingEntity.class, primaryTarget.m_20191_().m_82377_(1.0D, 0.25D, 1.0D),
                entity -> entity != attackingPlayer
                        && entity != primaryTarget
                        && !attackingPlayer.m_7307_(entity)
                        && !(entity instanceof ArmorStand armorStand && armorStand.m_31677_())
                        && attackingPlayer.m_20280_(entity) < 9.0D);
        for (LivingEntity target : targets) {
            target.getPersistentData().m_128356_(FIGHTER_NO_KNOCKBACK_TARGET_TICK_TAG, noKnockbackUntil);
        }
    }

    /**
     * At HIGHEST priority, so a hunter placing a tripwire or evading cannot start a melee attack
     * before other listeners see it.
     */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.HIGHEST)
    public static void onTripwirePlacementAttack(AttackEntityEvent event) {
        if (HunterTripwireAbilitySystem.isPlacing(event.getEntity()) || HunterEvadeAbilitySystem.isActive(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Covers every cancelable player interaction subtype. isCancelable is checked first because
     * calling setCanceled on a non-cancelable event throws.
     */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.HIGHEST)
    public static void onTripwirePlacementInteraction(PlayerInteractEvent event) {
        if (event.isCancelable() && (HunterTripwireAbilitySystem.isPlacing(event.getEntity()) || HunterEvadeAbilitySystem.isActive(event.getEntity()))) {
            event.setCanceled(true);
        }
    }

    /**
     * Stops the hunter breaking blocks during tripwire placement or evade, matching the attack and
     * interaction blocks above.
     */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.HIGHEST)
    public static void onTripwirePlacementBreak(BlockEvent.BreakEvent event) {
        if (HunterTripwireAbilitySystem.isPlacing(event.getPlayer()) || HunterEvadeAbilitySystem.isActive(event.getPlayer())) {
            event.setCanceled(true);
        }
    }

    /**
     * On the server, hitting a Mage Projection decoy is routed to its handler and the attack is
     * cancelled. Otherwise any swing at an entity tries the mage Infusion and Star Caller
     * triggers, and a riposting player's attack is cancelled after those triggers have run.
     */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }

        if (event.getTarget() instanceof LivingEntity target && ClassAbilitySystem.handleMageProjectionDecoyAttack(target)) {
            event.setCanceled(true);
            return;
        }

        Player player = event.getEntity();
        if (player instanceof ServerPlayer serverPlayer) {
            ClassAbilitySystem.tryTriggerMageInfusion(serverPlayer);
            ClassAbilitySystem.tryTriggerMageStarCaller(serverPlayer);
        }
        if (ClassAbilitySystem.isFighterRiposteActive(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * Swinging at a block counts as a swing for mage triggers and as a miss for fighter Precise. A
     * riposte blocks the break attempt.
     */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }

        if (event.getEntity() instanceof ServerPlayer player) {
            ClassAbilitySystem.tryTriggerMageInfusion(player);
            ClassAbilitySystem.tryTriggerMageStarCaller(player);
        }
        ClassAbilitySystem.clearFighterPreciseOnMiss(event.getEntity());
        if (ClassAbilitySystem.isFighterRiposteActive(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
        // On the client the miss is forwarded to the server as a packet, since this event can
        // occur client side. On the server the mage triggers run. The Precise clear and the
        // riposte cancel below run on whichever side received the event.
        if (event.getEntity().m_9236_().m_5776_()) {
            ModNetwork.sendToServer(new FighterPreciseMissPacket());
        } else if (event.getEntity() instanceof ServerPlayer player) {
            ClassAbilitySystem.tryTriggerMageInfusion(player);
            ClassAbilitySystem.tryTriggerMageStarCaller(player);
        }
        ClassAbilitySystem.clearFighterPreciseOnMiss(event.getEntity());
        if (ClassAbilitySystem.isFighterRiposteActive(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Clearing removed hunter state runs for every entity on both sides. After that only
     * server-side projectiles matter: one fired by a Dazed or Shocked living shooter is cancelled
     * and never spawns.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        ClassAbilitySystem.clearRemovedHunterState(event.getEntity());

        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof Projectile projectile)) {
            return;
        }

        if (!(projectile.m_19749_() instanceof LivingEntity shooter)) {
            return;
        }

        if (shooter.m_21023_(LanvaLiaMod.DAZED.get()) || shooter.m_21023_(LanvaLiaMod.SHOCKED.get())) {
            event.setCanceled(true);
            return;
        }

        // Any projectile fired by a server player reveals a shrouded shooter, except for the
        // listed utility throwables and the fishing hook.
        if (shooter instanceof ServerPlayer player
                && !(projectile instanceof DiversionPebble)
                && !(projectile instanceof AlchemistBottle)
                && !(projectile instanceof ThrownEnderpearl)
                && !(projectile instanceof ThrownExperienceBottle)
                && !(projectile instanceof FishingHook)) {
            ShroudedEffect.reveal(player);
        }
    }

    /**
     * Only mobs are affected, and mobs immune through MobAggroCompat are skipped. Visibility
     * modifiers multiply, so Mysterious halves a mob's detection range and Shrouded sets it to
     * zero; when both apply the result is still zero.
     */
    @SubscribeEvent
    public static void onShroudedMobVisibility(LivingEvent.LivingVisibilityEvent event) {
        if (MobAggroCompat.isImmune(event.getLookingEntity())) {
            return;
        }
        if (event.getLookingEntity() instanceof Mob && HunterMysteriousPassiveSystem.isActive(event.getEntity())) {
            event.modifyVisibility(0.5D);
        }
        if (event.getLookingEntity() instanceof Mob && ShroudedEffect.isShrouded(event.getEntity())) {
            event.modifyVisibility(0.0D);
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // The old player's persistent data is copied and merged into the new entity, so tags
        // stored there, such as the Grassy Aegis timer, carry over after death or a return from
        // the End.
        event.getEntity().getPersistentData().m_128391_(event.getOriginal().getPersistentData().m_6426_());
    }

    @SubscribeEvent
    public static void onPlayerStartTracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer player && event.getTarget() instanceof ServerPlayer tracked) {
            ClassAbilitySystem.syncHiddenPlayerStateTo(tracked, player);
            ShroudedEffect.syncTo(tracked, player);
        }
    }

    /**
     * On login, active skills are reset, class attributes are rebuilt, the client gets a full
     * state sync, and the join message is sent. Attributes are updated before the sync so the
     * packet reflects them.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ClassAbilitySystem.clearActiveSkillState(player);
            updatePassiveAttributes(player);
            syncState(player);
            sendJoinMessage(player);
        }
    }

    /**
     * Builds one chat message from translation keys: a bold gold title, a menu hint, a bold aqua
     * keybind header, five white active-skill lines, and a gold label followed by a gray note.
     * Single and double newlines separate these groups.
     */
    private static void sendJoinMessage(ServerPlayer player) {
        player.m_213846_(Component.m_237119_()
                .m_7220_(Component.m_237115_("message.lanvalia.join.title")
                        .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD))
                .m_130946_("\n")
                .m_7220_(Component.m_237115_("message.lanvalia.join.menu_hint").m_130940_(ChatFormatting.YELLOW))
                .m_130946_("\n\n")
                .m_7220_(Component.m_237115_("message.lanvalia.join.keybinds")
                        .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .m_130946_("\n")
                .m_7220_(Component.m_237115_("message.lanvalia.join.active_1").m_130940_(ChatFormatting.WHITE))
                .m_130946_("\n")
                .m_7220_(Component.m_237115_("message.lanvalia.join.active_2").m_130940_(ChatFormatting.WHITE))
                .m_130946_("\n")
                .m_7220_(Component.m_237115_("message.lanvalia.join.active_3").m_130940_(ChatFormatting.WHITE))
                .m_130946_("\n")
                .m_7220_(Component.m_237115_("message.lanvalia.join.active_4").m_130940_(ChatFormatting.WHITE))
                .m_130946_("\n")
                .m_7220_(Component.m_237115_("message.lanvalia.join.active_5").m_130940_(ChatFormatting.WHITE))
                .m_130946_("\n\n")
                .m_7220_(Component.m_237115_("message.lanvalia.join.note_label")
                        .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD))
                .m_130946_(" ")
                .m_7220_(Component.m_237115_("message.lanvalia.join.note").m_130940_(ChatFormatting.GRAY)));
    }

    /**
     * A respawned player starts with active skills cleared, and attributes are re-added to the new
     * entity before the state sync.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ClassAbilitySystem.clearActiveSkillState(player);
            updatePassiveAttributes(player);
            syncState(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ClassAbilitySystem.clearActiveSkillState(player);
        }
    }

    /**
     * Hunter tripwire, diversion, disengage and evade state is dropped per player on a dimension
     * change, then attributes and the client state are refreshed.
     */
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            HunterTripwireAbilitySystem.clearPlayer(player);
            HunterDiversionAbilitySystem.clearPlayer(player);
            HunterDisengageAbilitySystem.clearPlayer(player);
            HunterEvadeAbilitySystem.clearPlayer(player);
            updatePassiveAttributes(player);
            syncState(player);
        }
    }

    /**
     * Runs kill bookkeeping in a fixed order. The residue trigger fires on both sides; hunter
     * passives and the Hostage and Baited effects run on the server. It also rewards a trapper
     * whose tripwire got the kill, resets a dying player, runs warlock death hooks, feeds nearby
     * druids on hostile deaths, and finally runs the killer's rewards.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        AlchemistAbilitySystem.triggerChemicalResidue(event.getEntity());
        if (!event.getEntity().m_9236_().m_5776_()) {
            HunterPrimeTargetPassiveSystem.onDeath(event.getEntity(), event.getSource());
            HunterFoulPlayPassiveSystem.onDeath(event.getEntity(), event.getSource());
            HunterUnrelentingPassiveSystem.onDeath(event.getEntity(), event.getSource());
            HostageEffect.onDeath(event.getEntity(), event.getSource());
            BaitedEffect.onDeath(event.getEntity(), event.getSource());
        }
        // This branch is only for kills where the direct killer is not a server player; the
        // trapper comes from the entity's stored attacker credit. Kills made by a server player
        // are rewarded in the killer block below instead.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer)
                && event.getEntity().m_21232_() instanceof ServerPlayer trapper
                && HunterTripwireAbilitySystem.tryRewardEnsnaredKill(trapper, event.getEntity())) {
            syncState(trapper);
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            ClassAbilitySystem.clearActiveSkillState(player);
            ClassAbilitySystem.triggerPaladinAvengeTheFallen(player);
            syncState(player);
        }
        ClassAbilitySystem.handleWarlockDarkRitualDeath(event.getEntity(), event.getSource().m_7639_());
        ClassAbilitySystem.triggerWarlockHexplagueDeath(event.getEntity());
        // Every living server player within 8 blocks (64 squared) of a dying hostile mob gets the
        // Bloom and Doom trigger and a sync, whatever their class.
        if (!event.getEntity().m_9236_().m_5776_() && event.getEntity() instanceof Mob mob && mob instanceof Enemy) {
            double rangeSqr = 8.0D * 8.0D;
            List<ServerPlayer> nearbyPlayers = mob.m_9236_().m_6443_(ServerPlayer.class, mob.m_20191_().m_82400_(8.0D),
                    player -> player.m_6084_() && player.m_20280_(mob) <= rangeSqr);
            for (ServerPlayer nearbyPlayer : nearbyPlayers) {
                ClassAbilitySystem.triggerDruidBloomAndDoomNearbyHostileDeath(nearbyPlayer);
                syncState(nearbyPlayer);
            }
        }
        if (event.getSource().m_7639_() instanceof ServerPlayer killer) {
            boolean rewardedEnsnaredKill = HunterTripwireAbilitySystem.tryRewardEnsnaredKill(killer, event.getEntity());
            boolean refundedFlashStrike = RogueFlashStepAbilitySystem.refundKill(killer, event.getEntity(), event.getSource());
            boolean resetShivCooldown = RogueShivAbilitySystem.tryResetCoupDeGraceCooldown(killer, event.getEntity(), event.getSource());
            RogueShivAbilitySystem.triggerOpportunist(killer, event.getEntity());
            ClassAbilitySystem.tryTriggerFighterRampageKill(killer);
            boolean triggeredMageConjurerKillPassive = ClassAbilitySystem.tryTriggerMageConjurerKillPassives(killer, event.getEntity());
            ClassAbilitySystem.triggerPaladinIllumination(killer, event.getEntity());
            ClassAbilitySystem.triggerPaladinOathboundBlessing(killer, event.getEntity());
            ClassAbilitySystem.tryRefreshPaladinRestorativeFortitude(killer, event.getEntity());
            ClassAbilitySystem.triggerPaladinHightenedMorale(killer, event.getEntity());
            ClassAbilitySystem.triggerRogueWithoutATraceKill(killer, event.getEntity());
            ClassAbilitySystem.triggerRogueOmnipresentShadowKill(killer, event.getEntity());
            ClassAbilitySystem.triggerRogueCloakAndDagger(killer);
            RogueRendAbilitySystem.tryTriggerExploitKill(killer, event.getEntity(), event.getSource());
            // A kill counts as melee only when the killer is also the direct entity; a kill by
            // arrow or another projectile is not melee.
            boolean meleeKill = event.getSource().m_7640_() == killer;
            ClassAbilitySystem.triggerRogueBlinkingBladeKill(killer, meleeKill);
            ClassAbilitySystem.tryTriggerWarlockSoulSnatcher(killer, event.getEntity(), meleeKill);
            // Attritionist warlocks of level 10 or higher get 100 ticks of level-one Resistance
            // for a melee kill on a victim that has Wither.
            if (meleeKill
                    && PlayerClassState.getSelectedClass(killer) == PlayerClass.WARLOCK
                    && "attritionist".equals(PlayerClassState.getSelectedSubclassId(killer))
                    && PlayerClassState.getClassLevel(killer) >= WARLOCK_GRAVE_GUARD_UNLOCK_LEVEL
                    && event.getEntity().m_21023_(net.minecraft.world.effect.MobEffects.f_19615_)) {
                killer.m_7292_(new MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19606_, WARLOCK_GRAVE_GUARD_RESISTANCE_TICKS, 0, false, true, true));
            }
            // A paladin of level 4 or higher at 7 health or less gains Regeneration II for 80
            // ticks on killing a victim of the checked mob type.
            if (PlayerClassState.getSelectedClass(killer) == PlayerClass.PALADIN
                    && PlayerClassState.getClassLevel(killer) >= PALADIN_HOLY_PROTECTION_UNLOCK_LEVEL
                    && killer.m_21223_() <= PALADIN_HOLY_PROTECTION_LOW_HEALTH_THRESHOLD
                    && event.getEntity().m_6336_() == net.minecraft.world.entity.MobType.f_21641_) {
                killer.m_7292_(new MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19605_, PALADIN_HOLY_PROTECTION_REGEN_TICKS, 1, false, true, true));
            }
            if (PlayerClassState.getSelectedClass(killer) == PlayerClass.ROGUE
                    && PlayerClassState.getClassLevel(killer) >= ROGUE_ELUSIVE_SHADOW_UNLOCK_LEVEL) {
                double hostileRangeSqr = ROGUE_ELUSIVE_SHADOW_RANGE * ROGUE_ELUSIVE_SHADOW_RANGE;
                // Counts other living hostile mobs within 10 blocks of the rogue. With four or
                // more, the rogue gets Speed II for 120 ticks; with three, nothing happens.
                long nearbyHostiles = killer.m_9236_().m_6443_(Mob.class, killer.m_20191_().m_82400_(ROGUE_ELUSIVE_SHADOW_RANGE),
                        hostile -> hostile != event.getEntity()
                                && hostile.m_6084_()
                                && hostile instanceof Enemy
                                && hostile.m_20280_(killer) <= hostileRangeSqr).size();
                if (nearbyHostiles >= ROGUE_ELUSIVE_SHADOW_REQUIRED_HOSTILES) {
                    killer.m_7292_(new MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19596_, ROGUE_ELUSIVE_SHADOW_SPEED_TICKS, 1, false, true, true));
                }
            }
            if (PlayerClassState.getSelectedClass(killer) == PlayerClass.WARLOCK
                    && PlayerClassState.getClassLevel(killer) >= WARLOCK_VILE_LEECH_UNLOCK_LEVEL
                    && event.getEntity() instanceof Mob mob
                    && mob instanceof Enemy
                    && mob.m_21023_(net.minecraft.world.effect.MobEffects.f_19615_)) {
                killer.m_7292_(new MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19605_, WARLOCK_VILE_LEECH_REGEN_TICKS, ClassAbilitySystem.getWarlockVileLeechRegenerationAmplifier(killer), false, true, true));
            }
            // Sync is sent only when a reward that changes synced state fired, so ordinary kills
            // avoid an extra packet.
            if (triggeredMageConjurerKillPassive || resetShivCooldown || refundedFlashStrike || rewardedEnsnaredKill) {
                syncState(killer);
            }
        }
        // Any warlock kill restores 20 energy, outside the branch above, so the warlock may be
        // synced twice in the same death.
        if (event.getSource().m_7639_() instanceof ServerPlayer killer
                && PlayerClassState.getSelectedClass(killer) == PlayerClass.WARLOCK) {
            PlayerClassState.restoreEnergy(killer, 20);
            syncState(killer);
        }
    }

    /**
     * Runs in stages. It cancels for invulnerability windows, decoys, charge, leaf dance and
     * shocked attackers. Then it splits damage with a nearby paladin, applies defender-side
     * multipliers, then attacker-side ones including melee and ranged class multipliers, then
     * checks Grassy Aegis, and writes the result back. Each later stage works on updatedDamage, so
     * the order of the multiplier calls changes the final number.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (RogueSlipAbilitySystem.isInvulnerable(event.getEntity())) {
            event.setCanceled(true);
            return;
        }

        if (HunterFogStepAbilitySystem.isInvulnerable(event.getEntity())) {
            event.setCanceled(true);
            return;
        }

        if (!event.getEntity().m_9236_().m_5776_() && ClassAbilitySystem.handleMageProjectionDecoyHurt(event.getEntity())) {
            event.setCanceled(true);
            return;
        }

        if (isDruidGrassyAegisInvulnerable(event.getEntity())) {
            event.setCanceled(true);
            return;
        }

        if (event.getEntity() instanceof ServerPlayer player
                && (ClassAbilitySystem.isFighterChargeActive(player) || ClassAbilitySystem.isDruidLeafDanceActive(player))) {
            event.setCanceled(true);
            return;
        }

        // A Shocked living attacker deals no damage through this event at all.
        if (event.getSource().m_7639_() instanceof LivingEntity attacker
                && attacker.m_21023_(LanvaLiaMod.SHOCKED.get())) {
            event.setCanceled(true);
            return;
        }

        // Marks the Ironclad fighter so the knockback from this projectile is ignored, unless the
        // player fired the projectile themselves.
        if (event.getEntity() instanceof ServerPlayer player
                && ClassAbilitySystem.isFighterJuggernautIroncladActive(player)
                && event.getSource().m_7640_() instanceof Projectile projectile
                && projectile.m_19749_() != player) {
            event.getEntity().getPersistentData().m_128356_(FIGHTER_IRONCLAD_NO_KNOCKBACK_TICK_TAG, event.getEntity().m_9236_().m_46467_() + 1L);
        }

        // The tag marks damage redirected by a paladin so it is not shared a second time
        if (event.getEntity().getPersistentData().m_128471_(PALADIN_HOLY_PROTECTION_SHARED_DAMAGE_TAG)) {
            event.getEntity().getPersistentData().m_128473_(PALADIN_HOLY_PROTECTION_SHARED_DAMAGE_TAG);
        } else if (!event.getEntity().m_9236_().m_5776_() && event.getEntity() instanceof ServerPlayer player
                && player.m_21223_() <= PALADIN_HOLY_PROTECTION_LOW_HEALTH_THRESHOLD) {
            // Picks the nearest eligible paladin within 3 blocks, measured squared. An eligible
            // paladin is another server player of the Paladin class at level 4 or higher whose
            // health is above 7. If there is none, the player takes the full hit.
            ServerPlayer paladin = player.m_9236_().m_6443_(ServerPlayer.class,
                            player.m_20191_().m_82400_(PALADIN_HOLY_PROTECTION_RANGE),
                            candidate -> candidate != player
                                    && PlayerClassState.getSelectedClass(candidate) == PlayerClass.PALADIN
                                    && PlayerClassState.getClassLevel(candidate) >= PALADIN_HOLY_PROTECTION_UNLOCK_LEVEL
                                    && candidate.m_21223_() > PALADIN_HOLY_PROTECTION_LOW_HEALTH_THRESHOLD
                                    && candidate.m_20280_(player) <= (PALADIN_HOLY_PROTECTION_RANGE * PALADIN_HOLY_PROTECTION_RANGE))
                    .stream()
                    .min(java.util.Comparator.comparingDouble(candidate -> candidate.m_20280_(player)))
                    .orElse(null);
            if (paladin != null && event.getAmount() > 0.0F) {
                // Half the damage is redirected. A 10-damage hit on a low-health ally deals 5 to
                // the paladin through the same damage source and leaves 5 for the ally, but only
                // if the paladin's hurt call succeeds. If it fails, the flag is cleared and the
                // ally takes the full 10.
                float sharedDamage = event.getAmount() * 0.5F;
                paladin.getPersistentData().m_128379_(PALADIN_HOLY_PROTECTION_SHARED_DAMAGE_TAG, true);
                if (paladin.m_6469_(event.getSource(), sharedDamage)) {
                    event.setAmount(event.getAmount() - sharedDamage);
                } else {
                    paladin.getPersistentData().m_128473_(PALADIN_HOLY_PROTECTION_SHARED_DAMAGE_TAG);
                }
            }
        }

        // Defender-side multipliers are applied in a chain (Vulnerable, Marked, Quarry, Prime
        // Target) before the attacker's bonuses, so each one scales the result of the one before.
        float updatedDamage = ClassAbilitySystem.applyVulnerableDamageMultiplier(event.getEntity(), event.getAmount());
        updatedDamage = ClassAbilitySystem.applyMarkedDamageMultiplier(event.getEntity(), updatedDamage);
        updatedDamage = QuarryEffect.amplifyDamage(event.getEntity(), updatedDamage);
        if (!event.getEntity().m_9236_().m_5776_()) {
            updatedDamage = HunterPrimeTargetPassiveSystem.amplifyDamage(event.getEntity(), event.getSource(), updatedDamage);
        }
        // Player defenders can then lower or absorb damage through Break Fall, Mage Void and
        // Defensive Stance. Vengeance records the already-reduced amount.
        if (event.getEntity() instanceof ServerPlayer player) {
            updatedDamage = ClassAbilitySystem.applyRogueBreakFallDamage(player, event.getSource(), updatedDamage);
            updatedDamage = ClassAbilitySystem.tryApplyMageVoid(player, updatedDamage);
            updatedDamage = ClassAbilitySystem.applyFighterDefensiveStance(player, updatedDamage);
            ClassAbilitySystem.trackFighterVengeanceDamage(player, updatedDamage);
        }
        if (event.getEntity() instanceof ServerPlayer player && player.m_21023_(LanvaLiaMod.HIDDEN.get())) {
            ClassAbilitySystem.revealHidden(player);
        }
        if (event.getSource().m_7639_() instanceof Player attackingPlayer) {
            if (attackingPlayer instanceof ServerPlayer serverPlayer) {
                updatedDamage = ClassAbilitySystem.applyRogueCloakAndDaggerDamage(serverPlayer, updatedDamage);
                updatedDamage = ClassAbilitySystem.applyPaladinTargetedRetributionDamage(serverPlayer, event.getEntity(), updatedDamage);
                ClassAbilitySystem.tryApplyWarlockDecay(serverPlayer, event.getEntity(), event.getSource());
                ClassAbilitySystem.tryTriggerRoguePlayDirty(serverPlayer, event.getEntity());
                ClassAbilitySystem.markRogueOmnipresentShadowAttack(serverPlayer, event.getEntity());
            }
            // A hidden attacker's hit is recorded for Without a Trace, multiplied by 1.75, uses up
            // Cloak and Dagger and then reveals the attacker. Deceive runs after the reveal.
            if (attackingPlayer instanceof ServerPlayer hiddenAttacker && hiddenAttacker.m_21023_(LanvaLiaMod.HIDDEN.get())) {
                ClassAbilitySystem.markRogueWithoutATraceAttack(hiddenAttacker, event.getEntity());
                updatedDamage *= ROGUE_HIDDEN_DAMAGE_MULTIPLIER;
                ClassAbilitySystem.consumeRogueCloakAndDagger(hiddenAttacker);
                ClassAbilitySystem.revealHidden(hiddenAttacker);
                ClassAbilitySystem.handleRogueDeceiveHiddenAttack(hiddenAttacker, event.getEntity());
            }
            boolean meleeHit = event.getSource().m_7639_() instanceof Player
                    && event.getSource().m_7640_() instanceof Player;
            if (meleeHit) {
                // The melee multiplier comes after the hidden bonus. For example, 4 becomes 7.0
                // when hidden, and with a 1.2 melee multiplier it becomes 8.4 before Vengeance and
                // Leeching Cuts.
                updatedDamage *= (float) PlayerClassState.getMeleeDamageMultiplier(attackingPlayer);
                if (attackingPlayer instanceof ServerPlayer serverPlayer) {
                    updatedDamage = ClassAbilitySystem.applyFighterVengeanceDamage(serverPlayer, updatedDamage);
                    updatedDamage = ClassAbilitySystem.applyWarlockLeechingCutsDamage(serverPlayer, updatedDamage);
                }
                if (!event.getEntity().m_9236_().m_5776_() && PlayerClassState.hasFighterNoKnockback(attackingPlayer)) {
                    event.getEntity().getPersistentData().m_128356_(FIGHTER_NO_KNOCKBACK_TARGET_TICK_TAG, event.getEntity().m_9236_().m_46467_() + 1L);
                }
                // Crippling Blow needs a fighter of level 2 or higher at 20 health or more who
                // lands a hit that passes isFighterCriticalHit. The target then gets level-two
                // Slowness and Weakness for 120 ticks.
                if (attackingPlayer instanceof ServerPlayer serverPlayer
                        && PlayerClassState.getSelectedClass(serverPlayer) == PlayerClass.FIGHTER
                        && PlayerClassState.getClassLevel(serverPlayer) >= FIGHTER_CRIPPLING_BLOW_UNLOCK_LEVEL
                        && serverPlayer.m_21223_() >= 20.0F
                        && isFighterCriticalHit(serverPlayer)) {
                    event.getEntity().m_7292_(new MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, FIGHTER_CRIPPLING_BLOW_DURATION_TICKS, 1, false, true, true));
                    event.getEntity().m_7292_(new MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19613_, FIGHTER_CRIPPLING_BLOW_DURATION_TICKS, 0, false, true, true));
                }
                if (attackingPlayer instanceof ServerPlayer serverPlayer) {
                    ClassAbilitySystem.tryTriggerMageZappingStrikes(serverPlayer, event.getEntity());
                }
                // A hit is treated as lethal when the target has positive health no greater than
                // the damage so far. Thorny Bloom and Honor fire on that estimate, before later
                // multipliers or other listeners change the amount.
                if (!event.getEntity().m_9236_().m_5776_()
                        && attackingPlayer instanceof ServerPlayer serverPlayer
                        && event.getEntity().m_21223_() > 0.0F
                        && event.getEntity().m_21223_() <= updatedDamage) {
                    ClassAbilitySystem.triggerThornyBloom(serverPlayer, event.getEntity(), updatedDamage);
                    ClassAbilitySystem.tryTriggerFighterHonor(serverPlayer);
                }
                if (attackingPlayer instanceof ServerPlayer serverPlayer) {
                    ClassAbilitySystem.tryTriggerFighterChallengeAccepted(serverPlayer, event.getEntity());
                }
                if (attackingPlayer instanceof ServerPlayer serverPlayer) {
                    // Vengeance is reset after every melee hit, once its bonus has been applied
                    // above, so stored damage is spent only once.
                    ClassAbilitySystem.resetFighterVengeance(serverPlayer);
                }
            }
            // The ranged multiplier uses the arrow's owner, and only if it is a player. The melee
            // check above fails for arrows because the direct entity is the arrow.
            if (event.getSource().m_7640_() instanceof AbstractArrow arrow
                    && arrow.m_19749_() instanceof Player rangedPlayer) {
                updatedDamage *= (float) PlayerClassState.getRangedDamageMultiplier(rangedPlayer);
            }
            // Fiery Reversal can change the amount for any attack by a server player. The Piercing
            // Petals lethal check then uses the final attacker-side amount.
            if (attackingPlayer instanceof ServerPlayer serverPlayer) {
                updatedDamage = ClassAbilitySystem.applyWarlockFieryReversalAttack(serverPlayer, event.getEntity(), updatedDamage);
                if (!event.getEntity().m_9236_().m_5776_()
                        && event.getEntity().m_21223_() > 0.0F
                        && event.getEntity().m_21223_() <= updatedDamage) {
                    ClassAbilitySystem.tryTriggerDruidPiercingPetals(serverPlayer, event.getEntity());
                }
            }
        }

        // Any positive damage counts as Discipline activity for both the player taking it and a
        // server-player attacker.
        if (updatedDamage > 0.0F) {
            if (event.getEntity() instanceof ServerPlayer player) {
                ClassAbilitySystem.markFighterDisciplineActivity(player);
            }
            if (event.getSource().m_7639_() instanceof ServerPlayer player) {
                ClassAbilitySystem.markFighterDisciplineActivity(player);
            }
        }
        if (!event.getEntity().m_9236_().m_5776_() && event.getEntity() instanceof ServerPlayer player) {
            ClassAbilitySystem.triggerDruidNoxiousFumes(player, updatedDamage);
            // Grassy Aegis turns a hit that would kill into survival. For example, a biophile
            // druid at 8 health taking 10 is set to 1 health, becomes invulnerable for 60 ticks,
            // and the hurt event is cancelled, so the return skips the write-back and the post-hit
            // hooks below.
            if (shouldTriggerDruidGrassyAegis(player, updatedDamage)) {
                player.m_21153_(1.0F);
                player.getPersistentData().m_128356_(DRUID_GRASSY_AEGIS_UNTIL_TAG,
                        player.m_9236_().m_46467_() + DRUID_GRASSY_AEGIS_INVULNERABLE_TICKS);
                event.setCanceled(true);
                return;
            }
        }
        if (updatedDamage > 0.0F
                && !event.getEntity().m_9236_().m_5776_()
                && event.getSource().m_7639_() instanceof ServerPlayer attackingPlayer) {
            ClassAbilitySystem.applyMageElementalistAttackEffects(attackingPlayer, event.getEntity());
        }
        // Up to here only the local value has changed. This line is where the scaled damage
        // reaches the event and the game's later damage steps.
        event.setAmount(updatedDamage);
        if (!event.getEntity().m_9236_().m_5776_()) {
            // Doomed propagation receives the final amount. Cursed Edge and Warped Strike fire
            // only for hits where the attacker is also the direct entity.
            ClassAbilitySystem.propagateDoomedDamage(event.getEntity(), event.getSource(), updatedDamage);
            if (event.getSource().m_7639_() instanceof ServerPlayer attacker
                    && event.getSource().m_7640_() == attacker) {
                ClassAbilitySystem.tryTriggerWarlockCursedEdge(attacker, event.getEntity());
                ClassAbilitySystem.tryTriggerWarlockWarpedStrike(attacker, event.getEntity());
            }
        }
    }

    /**
     * Runs after armor and other reductions. Slip and Fog Step cancel here too, in case damage got
     * past the hurt stage. Everything else runs on the server for positive amounts only.
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (RogueSlipAbilitySystem.isInvulnerable(event.getEntity())) {
            event.setCanceled(true);
            return;
        }

        if (HunterFogStepAbilitySystem.isInvulnerable(event.getEntity())) {
            event.setCanceled(true);
            return;
        }

        if (event.getAmount() <= 0.0F || event.getEntity().m_9236_().m_5776_()) {
            return;
        }

        // Blade's Feast and Leeching Cuts heal from the post-reduction amount, and only for the
        // damage type checked here.
        if (event.getSource().m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268464_)
                && event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            ClassAbilitySystem.tryHealWarlockBladesFeast(attacker, event.getEntity(), event.getAmount());
            ClassAbilitySystem.tryHealWarlockLeechingCuts(attacker, event.getEntity(), event.getAmount());
        }

        if (event.getEntity() instanceof ServerPlayer player) {
            ClassAbilitySystem.triggerPaladinTargetedRetribution(player, event.getSource());
            ClassAbilitySystem.triggerPaladinDevoted(player, event.getAmount());
            ClassAbilitySystem.triggerWarlockFieryReversal(player);
            if (event.getSource().m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268671_)
                    && PlayerClassState.getSelectedClass(player) == PlayerClass.WARLOCK
                    && "attritionist".equals(PlayerClassState.getSelectedSubclassId(player))
                    && PlayerClassState.getClassLevel(player) >= WARLOCK_PAIN_RESONANCE_UNLOCK_LEVEL) {
                // Attritionist warlocks of level 12 or higher taking the checked damage type hit
                // every living mob within 5 blocks (25 squared) with 1.25 times that damage. The
                // mob filter does not exclude allies or passive mobs.
                double rangeSqr = WARLOCK_PAIN_RESONANCE_RANGE * WARLOCK_PAIN_RESONANCE_RANGE;
                float resonantDamage = event.getAmount() * WARLOCK_PAIN_RESONANCE_DAMAGE_MULTIPLIER;
                for (Mob nearbyMob : player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(WARLOCK_PAIN_RESONANCE_RANGE),
                        mob -> mob.m_6084_() && mob.m_20280_(player) <= rangeSqr)) {
                    nearbyMob.m_6469_(player.m_269291_().m_269104_(player, player), resonantDamage);
                }
            }
        }

        // Marked is removed by the first positive damage it sees on the server, so its multiplier
        // in onLivingHurt applies to only one hit.
        if (event.getEntity().m_21023_(LanvaLiaMod.MARKED.get())) {
            event.getEntity().m_21195_(LanvaLiaMod.MARKED.get());
        }
    }

    /**
     * At LOWEST priority, this sees the amount after all other damage listeners. Rend only counts
     * hits above 2 damage from a living source or a projectile. The remaining hooks react to any
     * positive damage, for example resetting Observant progress and clearing Curious on the hurt
     * entity.
     */
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOWEST)
    public static void onRendTargetDamaged(LivingDamageEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        if (event.getAmount() > 2.0F && (event.getSource().m_7639_() instanceof LivingEntity || event.getSource().m_7640_() instanceof Projectile)) {
            RogueRendAbilitySystem.onAttackDamage(event.getEntity(), event.getAmount());
        }
        if (event.getAmount() > 0.0F) {
            DisfiguredEffect.onAttackDamage(event.getEntity(), event.getSource());
            CuriousEffect.clear(event.getEntity());
            if (event.getEntity() instanceof ServerPlayer player) {
                HunterObservantPassiveSystem.resetProgress(player);
                HunterInnatePassiveSystem.onDamaged(player);
            }
            QuarryEffect.onDamaged(event.getEntity());
            RogueFlashStepAbilitySystem.onMeleeDamage(event.getEntity(), event.getSource());
            HunterPrimeTargetPassiveSystem.onAttackDamage(event.getEntity(), event.getSource());
            HunterFoulPlayPassiveSystem.onAttackDamage(event.getEntity(), event.getSource());
            BaitedEffect.captureDamage(event.getEntity(), event.getSource(), event.getAmount());
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // /lanvalia status is open to every permission level. The energy subcommands need level 2,
        // and their value argument rejects numbers below zero. Each command acts on the player who
        // runs it and fails for a non-player source.
        var root = Commands.m_82127_("lanvalia")
                .requires(source -> source.m_6761_(0))
                .then(Commands.m_82127_("status")
                        .executes(context -> sendStatus(context.getSource(), context.getSource().m_81375_())))
                .then(Commands.m_82127_("energy")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("value", IntegerArgumentType.integer(0))
                                        .executes(context -> setEnergy(context.getSource(), context.getSource().m_81375_(), IntegerArgumentType.getInteger(context, "value")))))
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("value", IntegerArgumentType.integer(0))
                                        .executes(context -> addEnergy(context.getSource(), context.getSource().m_81375_(), IntegerArgumentType.getInteger(context, "value")))))
                );

        var setClass = Commands.m_82127_("setclass").requires(source -> source.m_6761_(2));
        // One literal is registered per PlayerClass value under its id. Each lambda captures its
        // own loop variable, so every literal selects its own class.
        for (PlayerClass playerClass : PlayerClass.values()) {
            setClass.then(Commands.m_82127_(playerClass.id())
                    .executes(context -> setClass(context.getSource(), context.getSource().m_81375_(), playerClass)));
        }
        // Suggestions list the subclass ids of the caller's current class and nothing when the
        // source is not a player. Any single word is still accepted, and repickSubclass checks it
        // against the catalog.
        var repickSubclass = Commands.m_82127_("repicksubclass")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("subclass", StringArgumentType.word())
                        .suggests((context, builder) -> {
                            ServerPlayer player = context.getSource().m_230896_();
                            if (player != null) {
                                for (ClassSubclassOption option : ClassSubclassCatalog.getOptions(PlayerClassState.getSelectedClass(player))) {
                                    builder.suggest(option.id());
                                }
                            }
                            return builder.buildFuture();
                        })
                        .executes(context -> repickSubclass(context.getSource(), context.getSource().m_81375_(), StringArgumentType.getString(context, "subclass"))));
        event.getDispatcher().register(root.then(setClass).then(repickSubclass));
    }

    /**
     * A hit counts as critical here when the player is falling, not on the ground, not climbing,
     * not in water, not blinded, not riding, and not sprinting. All seven must hold.
     */
    private static boolean isFighterCriticalHit(ServerPlayer player) {
        return player.f_19789_ > 0.0F
                && !player.m_20096_()
                && !player.m_6147_()
                && !player.m_20069_()
                && !player.m_21023_(net.minecraft.world.effect.MobEffects.f_19610_)
                && !player.m_20159_()
                && !player.m_20142_();
    }

    /**
     * The comparison is strict, so with a stored tick of 100 the player is protected through tick
     * 99 and vulnerable again at 100. A missing tag reads as 0, which is never greater than the
     * current time once the world is past tick 0.
     */
    private static boolean isDruidGrassyAegisInvulnerable(LivingEntity entity) {
        return entity.getPersistentData().m_128454_(DRUID_GRASSY_AEGIS_UNTIL_TAG) > entity.m_9236_().m_46467_();
    }

    /**
     * Health must be at least 6 and no greater than the incoming damage. For example, 6 health
     * taking 6 triggers, while 7 health taking 6 does not. It also never triggers while the
     * previous aegis window is still open, and the player must be a biophile druid of level 10 or
     * higher.
     */
    private static boolean shouldTriggerDruidGrassyAegis(ServerPlayer player, float incomingDamage) {
        if (incomingDamage <= 0.0F
                || player.m_21223_() < DRUID_GRASSY_AEGIS_MIN_TRIGGER_HEALTH
                || player.m_21223_() > incomingDamage
                || isDruidGrassyAegisInvulnerable(player)) {
            return false;
        }
        return PlayerClassState.getSelectedClass(player) == PlayerClass.DRUID
                && PlayerClassState.getClassLevel(player) >= DRUID_GRASSY_AEGIS_UNLOCK_LEVEL
                && "biophile".equals(PlayerClassState.getSelectedSubclassId(player));
    }

    /**
     * Checks the four armor slots. A disallowed piece is copied before its slot is emptied,
     * because the slot's own stack is replaced. The copy goes into the inventory, or is dropped at
     * the player's feet if the inventory cannot take it, and a message is shown in the action bar.
     */
    private static void enforceArmorRestrictions(ServerPlayer player) {
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = player.m_6844_(slot);
            if (stack.m_41619_()) {
                continue;
            }

            if (!PlayerClassState.canWearArmor(player, stack)) {
                ItemStack remaining = stack.m_41777_();
                player.m_8061_(slot, ItemStack.f_41583_);
                if (!player.m_150109_().m_36054_(remaining)) {
                    player.m_36176_(remaining, false);
                }
                player.m_5661_(Component.m_237115_("screen.lanvalia.light_armor_required"), true);
            }
        }
    }

    /**
     * Each modifier is removed by UUID first and then added again only if its condition still
     * holds, so calling this every tick neither stacks nor leaves stale modifiers. The speed
     * modifiers use MULTIPLY_TOTAL, so −0.20 scales speed by 0.8 and +0.20 by 1.2; with both
     * present the result is 0.96. The armor value is added flat and skipped when it is zero.
     * Attack knockback is lowered by a flat 1.0.
     */
    private static void updatePassiveAttributes(ServerPlayer player) {
        HunterInnatePassiveSystem.tickPlayer(player);
        AttributeInstance movementSpeed = player.m_21051_(Attributes.f_22279_);
        if (movementSpeed != null) {
            movementSpeed.m_22120_(FIGHTER_SLOW_UUID);
            movementSpeed.m_22120_(ROGUE_SPEED_UUID);
            if (PlayerClassState.hasFighterSpeedPenalty(player)) {
                movementSpeed.m_22118_(new AttributeModifier(FIGHTER_SLOW_UUID, "lanvalia_fighter_slow", -0.20D, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
            if (PlayerClassState.hasRogueSpeedBonus(player)) {
                movementSpeed.m_22118_(new AttributeModifier(ROGUE_SPEED_UUID, "lanvalia_rogue_speed", 0.20D, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }

        AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
        if (armor != null) {
            armor.m_22120_(CLASS_ARMOR_UUID);
            double armorModifier = PlayerClassState.getArmorModifier(player);
            if (armorModifier != 0.0D) {
                armor.m_22118_(new AttributeModifier(CLASS_ARMOR_UUID, "lanvalia_class_armor", armorModifier, AttributeModifier.Operation.ADDITION));
            }
        }

        AttributeInstance attackKnockback = player.m_21051_(Attributes.f_22282_);
        if (attackKnockback != null) {
            attackKnockback.m_22120_(FIGHTER_NO_KNOCKBACK_UUID);
            if (PlayerClassState.hasFighterNoKnockback(player)) {
                attackKnockback.m_22118_(new AttributeModifier(FIGHTER_NO_KNOCKBACK_UUID, "lanvalia_fighter_no_knockback", -1.0D, AttributeModifier.Operation.ADDITION));
            }
        }
    }

    private static void syncState(ServerPlayer player) {
        // Sends the class state built by SyncPlayerClassStatePacket.forPlayer to that player's
        // client alone. Other players get hidden and shroud state through their own sync calls.
        ModNetwork.sendToPlayer(player, SyncPlayerClassStatePacket.forPlayer(player));
    }

    /**
     * Prints one line of the caller's class stats. Regen is shown as 1 energy per interval in
     * ticks, and multipliers use formatMultiplier. Returns 1 as the command result, which counts
     * as success.
     */
    private static int sendStatus(CommandSourceStack source, ServerPlayer player) {
        source.m_288197_(() -> Component.m_237113_(
                "Class=" + PlayerClassState.getSelectedClass(player).id()
                        + " ClassLevel=" + PlayerClassState.getClassLevel(player)
                        + " ClassXP=" + PlayerClassState.getClassXpProgress(player)
                        + "/" + PlayerClassState.getXpCostForNextLevel(player)
                        + " Energy=" + PlayerClassState.getCurrentEnergy(player)
                        + "/" + PlayerClassState.getMaxEnergy(player)
                        + " Regen=1/" + PlayerClassState.getRegenInterval(player) + "t"
                        + " Melee=" + formatMultiplier(PlayerClassState.getMeleeDamageMultiplier(player))
                        + " Ranged=" + formatMultiplier(PlayerClassState.getRangedDamageMultiplier(player))
                        + " AbilityPower=" + formatMultiplier(PlayerClassState.getAbilityPowerMultiplier(player))
        ), false);
        return 1;
    }

    /**
     * Sets the class first, then rebuilds attributes for it, then syncs. Changing this order would
     * send the client the old class's modifiers.
     */
    private static int setClass(CommandSourceStack source, ServerPlayer player, PlayerClass playerClass) {
        PlayerClassState.setSelectedClass(player, playerClass);
        updatePassiveAttributes(player);
        syncState(player);
        source.m_288197_(() -> Component.m_237110_("screen.lanvalia.class_selected", playerClass.displayName()), false);
        return 1;
    }

    /**
     * Refuses, returning 0 with a failure message, in this order: no playable class or no
     * subclasses for it, class level below the subclass unlock level, an unknown id for that
     * class, or the id already selected. Only after all checks does it clear active skill state
     * and store the new subclass.
     */
    private static int repickSubclass(CommandSourceStack source, ServerPlayer player, String subclassId) {
        PlayerClass selectedClass = PlayerClassState.getSelectedClass(player);
        if (!selectedClass.isPlayable() || !ClassSubclassCatalog.hasOptions(selectedClass)) {
            source.m_81352_(Component.m_237115_("message.lanvalia.subclass_repick_no_class"));
            return 0;
        }

        if (PlayerClassState.getClassLevel(player, selectedClass) < PlayerClassState.SUBCLASS_UNLOCK_LEVEL) {
            source.m_81352_(Component.m_237110_("message.lanvalia.subclass_repick_level_required", PlayerClassState.SUBCLASS_UNLOCK_LEVEL));
            return 0;
        }

        ClassSubclassOption option = ClassSubclassCatalog.getOption(selectedClass, subclassId);
        if (option == null) {
            source.m_81352_(Component.m_237110_("message.lanvalia.subclass_repick_invalid", selectedClass.displayName()));
            return 0;
        }

        if (subclassId.equals(PlayerClassState.getSelectedSubclassId(player, selectedClass))) {
            source.m_81352_(Component.m_237110_("message.lanvalia.subclass_repick_already_selected", option.displayName()));
            return 0;
        }

        // Active skill state is cleared before the subclass changes, so skills tied to the old
        // subclass end while it is still the selected one.
        ClassAbilitySystem.clearActiveSkillStateForSubclassRepick(player);
        PlayerClassState.setSelectedSubclass(player, selectedClass, subclassId);
        updatePassiveAttributes(player);
        syncState(player);
        source.m_288197_(() -> Component.m_237110_(
                "message.lanvalia.subclass_repick_success",
                option.displayName(),
                selectedClass.displayName()
        ), false);
        return 1;
    }

    /**
     * The energy shown is read back after the set, so it is the stored value rather than the typed
     * one. The same applies to the add command below.
     */
    private static int setEnergy(CommandSourceStack source, ServerPlayer player, int value) {
        PlayerClassState.setCurrentEnergy(player, value);
        syncState(player);
        source.m_288197_(() -> Component.m_237113_("Energy set to " + PlayerClassState.getCurrentEnergy(player)), false);
        return 1;
    }

    private static int addEnergy(CommandSourceStack source, ServerPlayer player, int value) {
        PlayerClassState.restoreEnergy(player, value);
        syncState(player);
        source.m_288197_(() -> Component.m_237113_("Energy is now " + PlayerClassState.getCurrentEnergy(player)), false);
        return 1;
    }

    private static String formatMultiplier(double value) {
        // Locale.ROOT keeps a dot as the decimal separator on every system locale; for example,
        // 1.5 prints as "1.50x".
        return String.format(Locale.ROOT, "%.2fx", value);
    }
}
