// Stand-in for Minecraft 1.20.1's EntityDataSerializers: the serializers for synced entity data.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    // BOOLEAN
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() {
    };

    private EntityDataSerializers() {
    }
}
