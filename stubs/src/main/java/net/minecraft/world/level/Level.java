// Stand-in for Minecraft 1.20.1's Level: game time, rules, entities, blocks (air unless set),
// ray clips through set blocks, collision checks and a plain light model.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_,
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_,
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("minecraft", "the_nether"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final GameRules gameRules;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final LevelLightEngine lightEngine = new LevelLightEngine(this);
    private final DamageSources damageSources = new DamageSources();
    private long gameTime;
    private int skyDarken;

    protected Level(boolean clientSide, ResourceKey<Level> dimension, GameRules gameRules) {
        this.f_46443_ = clientSide;
        this.dimension = dimension;
        this.gameRules = gameRules;
    }

    protected Level(boolean clientSide) {
        this(clientSide, f_46428_, new GameRules());
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public long m_46467_() {
        return gameTime;
    }

    protected void advanceTime() {
        gameTime++;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public GameRules m_46469_() {
        return gameRules;
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    public RegistryAccess m_9598_() {
        return RegistryAccess.INSTANCE;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    public WorldBorder m_6857_() {
        return worldBorder;
    }

    /**
     * The range of -64 to 320 is fixed for every dimension here; vanilla reads it from the
     * dimension type, which gives the nether 0 to 256.
     */
    public int m_141937_() {
        return -64;
    }

    public int m_151558_() {
        return 320;
    }

    public boolean m_46805_(BlockPos pos) {
        // Only height is checked; vanilla also rejects positions beyond the horizontal world
        // limits.
        return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_();
    }

    // Entities

    /** Adds an entity unless a join listener cancels; false when it was refused. */
    public boolean m_7967_(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        addWithoutEvent(entity);
        entity.onAddedToWorld();
        return true;
    }

    protected void addWithoutEvent(Entity entity) {
        entities.put(entity.m_19879_(), entity);
    }

    /** Takes an entity out of this level, posting EntityLeaveLevelEvent. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.m_19879_()) != null) {
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
            entity.onRemovedFromWorld();
        }
    }

    public List<Entity> allEntities() {
        return new ArrayList<>(entities.values());
    }

    public Entity getEntityByUuid(UUID id) {
        for (Entity entity : entities.values()) {
            if (entity.m_20148_().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    public Player m_46003_(UUID id) {
        return getEntityByUuid(id) instanceof Player player ? player : null;
    }

    public List<? extends Player> m_6907_() {
        return entities.values().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities.values())) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, box, entity -> entity != except && filter.test(entity));
    }

    // Blocks

    public BlockState m_8055_(BlockPos pos) {
        // Unset positions give air even outside the build range, where vanilla gives void air.
        return blocks.getOrDefault(pos.m_7949_(), Blocks.f_50016_.m_49966_());
    }

    /** Host: sets a block; air clears it. */
    public void setBlock(BlockPos pos, BlockState state) {
        if (state.m_60795_()) {
            blocks.remove(pos.m_7949_());
        } else {
            blocks.put(pos.m_7949_(), state);
        }
    }

    private boolean isSolid(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null && !state.m_60812_(this, pos).m_83281_();
    }

    /** True when the box meets no block with a collision shape. */
    public boolean m_45756_(Entity entity, AABB box) {
        // Only blocks are tested; vanilla's check also fails on colliding entities and on the
        // world border.
        for (BlockPos pos : blocks.keySet()) {
            if (isSolid(pos) && new AABB(pos).m_82381_(box)) {
                return false;
            }
        }
        return true;
    }

    /** Walks the blocks the segment passes and stops at the first one with a collision shape. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        BlockHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        // Every set block is tested and the nearest hit is kept; the context's block and fluid
        // choices are not read.
        for (BlockPos pos : blocks.keySet()) {
            if (!isSolid(pos)) {
                continue;
            }
            Optional<Vec3> hit = new AABB(pos).m_82371_(from, to);
            if (hit.isPresent() && hit.get().m_82557_(from) < bestDistance) {
                bestDistance = hit.get().m_82557_(from);
                best = new BlockHitResult(hit.get(), faceOf(hit.get(), pos, to.m_82546_(from)), pos, false);
            }
        }
        if (best != null) {
            return best;
        }
        Vec3 delta = from.m_82546_(to);
        return BlockHitResult.m_82426_(to, nearest(delta), BlockPos.m_274446_(to));
    }

    private static Direction nearest(Vec3 delta) {
        // For a zero-length segment every dot is 0, so DOWN, first in Direction.values(), wins;
        // vanilla's nearest-direction lookup gives NORTH in that case.
        Direction best = Direction.UP;
        double bestDot = -Double.MAX_VALUE;
        for (Direction direction : Direction.values()) {
            double dot = delta.f_82479_ * direction.m_122429_() + delta.f_82480_ * direction.m_122430_() + delta.f_82481_ * direction.m_122431_();
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }

    /** The face the segment entered through: the nearest face to the point that the motion crosses inward. */
    private static Direction faceOf(Vec3 point, BlockPos pos, Vec3 motion) {
        double[] distances = {
                motion.f_82479_ > 0 ? Math.abs(point.f_82479_ - pos.m_123341_()) : Double.MAX_VALUE,
                motion.f_82479_ < 0 ? Math.abs(point.f_82479_ - pos.m_123341_() - 1) : Double.MAX_VALUE,
                motion.f_82480_ > 0 ? Math.abs(point.f_82480_ - pos.m_123342_()) : Double.MAX_VALUE,
                motion.f_82480_ < 0 ? Math.abs(point.f_82480_ - pos.m_123342_() - 1) : Double.MAX_VALUE,
                motion.f_82481_ > 0 ? Math.abs(point.f_82481_ - pos.m_123343_()) : Double.MAX_VALUE,
                motion.f_82481_ < 0 ? Math.abs(point.f_82481_ - pos.m_123343_() - 1) : Double.MAX_VALUE};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        int closest = 0;
        for (int i = 1; i < distances.length; i++) {
            if (distances[i] < distances[closest]) {
                closest = i;
            }
        }
        return faces[closest];
    }

    // Light: sky light is 15 with open sky above, else 0; there are no light sources, so block light is 0.

    public LevelLightEngine m_5518_() {
        return lightEngine;
    }

    public int skyLightAt(BlockPos pos) {
        for (BlockPos above : blocks.keySet()) {
            if (above.m_123341_() == pos.m_123341_() && above.m_123343_() == pos.m_123343_() && above.m_123342_() > pos.m_123342_()
                    && isSolid(above)) {
                return 0;
            }
        }
        return 15;
    }

    public int m_45517_(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? skyLightAt(pos) : 0;
    }

    public boolean m_46461_() {
        // Vanilla also reports no day in dimensions with fixed time, such as the nether; the
        // dimension is not consulted here.
        return skyDarken < 4;
    }

    public int m_7445_() {
        return skyDarken;
    }

    /** Host: how much the time of day darkens sky light (0 at noon, 11 at night). */
    public void setSkyDarken(int skyDarken) {
        this.skyDarken = skyDarken;
    }

    // Sounds and world events are neither played nor shown in the stand-in.

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_46796_(int type, BlockPos pos, int data) {
    }

    public void m_7605_(Entity entity, byte event) {
    }
}
