// Stand-in for FML's mod loading: finds the class path roots that carry META-INF/mods.toml,
// constructs each @Mod class with its own mod bus, registers the @EventBusSubscriber classes of
// that root on the bus they name (client-only ones only where a client runs), then fires
// registration, and the key mapping and entity renderer registration where a client runs, on
// every mod bus.
package net.minecraftforge.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();
    private static final List<Object> MODS = new ArrayList<>();

    private ModLoader() {
    }

    /** Loads every mod on the class path as the given side; returns the constructed mod objects. */
    public static List<Object> loadMods(Dist dist) {
        FMLEnvironment.dist = dist;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (URL marker : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                List<Class<?>> classes = new ArrayList<>();
                for (String name : modClassNames(marker)) {
                    try {
                        classes.add(Class.forName(name, false, loader));
                    } catch (ClassNotFoundException | LinkageError e) {
                        // A class that can't be loaded here can't carry a mod annotation we use.
                    }
                }
                for (Class<?> modClass : classes) {
                    Mod mod = modClass.getAnnotation(Mod.class);
                    if (mod != null) {
                        constructMod(mod.value(), modClass, classes, dist);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // No setup events such as FMLCommonSetupEvent or FMLClientSetupEvent are posted here,
        // unlike FML, which sends them to each mod bus.
        for (IEventBus bus : MOD_BUSES) {
            // Posted once per mod bus with no registry key, whereas Forge posts a RegisterEvent
            // once for each registry.
            bus.post(new RegisterEvent());
            if (dist == Dist.CLIENT) {
                RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
                bus.post(keys);
                Minecraft.m_91087_().f_91066_.keyMappings.addAll(keys.getKeyMappings());
                bus.post(new EntityRenderersEvent.RegisterRenderers());
            }
        }
        return MODS;
    }

    public static List<IEventBus> modBuses() {
        return MOD_BUSES;
    }

    private static void constructMod(String modId, Class<?> modClass, List<Class<?>> classes, Dist dist) {
        IEventBus modBus = new EventBus();
        MOD_BUSES.add(modBus);
        ModList.get().add(modId);
        try {
            MODS.add(modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(new FMLJavaModLoadingContext(modBus)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modId, e);
        }
        for (Class<?> subscriber : classes) {
            Mod.EventBusSubscriber annotation = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
            // An empty modid matches every mod built from this root, so a subscriber beside two
            // @Mod classes is registered for both; FML reads an empty modid as the subscriber's
            // own mod and registers it once.
            if (annotation == null || !Arrays.asList(annotation.value()).contains(dist)
                    || !(annotation.modid().isEmpty() || annotation.modid().equals(modId))) {
                continue;
            }
            (annotation.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
        }
    }

    /** The classes beside a META-INF/mods.toml, in a directory or a jar. */
    private static List<String> modClassNames(URL marker) throws IOException {
        List<String> names = new ArrayList<>();
        if (marker.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) marker.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                    String entry = entries.nextElement().getName();
                    if (entry.endsWith(".class")) {
                        names.add(className(entry));
                    }
                }
            }
            return names;
        }
        Path base;
        try {
            base = Path.of(marker.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        try (Stream<Path> files = Files.walk(base)) {
            files.filter(path -> path.toString().endsWith(".class"))
                    .forEach(path -> names.add(className(base.relativize(path).toString().replace(File.separatorChar, '/'))));
        }
        return names;
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
