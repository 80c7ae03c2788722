// Stand-in for Minecraft 1.20.1's Entity: position, box, motion, tags and removal. Nothing moves
// but by its delta; collisions stop a move at the first set block.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }

    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private final CompoundTag persistentData = new CompoundTag();
    protected final SynchedEntityData f_19804_;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private boolean onGround;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private Pose pose = Pose.STANDING;
    private Component customName;
    private int remainingFireTicks;
    private RemovalReason removalReason;
    public int f_19797_;
    public int f_19802_;
    public float f_19789_;
    public boolean f_19862_;
    public boolean f_19864_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
        m_6034_(0.0D, 0.0D, 0.0D);
    }

    protected void m_8097_() {
    }

    public Level m_9236_() {
        return level;
    }

    /** Host: moves the entity into another level (dimension change). */
    public void setLevel(Level level) {
        this.level = level;
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public double m_20227_(double scale) {
        return y + m_20206_() * scale;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float halfWidth = m_20205_() / 2.0F;
        bb = new AABB(x - halfWidth, y, z - halfWidth, x + halfWidth, y + m_20206_(), z + halfWidth);
    }

    public void m_146884_(Vec3 position) {
        m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    public AABB m_20191_() {
        return bb;
    }

    public float m_20205_() {
        return type == null ? 0.6F : type.getWidth();
    }

    public float m_20206_() {
        return type == null ? 1.8F : type.getHeight();
    }

    public float m_20192_() {
        return m_20206_() * 0.85F;
    }

    public double m_20188_() {
        return y + m_20192_();
    }

    public Vec3 m_146892_() {
        return new Vec3(x, y + m_20192_(), z);
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public float m_6080_() {
        // Gives the body yaw here; Minecraft's base Entity returns 0 for head yaw.
        return yRot;
    }

    public void m_5616_(float headYRot) {
    }

    public void m_5618_(float bodyYRot) {
    }

    /** The unit vector the entity looks along, from its pitch and yaw. */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    public double m_20238_(Vec3 point) {
        return m_20275_(point.f_82479_, point.f_82480_, point.f_82481_);
    }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    /** Moves by the given offset, stopping at the first set block the box would enter. */
    public void m_6478_(MoverType type, Vec3 movement) {
        AABB moved = bb.m_82383_(movement);
        // A blocked move is dropped whole; Minecraft clips the move against each axis and slides
        // along the block.
        if (level.m_45756_(this, moved)) {
            m_6034_(x + movement.f_82479_, y + movement.f_82480_, z + movement.f_82481_);
            f_19862_ = false;
        } else {
            f_19862_ = movement.f_82479_ != 0.0D || movement.f_82481_ != 0.0D;
        }
        readOnGround();
    }

    /** On the ground while a set block is just below the box. */
    private void readOnGround() {
        onGround = !level.m_45756_(this, bb.m_82386_(0.0D, -0.01D, 0.0D));
    }

    public boolean m_20096_() {
        return onGround;
    }

    /** The stand-in has no water. */
    public boolean m_20069_() {
        return false;
    }

    /** The stand-in has no vehicles to ride. */
    public boolean m_20159_() {
        return false;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_6047_() {
        return shiftKeyDown;
    }

    /** With no water there is no swimming. */
    public boolean m_20151_() {
        return false;
    }

    /** A name tag is only drawn. */
    public void m_20340_(boolean customNameVisible) {
    }

    /** Sounds are played nowhere in the stand-in, so there is nothing to silence. */
    public void m_20225_(boolean silent) {
    }

    /** Nothing falls in the stand-in, so there is no gravity to switch off. */
    public void m_20242_(boolean noGravity) {
    }

    /** The glowing outline is only drawn, and nothing is drawn in the stand-in. */
    public void m_146915_(boolean glowing) {
    }

    public void m_20254_(int seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    public int m_20094_() {
        return remainingFireTicks;
    }

    public Pose m_20089_() {
        return pose;
    }

    public void m_20124_(Pose pose) {
        this.pose = pose;
    }

    public boolean m_8077_() {
        return customName != null;
    }

    public Component m_7770_() {
        return customName;
    }

    public void m_6593_(Component name) {
        customName = name;
    }

    public boolean m_6673_(DamageSource source) {
        // Nothing in the stand-in makes an entity invulnerable on its own; subclasses decide.
        return false;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        // True whenever not invulnerable; Minecraft's base Entity marks itself hurt but returns
        // false.
        return !m_6673_(source);
    }

    public boolean m_6084_() {
        return removalReason == null;
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_6097_() {
        return true;
    }

    /** Whether the entity keeps ticking where nothing is loaded around it. */
    public boolean m_271807_() {
        return false;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            level.removeEntity(this);
        }
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** Forge: called once the level has added the entity. */
    public void onAddedToWorld() {
    }

    /** Forge: called once the level has removed the entity. */
    public void onRemovedFromWorld() {
    }

    /** Host: clears the removal mark when an entity comes back, e.g. a player respawning. */
    public void revive() {
        removalReason = null;
    }

    public double m_6143_() {
        return 0.0D;
    }

    public void m_8119_() {
        m_6075_();
    }

    /** One tick of plain physics: the entity moves by its delta, or reads whether it stands on a block. */
    public void m_6075_() {
        f_19797_++;
        if (f_19802_ > 0) {
            f_19802_--;
        }
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
        // Minecraft's base tick never moves the entity, since movement there comes from
        // subclasses; here every entity moves by its delta.
        if (!deltaMovement.equals(Vec3.f_82478_)) {
            m_6478_(MoverType.SELF, deltaMovement);
        } else {
            readOnGround();
        }
    }

    public void m_7380_(CompoundTag tag) {
    }

    public void m_7378_(CompoundTag tag) {
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        // Null here; in Minecraft this is abstract and each entity returns its spawn packet.
        return null;
    }

    public boolean m_7307_(Entity other) {
        return false;
    }

    public void m_6027_(double x, double y, double z) {
        m_6034_(x, y, z);
    }
}
