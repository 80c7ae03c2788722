// Stand-in for Forge's DeferredRegister: queues entries and registers them when the mod bus it
// is attached to receives RegisterEvent.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final ForgeRegistry<T> registry;
    private final String modId;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean attached;

    private DeferredRegister(ForgeRegistry<T> registry, String modId) {
        this.registry = registry;
        this.modId = modId;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modId) {
        return new DeferredRegister<>((ForgeRegistry<B>) registry, modId);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modId) {
        return new DeferredRegister<>(ForgeRegistries.byKey(key), modId);
    }

    /**
     * Forge rejects a duplicate name here with IllegalArgumentException, but this stub queues it,
     * and the clash only shows up as IllegalStateException from ForgeRegistry once RegisterEvent
     * fires.
     */
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> handle = new RegistryObject<>(ResourceLocation.fromNamespaceAndPath(modId, name));
        entries.put(handle, supplier);
        return handle;
    }

    public void register(IEventBus bus) {
        if (attached) {
            throw new IllegalStateException("DeferredRegister already attached to a bus");
        }
        attached = true;
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, event -> registerAll());
    }

    @SuppressWarnings("unchecked")
    private void registerAll() {
        entries.forEach((handle, supplier) -> {
            T value = supplier.get();
            registry.register(handle.getId(), value);
            ((RegistryObject<T>) handle).bind(value);
        });
    }
}
