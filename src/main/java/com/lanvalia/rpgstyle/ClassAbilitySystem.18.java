package com.lanvalia.rpgstyle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ClassAbilitySystem {
    private static final SoundEvent[] WARLOCK_MINDWARP_PLAYER_SOUNDS = new SoundEvent[] {
        SoundEvents.f_11899_,
        SoundEvents.f_12432_,
        SoundEvents.f_12598_,
        SoundEvents.f_12423_,
        SoundEvents.f_12548_
    };
    /**
     * These lists are shared by all players and levels, and each entry carries its level and owner
     * UUID.
     */
    private static final List<ThornyBloomRing> ACTIVE_BLOOMS = new ArrayList<>();
    private static final List<NoxiousFumesCloud> ACTIVE_NOXIOUS_FUMES_CLOUDS = new ArrayList<>();
    // Guards against recursive propagation while linked targets are being hurt.
    private static boolean propagatingDoomedDamage;

    /**
     * Returns the first matching living entity crossed by the eye-height segment from start to
     * end. Returns null when the move is shorter than 0.01 blocks, since the squared length is
     * then under 1.0E-4.
     */
    private static LivingEntity findFirstPaladinHeroTarget(ServerPlayer player, Vec3 start, Vec3 end,
                                                           boolean includePlayers) {
        if (start.m_82557_(end) < 1.0E-4) {
            return null;
        }
        AABB startBox = player.m_20191_();
        AABB endBox = startBox.m_82383_(start.m_82546_(end));
        // This swept box is only a coarse pre-filter for the entity query; the exact hit test is
        // the segment clip below.
        AABB sweptBox = startBox.m_82367_(endBox).m_82400_(0.45);
        Vec3 startEye = start.m_82520_(0.0, (double)player.m_20192_(), 0.0);
        Vec3 endEye = end.m_82520_(0.0, (double)player.m_20192_(), 0.0);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        // With includePlayers set, only other players match and mobs never do; otherwise only mobs
        // that implement Enemy match.
        for (LivingEntity candidate : player.m_9236_().m_6443_(LivingEntity.class, sweptBox, entity -> {
            if (!entity.m_6084_()) {
                return false;
            }
            if (includePlayers) {
                return entity instanceof Player other && other != player;
            }
            return entity instanceof Mob mob && isHostileMob(mob);
        })) {
            // Candidate boxes are grown by 0.25 so near misses still count. Distance is measured
            // to the point where the eye ray enters the box, so the first entity along the path
            // wins, not the one with the nearest centre.
            Optional<Vec3> clip = candidate.m_20191_().m_82400_(0.25).m_82371_(startEye, endEye);
            if (clip.isEmpty()) {
                continue;
            }
            double dist = startEye.m_82557_(clip.get());
            if (dist < bestDist) {
                bestDist = dist;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Duration is 40 ticks per living mob within 6 blocks, so 3 mobs give 120 ticks. Nothing is
     * applied when no mob is near.
     */
    private static void applyPaladinProtectiveTackle(Player target) {
        double radiusSq = 36.0;
        int nearbyMobs = target.m_9236_().m_6443_(Mob.class,
                target.m_20191_().m_82400_(6.0),
                mob -> mob.m_6084_() && mob.m_20280_(target) <= radiusSq).size();
        if (nearbyMobs <= 0) {
            return;
        }

        int duration = nearbyMobs * 40;
        target.m_7292_(new MobEffectInstance(
                MobEffects.f_19606_,
                duration,
                2,
                false,
                true,
                true));
    }

    /**
     * Damage is 10 plus 5 for each other living player within 6 blocks of the target, so two
     * helpers give 20.
     */
    private static float getPaladinHeroDamage(ServerPlayer player, LivingEntity target) {
        double radiusSq = 36.0;
        int playerBonus = 0;
        for (Player nearby : player.m_9236_().m_6443_(Player.class,
                target.m_20191_().m_82400_(6.0),
                candidate -> candidate.m_6084_() && candidate != player && candidate.m_20280_(target) <= radiusSq)) {
            playerBonus++;
        }
        return 10.0F + 5.0F * playerBonus;
    }

    /**
     * Hurts every living mob within 5 blocks of primary, and primary itself is not excluded. The
     * player then takes 2 per hit that landed, so 3 hits cost 6.
     */
    private static void hurtPaladinSacrificeTargets(ServerPlayer player, Mob primary, float damage) {
        double radiusSq = 25.0;
        List<Mob> allies = player.m_9236_().m_6443_(Mob.class,
                primary.m_20191_().m_82400_(5.0),
                ally -> ally.m_6084_() && ally.m_20280_(primary) <= radiusSq);

        int hits = 0;
        for (Mob ally : allies) {
            if (ally.m_6469_(player.m_269291_().m_269104_(player, player), damage)) {
                hits++;
            }
        }
        if (hits > 0) {
            player.m_6469_(player.m_269291_().m_269104_(player, player), 2.0F * hits);
        }
    }

    /**
     * Returns at most limit living entities other than the player, nearest first. The search box
     * spans range along each axis, so corner entities beyond range can be included. A shorter list
     * is returned as is; a longer one is cut to a new list of the first limit entries.
     */
    private static List<LivingEntity> findClosestLivingTargets(ServerPlayer player, double range, int limit) {
        List<LivingEntity> candidates = player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(range),
                entity -> entity.m_6084_() && entity != player);
        candidates.sort((left, right) -> Double.compare(left.m_20280_(player), right.m_20280_(player)));
        if (candidates.size() <= limit) {
            return candidates;
        }
        return new ArrayList<>(candidates.subList(0, limit));
    }

    /**
     * nearestDist starts at rangeSq, so box-corner candidates beyond range are never picked.
     * Returns null when nothing qualifies.
     */
    private static Mob findNearestHostileMob(Mob mob, double range) {
        Mob nearest = null;
        double rangeSq = range * range;
        double nearestDist = rangeSq;
        for (Mob candidate : mob.m_9236_().m_6443_(Mob.class,
                mob.m_20191_().m_82400_(range),
                entity -> entity.m_6084_()
                        && entity != mob
                        && isHostileMob(entity)
                        && !isInsaneRetargetImmuneMob(entity))) {
            double dist = candidate.m_20280_(mob);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = candidate;
            }
        }
        return nearest;
    }

    /**
     * Throttled by a game-time tick kept in persistent data. Pitch falls in 0.85 to 1.2, and the
     * next sound waits a random 24 to 52 ticks.
     */
    private static void tickWarlockMindwarpPlayerSounds(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        long nextTick = player.getPersistentData().m_128454_("LanvaLiaWarlockInsaneNextSoundTick");
        if (nextTick > now) {
            return;
        }

        SoundEvent sound = WARLOCK_MINDWARP_PLAYER_SOUNDS[player.m_217043_()
                .m_188503_(WARLOCK_MINDWARP_PLAYER_SOUNDS.length)];
        float pitch = 0.85F + player.m_217043_().m_188501_() * 0.35F;
        player.m_6330_(sound, SoundSource.HOSTILE, 0.8F, pitch);
        int delay = Mth.m_216271_(player.m_217043_(), 24, 52);
        player.getPersistentData().m_128356_("LanvaLiaWarlockInsaneNextSoundTick", now + delay);
    }

    /**
     * Reentrancy guard: hurting a linked target can lead back into this method, and the flag makes
     * those nested calls return at once, so damage spreads one hop only. The finally block clears
     * it even if a hurt call throws. It is a plain static field, so calls must stay on one thread.
     */
    public static void propagateDoomedDamage(LivingEntity source, DamageSource damageSource, float originalAmount) {
        if (propagatingDoomedDamage || originalAmount <= 0.0F) {
            return;
        }
        if (!source.m_21023_(LanvaLiaMod.DOOMED.get())) {
            return;
        }

        List<LivingEntity> linked = source.m_9236_().m_6443_(LivingEntity.class,
                source.m_20191_().m_82400_(10.0),
                entity -> entity.m_6084_()
                        && entity != source
                        && entity.m_21023_(LanvaLiaMod.DOOMED.get()));
        if (linked.isEmpty()) {
            return;
        }

        // Every linked target takes the full spread amount, so the total dealt grows with the
        // number of linked entities. The original damage source is reused for each hit.
        float spreadAmount = originalAmount * getWarlockCurseSpreadDamageMultiplier(source);
        propagatingDoomedDamage = true;
        try {
            for (LivingEntity target : linked) {
                target.m_6469_(damageSource, spreadAmount);
            }
        } finally {
            propagatingDoomedDamage = false;
        }
    }

    /**
     * The ring is centred on the target, raised by half its height but at most 0.8, and stores
     * half the excess: 6 excess gives 3.
     */
    public static void triggerThornyBloom(ServerPlayer player, LivingEntity target, float excessDamage) {
        if (PlayerClassState.getSelectedClass(player) != PlayerClass.DRUID
                || PlayerClassState.getClassLevel(player) < 2
                || excessDamage <= 0.0F) {
            return;
        }

        ACTIVE_BLOOMS.add(new ThornyBloomRing(
                level(player),
                player.m_20148_(),
                target.m_20182_().m_82520_(0.0, Math.min(target.m_20206_() * 0.5, 0.8), 0.0),
                excessDamage * 0.5F));
    }

    public static void triggerDruidNoxiousFumes(ServerPlayer player, float incomingDamage) {
        if (PlayerClassState.getSelectedClass(player) != PlayerClass.DRUID
                || PlayerClassState.getClassLevel(player) < 7
                || incomingDamage <= 0.0F) {
            return;
        }

        // Fires only when the hit would leave the player alive at 10 health or less. A lethal hit,
        // or one leaving more than 10, does nothing.
        float predictedHealth = player.m_21223_() - incomingDamage;
        if (predictedHealth <= 0.0F || predictedHealth > 10.0F) {
            return;
        }

        // Keeps at most one cloud per owner; a new trigger replaces the old cloud.
        ACTIVE_NOXIOUS_FUMES_CLOUDS.removeIf(cloud -> cloud.ownerId.equals(player.m_20148_()));
        ACTIVE_NOXIOUS_FUMES_CLOUDS.add(new NoxiousFumesCloud(
                level(player),
                player.m_20148_(),
                player.m_20182_()));
    }

    public static void triggerPaladinIllumination(ServerPlayer player, LivingEntity killed) {
        if (PlayerClassState.getSelectedClass(player) != PlayerClass.PALADIN
                || PlayerClassState.getClassLevel(player) < 2
                || killed.m_6336_() != MobType.f_21641_) {
            return;
        }

        // Copied into a new list because picks are removed from it, which draws up to 3 distinct
        // mobs without repeats.
        List<Mob> candidates = new ArrayList<>(killed.m_9236_().m_6443_(Mob.class,
                killed.m_20191_().m_82400_(32.0),
                candidate -> candidate.m_6084_() && candidate.m_6336_() == MobType.f_21641_));
        if (candidates.isEmpty()) {
            return;
        }

        int picks = Math.min(3, candidates.size());
        for (int i = 0; i < picks; i++) {
            Mob selected = candidates.remove(player.m_217043_().m_188503_(candidates.size()));
            selected.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 200, 0, false, true, true));
            selected.m_7292_(new MobEffectInstance(LanvaLiaMod.VULNERABLE.get(), 200, 0, false, true, true));
        }
    }

    /**
     * Fires only when the killed mob was targeting a different player, not the paladin.
     */
    public static void triggerPaladinOathboundBlessing(ServerPlayer player, LivingEntity killed) {
        if (PlayerClassState.getSelectedClass(player) != PlayerClass.PALADIN
                || PlayerClassState.getClassLevel(player) < 7
                || !(killed instanceof Mob mob)
                || !(mob.m_5448_() instanceof Player targeted)
                || targeted == player) {
            return;
        }

        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 240, 1, false, true, true));
    }

    /**
     * Refreshes only while the window is still open. Each qualifying kill within 10 blocks of the
     * stored target pushes the end to 80 ticks from now, so kills can chain it indefinitely.
     */
    public static void tryRefreshPaladinRestorativeFortitude(ServerPlayer player, LivingEntity killed) {
        long gameTime = player.m_9236_().m_46467_();
        if (!isPaladinGuardianRestorativeFortitudeActive(player)
                || !(killed instanceof Mob)
                || player.getPersistentData().m_128454_("LanvaLiaPaladinRestorativeFortitudeUntil") <= gameTime
                || !player.getPersistentData().m_128403_("LanvaLiaPaladinRestorativeFortitudeTarget")) {
            return;
        }

        UUID targetId = player.getPersistentData().m_128342_("LanvaLiaPaladinRestorativeFortitudeTarget");
        // The target is looked up by UUID across the whole server, then must be alive and in the
        // same level.
        ServerPlayer target = player.m_284548_().m_7654_().m_6846_().m_11259_(targetId);
        double range = 10.0;
        if (target == null || !target.m_6084_() || target.m_9236_() != player.m_9236_() || target.m_20280_(killed) > range * range) {
            return;
        }

        target.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 80, 1, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 80, 1, false, true, true));
        player.getPersistentData().m_128356_("LanvaLiaPaladinRestorativeFortitudeUntil", gameTime + 80L);
    }

    /**
     * The paladin gets a short effect; the nearest other player within 6 blocks gets a longer,
     * stronger one.
     */
    public static void triggerPaladinHightenedMorale(ServerPlayer player, LivingEntity killed) {
        if (!isPaladinGuardianHightenedMoraleUnlocked(player) || !(killed instanceof Mob) || killed.m_6336_() != MobType.f_21641_) {
            return;
        }

        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 140, 0, false, true, true));
        double allyRadiusSq = 36.0;
        ServerPlayer nearest = null;
        double nearestDist = Double.MAX_VALUE;
        for (ServerPlayer ally : player.m_9236_().m_6443_(ServerPlayer.class,
                player.m_20191_().m_82400_(6.0),
                candidate -> candidate.m_6084_() && candidate != player && candidate.m_20280_(player) <= allyRadiusSq)) {
            double dist = ally.m_20280_(player);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = ally;
            }
        }

        if (nearest != null) {
            nearest.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1, false, true, true));
        }
    }

    /**
     * Health is checked before healing, at its value when this is called. The heal reaches every
     * living player within 10 blocks, the paladin included. It restores half the damage, so 8
     * damage heals 4.
     */
    public static void triggerPaladinDevoted(ServerPlayer player, float receivedDamage) {
        if (receivedDamage <= 0.0F || player.m_21223_() <= 10.0F || !isPaladinGuardianDevotedUnlocked(player)) {
            return;
        }

        float healAmount = receivedDamage * 0.5F;
        double targetRangeSq = 100.0;
        for (Player target : player.m_9236_().m_6443_(Player.class,
                player.m_20191_().m_82400_(10.0),
                candidate -> candidate.m_6084_() && candidate.m_20280_(player) <= targetRangeSq)) {
            target.m_5634_(healAmount);
        }
    }

    public static void triggerPaladinAvengeTheFallen(ServerPlayer fallen) {
        double allyRangeSq = 100.0;
        for (ServerPlayer ally : fallen.m_9236_().m_6443_(ServerPlayer.class,
                fallen.m_20191_().m_82400_(10.0),
                candidate -> candidate.m_6084_() && candidate != fallen && candidate.m_20280_(fallen) <= allyRangeSq)) {
            if (!isPaladinAvengerAvengeTheFallenUnlocked(ally)) {
                continue;
            }
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 160, 1, false, true, true));
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 160, 1, false, true, true));
        }
    }

    /**
     * Any mob attacker becomes the marked target for every other living player in this level who
     * has the skill. It overwrites the previous mark and lasts 60 ticks.
     */
    public static void triggerPaladinTargetedRetribution(ServerPlayer defender, DamageSource source) {
        if (!(source.m_7639_() instanceof Mob attackerMob)) {
            return;
        }

        long until = defender.m_9236_().m_46467_() + 60L;
        for (ServerPlayer owner : defender.m_284548_().m_6907_()) {
            if (owner == defender || !owner.m_6084_() || !isPaladinAvengerTargetedRetributionUnlocked(owner)) {
                continue;
            }

            owner.getPersistentData().m_128362_("LanvaLiaPaladinTargetedRetributionTarget", attackerMob.m_20148_());
            owner.getPersistentData().m_128356_("LanvaLiaPaladinTargetedRetributionUntil", until);
        }
    }

    public static float applyPaladinTargetedRetributionDamage(ServerPlayer player, LivingEntity target, float baseDamage) {
        if (baseDamage <= 0.0F || !isPaladinAvengerTargetedRetributionUnlocked(player)) {
            return baseDamage;
        }

        long now = player.m_9236_().m_46467_();
        // The end tick still counts, since only an end before now expires the mark.
        if (player.getPersistentData().m_128454_("LanvaLiaPaladinTargetedRetributionUntil") < now
                || !player.getPersistentData().m_128403_("LanvaLiaPaladinTargetedRetributionTarget")
                || !player.getPersistentData().m_128342_("LanvaLiaPaladinTargetedRetributionTarget").equals(target.m_20148_())) {
            return baseDamage;
        }

        return baseDamage * 1.5F;
    }

    /**
     * Levels up to 4 give 5, levels 5 to 7 give 8, and level 8 and up give 12.
     */
    public static float getDruidSappingRootDamageForLevel(int level) {
        if (level >= 8) {
            return 12.0F;
        }
        if (level >= 5) {
            return 8.0F;
        }
        return 5.0F;
    }

    private static boolean hasNearbyPlayer(ServerPlayer player, double range) {
        double rangeSq = range * range;
        for (Player other : player.m_9236_().m_6443_(Player.class,
                player.m_20191_().m_82400_(range),
                entity -> entity.m_6084_() && entity != player)) {
            if (other.m_20280_(player) <= rangeSq) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBeingChasedByMob(Player player) {
        for (Mob mob : player.m_9236_().m_6443_(Mob.class,
                player.m_20191_().m_82400_(32.0),
                entity -> entity.m_6084_() && isHostileMob(entity))) {
            if (mob.m_5448_() == player) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every entity in the level with no distance limit, unlike the box searches elsewhere.
     */
    private static boolean isTargetedByAnyHostileMob(ServerPlayer player) {
        for (Entity entity : player.m_284548_().m_8583_()) {
            if (!(entity instanceof Mob mob) || !mob.m_6084_() || !isHostileMob(mob)) {
                continue;
            }
            if (mob.m_5448_() == player) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasChasingMobWithinRange(Player player, double range) {
        double rangeSq = range * range;
        for (Mob mob : player.m_9236_().m_6443_(Mob.class,
                player.m_20191_().m_82400_(range),
                entity -> entity.m_6084_() && isHostileMob(entity))) {
            if (mob.m_5448_() == player && mob.m_20280_(player) <= rangeSq) {
                return true;
            }
        }
        return false;
    }

    private static boolean isHostileMob(Mob mob) {
        return mob instanceof Enemy;
    }

    private static double getMobFollowRange(Mob mob) {
        // Falls back to 16 when the mob lacks the attribute.
        return mob.m_21051_(Attributes.f_22277_) != null ? mob.m_21133_(Attributes.f_22277_) : 16.0;
    }

    /**
     * The box shrinks by 0.001 so an entity resting exactly on a block edge does not count the
     * neighbouring block.
     */
    private static boolean isInsideBrush(Entity entity) {
        AABB box = entity.m_20191_().m_82400_(-0.001);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        int minX = Mth.m_14107_(box.f_82288_);
        int maxX = Mth.m_14107_(box.f_82291_);
        int minY = Mth.m_14107_(box.f_82289_);
        int maxY = Mth.m_14107_(box.f_82292_);
        int minZ = Mth.m_14107_(box.f_82290_);
        int maxZ = Mth.m_14107_(box.f_82293_);

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    pos.m_122178_(x, y, z);
                    BlockState state = entity.m_9236_().m_8055_(pos);
                    if (state.m_60734_() instanceof BushBlock) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Scans a cylinder from 1 below to 2 above the centre, with the circle measured from block
     * centres. The cursor is reused, so each stored position must be a separate fixed copy. The
     * set keeps scan order.
     */
    private static Set<BlockPos> collectBrushBlocks(ServerLevel level, Vec3 center, double range) {
        LinkedHashSet<BlockPos> blocks = new LinkedHashSet<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        int minX = Mth.m_14107_(center.f_82479_ - range);
        int maxX = Mth.m_14107_(center.f_82479_ + range);
        int minY = Mth.m_14107_(center.f_82480_ - 1.0);
        int maxY = Mth.m_14107_(center.f_82480_ + 2.0);
        int minZ = Mth.m_14107_(center.f_82481_ - range);
        int maxZ = Mth.m_14107_(center.f_82481_ + range);

        double rangeSq = range * range;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    pos.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    if (!(state.m_60734_() instanceof BushBlock)) {
                        continue;
                    }

                    double dx = x + 0.5 - center.f_82479_;
                    double dz = z + 0.5 - center.f_82481_;
                    if (dx * dx + dz * dz <= rangeSq) {
                        blocks.add(pos.m_7949_());
                    }
                }
            }
        }

        return blocks;
    }

    /**
     * Hoglins are also immune to hiding; the other checks defer wholly to MobAggroCompat.
     */
    private static boolean isHideImmuneMob(Mob mob) {
        return MobAggroCompat.isImmune(mob)
                || mob instanceof Hoglin;
    }

    private static boolean isPatienceImmuneMob(Mob mob) {
        return MobAggroCompat.isImmune(mob);
    }

    private static boolean isHonorImmuneMob(Mob mob) {
        return MobAggroCompat.isImmune(mob);
    }

    private static boolean isMageProjectionAggroImmuneMob(Mob mob) {
        return MobAggroCompat.isImmune(mob);
    }

    private static boolean isShockedAggroImmuneMob(Mob mob) {
        return MobAggroCompat.isImmune(mob);
    }

    private static boolean isFiendishHungerAggroImmuneMob(Mob mob) {
        return MobAggroCompat.isImmune(mob);
    }

    private static boolean isFlashFloodAggroImmuneMob(Mob mob) {
        return MobAggroCompat.isImmune(mob);
    }

    private static boolean isInsaneRetargetImmuneMob(Mob mob) {
        return MobAggroCompat.isImmune(mob);
    }

    private static boolean isFrightenedImmuneMob(Mob mob) {
        return MobAggroCompat.isImmune(mob);
    }
}
