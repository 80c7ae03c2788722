// Stand-in for FML's mod loading: finds the class path roots that carry META-INF/mods.toml,
// constructs each @Mod class with its own mod bus, registers the @EventBusSubscriber classes of
// that root on the bus they name (client-only ones only where a client runs), then fires
// registration on every mod bus.
package net.minecraftforge.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraftforge.api.distmarker.Dist;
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
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            List<String> classNames = modClassNames(new File(entry));
            List<Class<?>> classes = new ArrayList<>();
            for (String name : classNames) {
                try {
                    classes.add(Class.forName(name, false, ModLoader.class.getClassLoader()));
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
        for (IEventBus bus : MOD_BUSES) {
            bus.post(new RegisterEvent());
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
            if (annotation == null || !Arrays.asList(annotation.value()).contains(dist)
                    || !(annotation.modid().isEmpty() || annotation.modid().equals(modId))) {
                continue;
            }
            (annotation.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
        }
    }

    /** The classes of a class path root that holds META-INF/mods.toml; none for other roots. */
    private static List<String> modClassNames(File root) {
        List<String> names = new ArrayList<>();
        try {
            if (root.isDirectory()) {
                if (!new File(root, "META-INF/mods.toml").isFile()) {
                    return names;
                }
                Path base = root.toPath();
                try (Stream<Path> files = Files.walk(base)) {
                    files.filter(path -> path.toString().endsWith(".class"))
                            .forEach(path -> names.add(className(base.relativize(path).toString().replace(File.separatorChar, '/'))));
                }
            } else if (root.isFile() && root.getName().endsWith(".jar")) {
                try (JarFile jar = new JarFile(root)) {
                    if (jar.getEntry("META-INF/mods.toml") == null) {
                        return names;
                    }
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        String entry = entries.nextElement().getName();
                        if (entry.endsWith(".class")) {
                            names.add(className(entry));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
