// Stand-in for Minecraft 1.20.1's ResourceManager: finds assets on the class path at
// assets/<namespace>/<path>, the layout of the mod's resources.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private final ClassLoader classLoader;

    public ResourceManager(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    // getResource
    public Optional<Resource> m_213713_(ResourceLocation location) {
        // A ResourceLocation prints as namespace:path.
        String id = location.toString();
        int colon = id.indexOf(':');
        URL url = this.classLoader.getResource("assets/" + id.substring(0, colon) + "/" + id.substring(colon + 1));
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    // getResourceOrThrow
    public Resource m_215593_(ResourceLocation location) throws FileNotFoundException {
        return m_213713_(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
    }
}
