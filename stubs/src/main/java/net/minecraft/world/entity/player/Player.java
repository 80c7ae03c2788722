// Stand-in for Minecraft 1.20.1's Player: profile, inventory, experience levels, messages and
// melee attack through AttackEntityEvent.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final List<Component> chatMessages = new ArrayList<>();
    private final List<Component> actionBarMessages = new ArrayList<>();
    private final List<ItemStack> dropped = new ArrayList<>();
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    public int f_36078_;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        m_21051_(Attributes.f_22279_).setBaseValue(0.1D);
        m_21051_(Attributes.f_22281_).setBaseValue(1.0D);
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public void m_6885_() {
    }

    /** Whether this player may hurt the other; there are no teams in the stand-in. */
    public boolean m_7099_(Player other) {
        return true;
    }

    /** Forge: how far the player reaches blocks, from the block reach attribute's base. */
    public double getBlockReach() {
        return m_7500_() ? 5.0D : 4.5D;
    }

    public boolean m_7500_() {
        return false;
    }

    @Override
    public boolean m_5833_() {
        return false;
    }

    public HumanoidArm m_5737_() {
        return mainArm;
    }

    public void m_36163_(HumanoidArm arm) {
        mainArm = arm;
    }

    public void m_6749_(int levels) {
        // Only the level is clamped at zero; Minecraft also resets progress and total experience.
        f_36078_ = Math.max(0, f_36078_ + levels);
    }

    /** Shows a message in chat or, when actionBar is true, above the hotbar. */
    public void m_5661_(Component message, boolean actionBar) {
        (actionBar ? actionBarMessages : chatMessages).add(message);
    }

    public List<Component> getChatMessages() {
        return chatMessages;
    }

    public List<Component> getActionBarMessages() {
        return actionBarMessages;
    }

    /** Drops a stack on the ground; the stand-in keeps dropped stacks in a list. */
    public Object m_36176_(ItemStack stack, boolean includeThrower) {
        dropped.add(stack);
        return stack;
    }

    public List<ItemStack> getDroppedItems() {
        return dropped;
    }

    /** A melee attack: AttackEntityEvent first, then a player-attack hurt with the attack damage. */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) {
            return;
        }
        // No cooldown scaling, critical or sweep hits here, which Minecraft's attack applies.
        if (target.m_6097_()) {
            target.m_6469_(m_269291_().m_269075_(this), (float) m_21133_(Attributes.f_22281_));
        }
    }

    /** Forge's PlayerTickEvent START and END around the tick. */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /** A dead player stays in the level until it respawns. */
    @Override
    protected void onDied() {
    }
}
