// Stand-in for Minecraft 1.20.1's Registry: the registry a ResourceKey<? extends Registry<T>> names.
// Holders are not modelled: an entry is referred to by its key (DamageSource takes the key of its
// damage type); entries themselves are kept by Forge's registries.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Registry<T> {
    // getHolderOrThrow: the entry's key, once checked to belong to this registry
    ResourceKey<T> m_246971_(ResourceKey<T> key);

    // The registry named by registryKey, as RegistryAccess hands it out.
    static <T> Registry<T> simple(ResourceKey<?> registryKey) {
        return key -> {
            if (!key.m_211136_().equals(registryKey.m_135782_())) {
                throw new IllegalStateException("Missing key in " + registryKey + ": " + key);
            }
            return key;
        };
    }
}
