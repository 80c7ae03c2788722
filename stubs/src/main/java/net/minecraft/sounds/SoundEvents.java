// Stand-in for Minecraft 1.20.1's SoundEvents: the game sounds the mod plays. Each is named by its
// field, since only which sound it is matters here.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11852_ = sound("f_11852_");
    public static final SoundEvent f_11871_ = sound("f_11871_");
    public static final SoundEvent f_11894_ = sound("f_11894_");
    public static final SoundEvent f_11899_ = sound("f_11899_");
    public static final SoundEvent f_11913_ = sound("f_11913_");
    public static final SoundEvent f_11937_ = sound("f_11937_");
    public static final SoundEvent f_12313_ = sound("f_12313_");
    public static final SoundEvent f_12316_ = sound("f_12316_");
    public static final SoundEvent f_12317_ = sound("f_12317_");
    public static final SoundEvent f_12423_ = sound("f_12423_");
    public static final SoundEvent f_12432_ = sound("f_12432_");
    public static final SoundEvent f_12437_ = sound("f_12437_");
    public static final SoundEvent f_12446_ = sound("f_12446_");
    public static final SoundEvent f_12473_ = sound("f_12473_");
    public static final SoundEvent f_12520_ = sound("f_12520_");
    public static final SoundEvent f_12522_ = sound("f_12522_");
    public static final SoundEvent f_12524_ = sound("f_12524_");
    public static final SoundEvent f_12548_ = sound("f_12548_");
    public static final SoundEvent f_12598_ = sound("f_12598_");

    private SoundEvents() {
    }

    /**
     * Each sound's location path here is just its field's name, and nothing is registered, unlike
     * the game, where each sound event has its own sound id and is registered.
     */
    private static SoundEvent sound(String name) {
        return SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("minecraft", name));
    }
}
