// Stand-in for Minecraft 1.20.1's LivingEntity: health, effects, attributes, equipment and the
// combat path with Forge's living events (attack, hurt, damage, death, knockback, jump, tick,
// visibility).
package net.minecraft.world.entity;

import com.google.common.collect.Multimap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes = new AttributeMap();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final RandomSource random = RandomSource.m_216327_();
    private float health;
    private float maxHealth = 20.0F;
    private boolean dead;
    private LivingEntity lastHurtByMob;
    private LivingEntity killCredit;
    public float f_20898_;
    public boolean f_20911_;
    public int f_20913_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = maxHealth;
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public float m_21233_() {
        return maxHealth;
    }

    /** Host: sets the maximum health and fills health to it. */
    public void setMaxHealth(float maxHealth) {
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public void m_5634_(float amount) {
        // No LivingHealEvent is posted here, unlike Forge's heal.
        if (m_21223_() > 0.0F) {
            m_21153_(m_21223_() + amount);
        }
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    /** isPickable: a living entity can be aimed at until it is removed. */
    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    public RandomSource m_217043_() {
        return random;
    }

    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    // Attributes

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.getInstance(attribute);
    }

    public double m_21133_(Attribute attribute) {
        return m_21051_(attribute).m_22135_();
    }

    public int m_21230_() {
        return (int) Math.floor(m_21133_(Attributes.f_22284_));
    }

    // Effects

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    public Collection<MobEffectInstance> m_21220_() {
        return effects.values();
    }

    /** Effects from another entity are added the same way; the stand-in does not keep their source. */
    public boolean m_147215_(MobEffectInstance instance, Entity source) {
        return m_7292_(instance);
    }

    /** Adds or strengthens an effect; the Added event sees the old instance before the new one is stored. */
    public boolean m_7292_(MobEffectInstance instance) {
        MobEffect effect = instance.m_19544_();
        MobEffectInstance old = effects.get(effect);
        // A weaker effect is dropped here; Minecraft keeps it hidden and resumes it when the
        // stronger one ends.
        if (old != null && old.m_19564_() > instance.m_19564_()) {
            return false;
        }
        // Of two equal amplifiers the longer stays; an infinite one outlasts any other.
        if (old != null && old.m_19564_() == instance.m_19564_()
                && (old.m_267577_() || !instance.m_267577_() && old.m_19557_() >= instance.m_19557_())) {
            return false;
        }
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, instance));
        if (old != null) {
            effect.removeAttributeModifiers(this);
        }
        effects.put(effect, instance);
        effect.addAttributeModifiers(this, instance.m_19564_());
        return true;
    }

    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = effects.remove(effect);
        if (removed == null) {
            return false;
        }
        effect.removeAttributeModifiers(this);
        return true;
    }

    /** Runs each effect's tick; an effect that runs out posts Expired and is then removed. */
    protected void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(effects.values())) {
            if (effects.get(instance.m_19544_()) != instance) {
                continue;
            }
            if (!instance.tick(this)) {
                MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, instance));
                if (effects.get(instance.m_19544_()) == instance) {
                    m_21195_(instance.m_19544_());
                }
            }
        }
    }

    // Equipment

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    /** Puts a stack in a slot, moving the attribute modifiers of the old and new stacks. */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = m_6844_(slot);
        // Modifiers move at once here; Minecraft moves them on the entity's next tick.
        applyItemModifiers(old.m_41638_(slot), false);
        equipment.put(slot, stack);
        applyItemModifiers(stack.m_41638_(slot), true);
    }

    private void applyItemModifiers(Multimap<Attribute, AttributeModifier> modifiers, boolean add) {
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance instance = m_21051_(attribute);
            instance.m_22120_(modifier.m_22209_());
            if (add) {
                instance.m_22118_(modifier);
            }
        });
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public void m_5810_() {
    }

    // Combat

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_().m_5776_() || m_21224_()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        if (source.m_7639_() instanceof LivingEntity attacker) {
            m_6703_(attacker);
        }
        if (f_19802_ > 10) {
            if (amount <= f_20898_) {
                return false;
            }
            float extra = amount - f_20898_;
            f_20898_ = amount;
            m_6475_(source, extra);
        } else {
            f_20898_ = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            Entity attacker = source.m_7639_();
            if (attacker != null) {
                m_147240_(0.4D, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
            }
        }
        if (m_21224_()) {
            m_6667_(source);
        }
        return true;
    }

    /** Hurt event, armour, Resistance, damage event, then the health loss. */
    protected void m_6475_(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0.0F) {
            return;
        }
        amount = hurt.getAmount();
        if (!source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268490_)) {
            // Armour toughness is ignored, as if it were zero. For example, armour 10 against 8
            // damage gives max(2, 6) = 6, so 8 × (1 − 6/25) = 6.08.
            float armor = m_21230_();
            float effective = Math.max(armor / 5.0F, armor - amount / 2.0F);
            amount = amount * (1.0F - Math.min(20.0F, effective) / 25.0F);
        }
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null) {
            amount = Math.max(0.0F, amount * (1.0F - (resistance.m_19564_() + 1) * 0.2F));
        }
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage) || damage.getAmount() <= 0.0F) {
            return;
        }
        m_21153_(m_21223_() - damage.getAmount());
    }

    public void m_6667_(DamageSource source) {
        if (dead) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            if (m_21223_() <= 0.0F) {
                m_21153_(Math.max(m_21223_(), 0.0F));
            }
            return;
        }
        dead = true;
        if (source.m_7639_() instanceof LivingEntity killer) {
            killCredit = killer;
        }
        onDied();
    }

    /** What happens once death went through: a mob is removed, a player waits to respawn. */
    protected void onDied() {
        // Removed at once here; Minecraft removes a dead mob after 20 ticks of dying.
        m_142687_(RemovalReason.KILLED);
    }

    /** Host: a respawned entity is alive again. */
    @Override
    public void revive() {
        super.revive();
        dead = false;
        health = m_21233_();
    }

    public void m_6703_(LivingEntity attacker) {
        lastHurtByMob = attacker;
    }

    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    public LivingEntity m_21232_() {
        return killCredit != null ? killCredit : lastHurtByMob;
    }

    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        strength = event.getStrength() * (1.0D - m_21133_(Attributes.f_22278_));
        if (strength <= 0.0D) {
            return;
        }
        f_19864_ = true;
        Vec3 old = m_20184_();
        Vec3 push = new Vec3(event.getRatioX(), 0.0D, event.getRatioZ()).m_82541_().m_82490_(strength);
        m_20334_(old.f_82479_ / 2.0D - push.f_82479_, m_20096_() ? Math.min(0.4D, old.f_82480_ / 2.0D + strength) : old.f_82480_,
                old.f_82481_ / 2.0D - push.f_82481_);
    }

    /** Nothing jumps on its own in the stand-in (a jump is m_6135_), so there is no jump to stop. */
    public void m_6862_(boolean jumping) {
    }

    /** A jump: upward motion, then the jump event. */
    public void m_6135_() {
        Vec3 motion = m_20184_();
        // Fixed at 0.42 here; Minecraft adds Jump Boost, the block's jump factor and a sprint
        // push.
        m_20334_(motion.f_82479_, 0.42D, motion.f_82481_);
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    public boolean m_6147_() {
        // Always false here; Minecraft checks for a climbable block at the entity's position.
        return false;
    }

    /** How visible this entity is to the looker, as Forge's LivingVisibilityEvent leaves it. */
    public double m_20968_(Entity looker) {
        // Starts at 1.0 here; Minecraft first lowers it for sneaking, invisibility or a matching
        // worn head.
        LivingEvent.LivingVisibilityEvent event = new LivingEvent.LivingVisibilityEvent(this, looker, 1.0D);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getVisibilityModifier();
    }

    /** A clip from eye to eye that meets no set block. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) {
            return false;
        }
        Vec3 from = m_146892_();
        Vec3 to = other.m_146892_();
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        // Sounds are played nowhere in the stand-in.
    }

    /**
     * Empty here; Minecraft's travel applies movement, gravity and friction.
     */
    public void m_7023_(Vec3 travelVector) {
    }

    public void m_267651_(boolean flying) {
    }

    /** One server tick: the living tick event, effects, then movement by the delta. */
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        super.m_8119_();
        if (m_213877_()) {
            return;
        }
        tickEffects();
        aiStep();
    }

    /** What the entity does on its own each tick; mobs run their goals here. */
    protected void aiStep() {
    }
}
