/*
 * Tests the passive reactions of each class and subclass by calling m_5706_ and m_6469_ directly
 * on players and zombies. Some tests advance the GameHost only when the effect under test appears
 * on a later tick. Every test starts a fresh GameHost, joins the player with TestGame at a given
 * level, and spawns zombies through the zombie helper. hitBy supplies damage that names the
 * attacker, and wear swaps armour sets in place. Assertions check health values, MobEffect levels
 * and durations, energy, regen interval and cooldowns that PlayerClassState exposes.
 */
package com.lanvalia.rpgstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.GameHost;

/** Job 15: the class passives, run by the host's combat events. */
class PassivesTest {
    /**
     * Spawns a Zombie of type f_20501_ at ground height 0, at the given x and z.
     */
    static Zombie zombie(GameHost host, double x, double z) {
        return host.spawn(EntityType.f_20501_, x, 0, z);
    }

    /**
     * Builds the damage source from the attacker's own m_269291_ factory with the attacker passed
     * in, so the hurt entity can tell who struck it.
     */
    static DamageSource hitBy(LivingEntity attacker) {
        return attacker.m_269291_().m_269333_(attacker);
    }

    /**
     * Fills all four armour slots with new ArmorItem instances made on the spot from the given
     * material. Calling it again replaces the whole set, which is how the hunter test switches
     * from iron to leather.
     */
    static void wear(LivingEntity entity, ArmorMaterials material) {
        entity.m_8061_(EquipmentSlot.HEAD, new ItemStack(new ArmorItem(material, ArmorItem.Type.HELMET, new Item.Properties())));
        entity.m_8061_(EquipmentSlot.CHEST, new ItemStack(new ArmorItem(material, ArmorItem.Type.CHESTPLATE, new Item.Properties())));
        entity.m_8061_(EquipmentSlot.LEGS, new ItemStack(new ArmorItem(material, ArmorItem.Type.LEGGINGS, new Item.Properties())));
        entity.m_8061_(EquipmentSlot.FEET, new ItemStack(new ArmorItem(material, ArmorItem.Type.BOOTS, new Item.Properties())));
    }

    @Test
    void fighterCripplesAtFullHealthAvengesWhenHurtAndRagesWhenLow() {
        GameHost host = GameHost.start();
        ServerPlayer fighter = TestGame.joinAs(host, "fighter", 7);
        Zombie first = zombie(host, 1, 0);
        Zombie second = zombie(host, -1, 0);
        // f_19789_ is set to 1.0F before the first swing, when the fighter is still at full
        // health. That first swing must apply f_19597_ at level 1 and f_19613_.
        fighter.f_19789_ = 1.0F;
        fighter.m_5706_(first);
        assertEquals(1, first.m_21124_(MobEffects.f_19597_).m_19564_());
        assertTrue(first.m_21023_(MobEffects.f_19613_));
        // The 12-point hit from the second zombie leaves the fighter hurt. The next swing on that
        // same zombie then deals 1.3 times 1.5, which is 1.95, so the zombie goes from 20 to
        // 18.05, with no knockback left on it.
        fighter.m_6469_(hitBy(second), 12.0F);
        fighter.m_5706_(second);
        assertEquals(20.0F - 1.3F * 1.5F, second.m_21223_(), 1.0E-4F);
        assertEquals(Vec3.f_82478_, second.m_20184_());
        // f_19802_ is cleared before each further m_6469_ call in these tests. Without that, the
        // asserted outcome of the later hit would not follow.
        fighter.f_19802_ = 0;
        fighter.m_6469_(hitBy(second), 4.0F);
        host.tick(1);
        // After 4 more damage and one tick, the fighter is low enough that the regen interval
        // drops to 5.
        assertEquals(5, PlayerClassState.getRegenInterval(fighter));
    }

    @Test
    void druidBloomsOnAKillAndFumesWhenLow() {
        GameHost host = GameHost.start();
        ServerPlayer druid = TestGame.joinAs(host, "druid", 7);
        Zombie prey = zombie(host, 1, 0);
        Zombie near = zombie(host, 2, 0);
        prey.m_21153_(1.0F);
        druid.m_5706_(prey);
        druid.m_6469_(hitBy(near), 10.0F);
        host.tick(1);
        // The druid's kill happens first. The 10-point hit from the nearby zombie then leads,
        // after one tick, to that zombie losing 0.5 and carrying f_19597_.
        assertEquals(19.5F, near.m_21223_(), 1.0E-4F);
        assertTrue(near.m_21023_(MobEffects.f_19597_));
    }

    @Test
    void rogueStacksCloakAndDaggerSlipsAwayAndBreaksFalls() {
        GameHost host = GameHost.start();
        ServerPlayer rogue = TestGame.joinAs(host, "rogue", 7);
        Zombie prey = zombie(host, 1, 0);
        Zombie other = zombie(host, 2, 0);
        // Three extra zombies at x = -2 stand around the rogue as bystanders. They are never hit
        // or checked.
        for (int i = 0; i < 3; i++) {
            zombie(host, -2, i);
        }
        prey.m_21153_(1.0F);
        rogue.m_5706_(prey);
        // Killing the prey gives f_19596_ at level 1 and CLOAK_AND_DAGGER at level 0. The next
        // swing on the other zombie deals 1.1, so it goes from 20 to 18.9.
        assertEquals(1, rogue.m_21124_(MobEffects.f_19596_).m_19564_());
        assertEquals(0, rogue.m_21124_(LanvaLiaMod.CLOAK_AND_DAGGER.get()).m_19564_());
        rogue.m_5706_(other);
        assertEquals(18.9F, other.m_21223_(), 1.0E-4F);
        // This damage source has type f_268671_ and no entity. The rogue takes only 2 of the 4,
        // ending at 18.
        rogue.m_6469_(new DamageSource(DamageTypes.f_268671_, null, null), 4.0F);
        assertEquals(18.0F, rogue.m_21223_());
    }

    @Test
    void mageVoidHalvesAHitForEnergyWhenLow() {
        GameHost host = GameHost.start();
        ServerPlayer mage = TestGame.joinAs(host, "mage", 2);
        Zombie zombie = zombie(host, 1, 0);
        mage.m_21153_(8.0F);
        int energy = PlayerClassState.getCurrentEnergy(mage);
        mage.m_6469_(hitBy(zombie), 4.0F);
        // At 8 health the mage takes 2 of the 4 damage, ending at 6, and pays 10 energy for it.
        assertEquals(6.0F, mage.m_21223_());
        assertEquals(energy - 10, PlayerClassState.getCurrentEnergy(mage));
    }

    @Test
    void warlockDecaysLeechesAndReversesFire() {
        GameHost host = GameHost.start();
        ServerPlayer warlock = TestGame.joinAs(host, "warlock", 7);
        Zombie first = zombie(host, 1, 0);
        Zombie second = zombie(host, -1, 0);
        warlock.m_5706_(first);
        warlock.m_5706_(second);
        // Every swing applies f_19615_, so both zombies carry it after one hit each.
        assertTrue(first.m_21023_(MobEffects.f_19615_) && second.m_21023_(MobEffects.f_19615_));
        // Eleven ticks pass before the next swing. Energy is pinned at 50 so that the kill's gain
        // can be measured: 50 plus 20 gives 70, along with f_19605_ at level 1.
        host.tick(11);
        PlayerClassState.setCurrentEnergy(warlock, 50);
        first.m_21153_(0.5F);
        warlock.m_5706_(first);
        assertEquals(1, warlock.m_21124_(MobEffects.f_19605_).m_19564_());
        assertEquals(70, PlayerClassState.getCurrentEnergy(warlock));
        // With the warlock at 10 and just hit, the swing on the second zombie deals 2.25, from 20
        // to 17.75, and leaves m_20094_ positive on it.
        warlock.m_21153_(10.0F);
        warlock.m_6469_(hitBy(second), 1.0F);
        warlock.m_5706_(second);
        assertEquals(17.75F, second.m_21223_(), 1.0E-4F);
        assertTrue(second.m_20094_() > 0);
    }

    @Test
    void paladinSharesAnAllysHurtAndIsBlessedByKills() {
        GameHost host = GameHost.start();
        ServerPlayer paladin = TestGame.joinAs(host, "paladin", 7);
        ServerPlayer ally = host.join("Ally");
        ally.m_6034_(1, 0, 0);
        Zombie attacker = zombie(host, 2, 0);
        Zombie undead = zombie(host, 5, 5);
        // The ally at 6 takes a 4-point hit but ends at 4, so only half reaches the ally. The
        // paladin's m_21223_ falls below 20, which shows the paladin took a share.
        ally.m_21153_(6.0F);
        ally.m_6469_(hitBy(attacker), 4.0F);
        assertEquals(4.0F, ally.m_21223_());
        assertTrue(paladin.m_21223_() < 20.0F);
        // The attacker is aimed at the ally through m_6710_ before the paladin kills it. The
        // zombie at (5, 0, 5) then gains f_19619_ and VULNERABLE, and the paladin gains f_19605_
        // lasting 240 ticks.
        attacker.m_6710_(ally);
        attacker.m_21153_(1.0F);
        paladin.m_5706_(attacker);
        assertTrue(undead.m_21023_(MobEffects.f_19619_) && undead.m_21023_(LanvaLiaMod.VULNERABLE.get()));
        assertEquals(240, paladin.m_21124_(MobEffects.f_19605_).m_19557_());

        paladin.f_19802_ = 0;
        paladin.m_6469_(hitBy(undead), 3.0F);
        // After the paladin has been hit, the ally takes the full 2 points, from 4 to 2, so this
        // second hit is not shared.
        ally.f_19802_ = 0;
        ally.m_6469_(hitBy(undead), 2.0F);
        assertEquals(2.0F, ally.m_21223_());
    }

    @Test
    void alchemistResidueResetsConcoctWhenAnAffectedMobDies() {
        GameHost host = GameHost.start();
        ServerPlayer alchemist = TestGame.joinAs(host, "alchemist", 2);
        // The Concoct cooldown starts at 60. Killing a zombie that carries f_19597_ must bring it
        // back to 0.
        PlayerClassState.setCooldownTicks(alchemist, AlchemistAbilitySystem.CONCOCT_ID, 60);
        Zombie zombie = zombie(host, 2, 0);
        zombie.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100));
        zombie.m_21153_(1.0F);
        alchemist.m_5706_(zombie);
        assertEquals(0, PlayerClassState.getCooldownTicks(alchemist, AlchemistAbilitySystem.CONCOCT_ID));
    }

    @Test
    void samuraiRestsIntoDisciplineAndFightsOnWithHonor() {
        GameHost host = GameHost.start();
        ServerPlayer samurai = TestGame.joinAsSubclass(host, "fighter", "samurai", 12);
        // After 161 idle ticks the samurai's regen interval drops to 7.
        host.tick(161);
        assertEquals(7, PlayerClassState.getRegenInterval(samurai));
        Zombie prey = zombie(host, 1, 0);
        Zombie other = zombie(host, 2, 0);
        // Killing the prey while the samurai is at 5 health restores BASE_REGEN_INTERVAL and
        // grants f_19605_ at level 1. After that, m_6710_ on another zombie leaves its m_5448_ at
        // null.
        samurai.m_21153_(5.0F);
        prey.m_21153_(1.0F);
        samurai.m_5706_(prey);
        assertEquals(PlayerClassState.BASE_REGEN_INTERVAL, PlayerClassState.getRegenInterval(samurai));
        assertEquals(1, samurai.m_21124_(MobEffects.f_19605_).m_19564_());
        other.m_6710_(samurai);
        assertNull(other.m_5448_());
    }

    @Test
    void juggernautStandsFirmAgainstArrowsAndFeedsOnBigFoes() {
        GameHost host = GameHost.start();
        ServerPlayer juggernaut = TestGame.joinAsSubclass(host, "fighter", "juggernaut", 12);
        Zombie brute = zombie(host, 1, 0);
        // The pebble has the brute set as its owner and is the direct entity of an f_268425_
        // source, so the brute is the cause. After this hit the juggernaut's m_20184_ must still
        // be the zero vector.
        DiversionPebble shot = new DiversionPebble(LanvaLiaMod.DIVERSION_PEBBLE.get(), host.level());
        shot.m_5602_(brute);
        juggernaut.m_6469_(new DamageSource(DamageTypes.f_268425_, shot, brute), 1.0F);
        assertEquals(Vec3.f_82478_, juggernaut.m_20184_());
        // Raising the brute's maximum to 60 and aiming it at the juggernaut sets up the energy
        // gain. One swing takes energy from 50 to 55.
        brute.setMaxHealth(60.0F);
        brute.m_6710_(juggernaut);
        PlayerClassState.setCurrentEnergy(juggernaut, 50);
        juggernaut.m_5706_(brute);
        assertEquals(55, PlayerClassState.getCurrentEnergy(juggernaut));
    }

    @Test
    void biophileSurvivesALethalBlowAndIsBrieflyUntouchable() {
        GameHost host = GameHost.start();
        ServerPlayer druid = TestGame.joinAsSubclass(host, "druid", "biophile", 10);
        Zombie zombie = zombie(host, 1, 0);
        druid.m_21153_(6.0F);
        // At 6 health a 10-point hit would be lethal, but the biophile is left at 1. A second
        // 10-point hit, with f_19802_ cleared, still leaves 1.
        druid.m_6469_(hitBy(zombie), 10.0F);
        assertEquals(1.0F, druid.m_21223_());
        druid.f_19802_ = 0;
        druid.m_6469_(hitBy(zombie), 10.0F);
        assertEquals(1.0F, druid.m_21223_());
    }

    @Test
    void naturesTempestBloomRefillsEnergyWhenHostilesDieNear() {
        GameHost host = GameHost.start();
        ServerPlayer druid = TestGame.joinAsSubclass(host, "druid", "natures_tempest", 12);
        Zombie zombie = zombie(host, 3, 0);
        // The druid carries BLOOM_AND_DOOM at level 1 for 200 ticks. The zombie 3 blocks away dies
        // to its own m_269425_ damage with no attacker, and the druid's energy still rises from 50
        // to 70.
        druid.m_7292_(new MobEffectInstance(LanvaLiaMod.BLOOM_AND_DOOM.get(), 200, 1));
        PlayerClassState.setCurrentEnergy(druid, 50);
        zombie.m_21153_(1.0F);
        zombie.m_6469_(zombie.m_269291_().m_269425_(), 2.0F);
        assertEquals(70, PlayerClassState.getCurrentEnergy(druid));
    }

    @Test
    void assassinPlaysDirtyOnUnawareMobs() {
        GameHost host = GameHost.start();
        ServerPlayer assassin = TestGame.joinAsSubclass(host, "rogue", "assassin", 10);
        Zombie unaware = zombie(host, 1, 0);
        Zombie alert = zombie(host, -1, 0);
        // Only the alert zombie is aimed at the assassin through m_6710_. The unaware one receives
        // VULNERABLE for 240 ticks, and the alert one receives none.
        alert.m_6710_(assassin);
        assassin.m_5706_(unaware);
        assassin.m_5706_(alert);
        assertEquals(240, unaware.m_21124_(LanvaLiaMod.VULNERABLE.get()).m_19557_());
        assertFalse(alert.m_21023_(LanvaLiaMod.VULNERABLE.get()));
    }

    @Test
    void tricksterBlinksAfterDesperateKillsAndSurgesOnTheNext() {
        GameHost host = GameHost.start();
        ServerPlayer trickster = TestGame.joinAsSubclass(host, "rogue", "trickster", 10);
        Zombie first = zombie(host, 1, 0);
        Zombie second = zombie(host, -1, 0);
        first.m_21153_(1.0F);
        second.m_21153_(1.0F);
        // At 9 health, the first kill gives f_19596_ at level 3 without SURGE. The second kill
        // grants SURGE for 160 ticks.
        trickster.m_21153_(9.0F);
        trickster.m_5706_(first);
        assertEquals(3, trickster.m_21124_(MobEffects.f_19596_).m_19564_());
        assertFalse(trickster.m_21023_(LanvaLiaMod.SURGE.get()));
        trickster.m_5706_(second);
        assertEquals(160, trickster.m_21124_(LanvaLiaMod.SURGE.get()).m_19557_());
    }

    @Test
    void battlemageInfusesAFullEnergySwingIntoASlash() {
        GameHost host = GameHost.start();
        ServerPlayer mage = TestGame.joinAsSubclass(host, "mage", "battlemage", 10);
        mage.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
        PlayerClassState.setCurrentEnergy(mage, PlayerClassState.getMaxEnergy(mage));
        Zombie near = zombie(host, 0, 1);
        Zombie far = zombie(host, 0, 5);
        // The far zombie has f_22277_ set to base 0 and stands 5 blocks out. It is the only one
        // checked, so the full-energy swing on the near zombie must reach it within 20 ticks.
        far.m_21051_(Attributes.f_22277_).setBaseValue(0.0D);
        mage.m_5706_(near);
        host.tick(20);
        assertTrue(far.m_21223_() < 20.0F);
    }

    @Test
    void hexbladeSnatchesSoulsAndHexesEveryTargetOfASweep() {
        GameHost host = GameHost.start();
        ServerPlayer warlock = TestGame.joinAsSubclass(host, "warlock", "hexblade", 12);
        ServerPlayer victim = host.join("Victim");
        Zombie first = zombie(host, 1, 0);
        Zombie second = zombie(host, -1, 0);
        warlock.m_5706_(first);
        warlock.m_5706_(second);
        // Each separate swing, one zombie per call, leaves VULNERABLE on its target.
        assertTrue(first.m_21023_(LanvaLiaMod.VULNERABLE.get()) && second.m_21023_(LanvaLiaMod.VULNERABLE.get()));
        // The weapon is placed in the main hand before the killing swing on the player at 1
        // health, after which the warlock must carry STAR_CALLER.
        warlock.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
        victim.m_21153_(1.0F);
        warlock.m_5706_(victim);
        assertTrue(warlock.m_21023_(LanvaLiaMod.STAR_CALLER.get()));
    }

    @Test
    void attritionistGuardsOnWitheredKillsAndResonatesFalls() {
        GameHost host = GameHost.start();
        ServerPlayer warlock = TestGame.joinAsSubclass(host, "warlock", "attritionist", 12);
        Zombie withered = zombie(host, 1, 0);
        Zombie near = zombie(host, 3, 0);
        withered.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100));
        withered.m_21153_(1.0F);
        // Killing a zombie that carries f_19615_ grants f_19606_ for 100 ticks. The 5-point
        // entity-less hit on the warlock afterwards takes the full 5 off the zombie 2 blocks away,
        // from 20 to 15.
        warlock.m_5706_(withered);
        assertEquals(100, warlock.m_21124_(MobEffects.f_19606_).m_19557_());
        warlock.m_6469_(new DamageSource(DamageTypes.f_268671_, null, null), 5.0F);
        assertEquals(15.0F, near.m_21223_());
    }

    @Test
    void guardianMoraleAndDevotionHealTheNearestAlly() {
        GameHost host = GameHost.start();
        ServerPlayer paladin = TestGame.joinAsSubclass(host, "paladin", "guardian", 12);
        ServerPlayer ally = host.join("Ally");
        ally.m_6034_(2, 0, 0);
        Zombie zombie = zombie(host, 1, 0);
        Zombie undead = zombie(host, -1, 0);
        undead.m_21153_(1.0F);
        // Killing the 1-health zombie gives the guardian f_19605_ for 140 ticks and gives the
        // ally, 2 blocks off, f_19605_ at level 1.
        paladin.m_5706_(undead);
        assertEquals(140, paladin.m_21124_(MobEffects.f_19605_).m_19557_());
        assertEquals(1, ally.m_21124_(MobEffects.f_19605_).m_19564_());
        ally.m_21153_(10.0F);
        paladin.m_6469_(hitBy(zombie), 4.0F);
        // The ally at 10 is healed by half of what the paladin is below 20. If the paladin ends at
        // 16, for example, the ally is expected at 12.
        assertEquals(10.0F + (20.0F - paladin.m_21223_()) / 2.0F, ally.m_21223_(), 1.0E-4F);
    }

    @Test
    void avengerPunishesAnAllysAttackerAndAvengesTheFallen() {
        GameHost host = GameHost.start();
        ServerPlayer paladin = TestGame.joinAsSubclass(host, "paladin", "avenger", 12);
        ServerPlayer ally = host.join("Ally");
        ally.m_6034_(2, 0, 0);
        Zombie zombie = zombie(host, 1, 0);
        // The ally is hit first, and then the paladin's swing on that attacker deals 1.5, from 20
        // to 18.5.
        ally.m_6469_(hitBy(zombie), 2.0F);
        paladin.m_5706_(zombie);
        assertEquals(18.5F, zombie.m_21223_());
        ally.m_21153_(1.0F);
        // The ally at 1 takes 4 and ends with m_21224_ true. The paladin is then expected to carry
        // f_19600_ at level 1.
        ally.f_19802_ = 0;
        ally.m_6469_(hitBy(zombie), 4.0F);
        assertTrue(ally.m_21224_());
        assertEquals(1, paladin.m_21124_(MobEffects.f_19600_).m_19564_());
    }

    @Test
    void hunterInnateSlowsInHeavyArmourAndSpeedsWhenHurtInLight() {
        GameHost host = GameHost.start();
        ServerPlayer hunter = TestGame.joinAs(host, "hunter", 1);
        Zombie zombie = zombie(host, 1, 0);
        // In the iron set, any hit applies f_19597_ to the hunter.
        wear(hunter, ArmorMaterials.IRON);
        hunter.m_6469_(hitBy(zombie), 1.0F);
        assertTrue(hunter.m_21023_(MobEffects.f_19597_));
        // The speed is sampled after switching to leather but before the health drop. One tick at
        // 10 health must then multiply it by 1.25, with a tolerance of 1e-9.
        wear(hunter, ArmorMaterials.LEATHER);
        double speed = hunter.m_21133_(Attributes.f_22279_);
        hunter.m_21153_(10.0F);
        host.tick(1);
        assertEquals(speed * 1.25D, hunter.m_21133_(Attributes.f_22279_), 1.0E-9D);
    }

    @Test
    void hunterObservesADistantMobIntoInsightAndPredatorUntilHit() {
        GameHost host = GameHost.start();
        ServerPlayer hunter = TestGame.joinAs(host, "hunter", 4);
        Zombie watched = zombie(host, 0, 10);
        // The watched zombie stands 10 blocks away with f_22277_ set to base 0. After
        // OBSERVATION_TICKS the hunter holds INSIGHT at level 0 and PREDATOR.
        watched.m_21051_(Attributes.f_22277_).setBaseValue(0.0D);
        host.tick(HunterObservantPassiveSystem.OBSERVATION_TICKS);
        assertEquals(0, hunter.m_21124_(LanvaLiaMod.INSIGHT.get()).m_19564_());
        assertTrue(hunter.m_21023_(LanvaLiaMod.PREDATOR.get()));
        host.tick(10);
        // Ten ticks later, a self-sourced hit resets the observation progress to 0.
        hunter.m_6469_(hunter.m_269291_().m_269425_(), 1.0F);
        assertEquals(0, HunterObservantPassiveSystem.getProgressTicks(hunter));
    }

    @Test
    void hunterPrimeTargetMarksPreyAndHitsItHarder() {
        GameHost host = GameHost.start();
        ServerPlayer hunter = TestGame.joinAs(host, "hunter", 4);
        Zombie prey = zombie(host, 1, 0);
        // The hunter starts with PREDATOR for 240 ticks, so the first swing marks the zombie with
        // PREY.
        hunter.m_7292_(new MobEffectInstance(LanvaLiaMod.PREDATOR.get(), 240));
        hunter.m_5706_(prey);
        assertTrue(prey.m_21023_(LanvaLiaMod.PREY.get()));
        // Eleven ticks separate each pair of swings. The second swing deals 1.1 on top of the
        // first swing's 1.0, leaving 17.9, and raises PREDATOR to level 1.
        host.tick(11);
        hunter.m_5706_(prey);
        assertEquals(20.0F - 1.0F - 1.1F, prey.m_21223_(), 1.0E-4F);
        assertEquals(1, hunter.m_21124_(LanvaLiaMod.PREDATOR.get()).m_19564_());
        // Dropping the prey to 1 makes the third swing a kill, and that kill removes PREDATOR.
        prey.m_21153_(1.0F);
        host.tick(11);
        hunter.m_5706_(prey);
        assertFalse(hunter.m_21023_(LanvaLiaMod.PREDATOR.get()));
    }

    @Test
    void hunterFoulPlayDazesASlowedTargetAfterASlowedKill() {
        GameHost host = GameHost.start();
        ServerPlayer hunter = TestGame.joinAs(host, "hunter", 7);
        Zombie first = zombie(host, 1, 0);
        Zombie second = zombie(host, -1, 0);
        first.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100));
        second.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100));
        // Killing a slowed zombie grants BRUTAL_FOLLOW_UP. The next swing on the other slowed
        // zombie applies DAZED and uses up the follow-up.
        first.m_21153_(1.0F);
        hunter.m_5706_(first);
        assertTrue(hunter.m_21023_(LanvaLiaMod.BRUTAL_FOLLOW_UP.get()));
        hunter.m_5706_(second);
        assertTrue(second.m_21023_(LanvaLiaMod.DAZED.get()));
        assertFalse(hunter.m_21023_(LanvaLiaMod.BRUTAL_FOLLOW_UP.get()));
    }

    @Test
    void gloomstalkerLowOnHealthIsHalfAsVisibleAndShakesOffFarMobs() {
        GameHost host = GameHost.start();
        ServerPlayer hunter = TestGame.joinAsSubclass(host, "hunter", "gloomstalker", 10);
        Zombie zombie = zombie(host, 20, 0);
        // At 7 health, after one tick, m_20968_ must return 0.5 for the zombie 20 blocks away.
        // That zombie has no m_5448_, even right after m_6710_.
        hunter.m_21153_(7.0F);
        host.tick(1);
        assertEquals(0.5D, hunter.m_20968_(zombie));
        assertNull(zombie.m_5448_());
        zombie.m_6710_(hunter);
        assertNull(zombie.m_5448_());
        // Back at 20 health, one tick is enough for the same zombie's m_5448_ to become the
        // hunter, without another m_6710_ call.
        hunter.m_21153_(20.0F);
        host.tick(1);
        assertSame(hunter, zombie.m_5448_());
    }

    @Test
    void gloomstalkerChillsAMobThatFirstTargetsHimInTheDark() {
        GameHost host = GameHost.start();
        ServerPlayer hunter = TestGame.joinAsSubclass(host, "hunter", "gloomstalker", 12);
        // setSkyDarken(11) is applied before the zombie exists. Aiming it at the hunter then gives
        // it f_19597_ for 160 ticks and VULNERABLE.
        host.level().setSkyDarken(11);
        Zombie zombie = zombie(host, 5, 0);
        zombie.m_6710_(hunter);
        assertEquals(160, zombie.m_21124_(MobEffects.f_19597_).m_19557_());
        assertTrue(zombie.m_21023_(LanvaLiaMod.VULNERABLE.get()));
    }

    @Test
    void bloodhoundKillsSurgeAndPursueNewPrey() {
        GameHost host = GameHost.start();
        ServerPlayer hunter = TestGame.joinAsSubclass(host, "hunter", "bloodhound", 12);
        Zombie first = zombie(host, 1, 0);
        Zombie second = zombie(host, -1, 0);
        // Only the first zombie carries PREY. Killing it grants SURGE for 60 ticks and PREDATOR at
        // level 0, and the next kill of an unmarked zombie raises SURGE to 100 ticks.
        first.m_7292_(new MobEffectInstance(LanvaLiaMod.PREY.get(), 160));
        first.m_21153_(1.0F);
        second.m_21153_(1.0F);
        hunter.m_5706_(first);
        assertEquals(60, hunter.m_21124_(LanvaLiaMod.SURGE.get()).m_19557_());
        assertEquals(0, hunter.m_21124_(LanvaLiaMod.PREDATOR.get()).m_19564_());
        hunter.m_5706_(second);
        assertEquals(100, hunter.m_21124_(LanvaLiaMod.SURGE.get()).m_19557_());
    }
}
