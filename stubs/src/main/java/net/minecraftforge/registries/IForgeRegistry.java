// Stand-in for Forge's registry interface: names to objects, filled when registration fires.
package net.minecraftforge.registries;

import java.util.Collection;
import net.minecraft.resources.ResourceLocation;

/**
 * Forge's interface also declares containsKey and getRegistryKey.
 */
public interface IForgeRegistry<T> {
    T getValue(ResourceLocation key);

    ResourceLocation getKey(T value);

    Collection<T> getValues();
}
