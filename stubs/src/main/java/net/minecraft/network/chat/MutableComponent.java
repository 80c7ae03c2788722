// Stand-in for Minecraft 1.20.1's MutableComponent: a component that can be appended to and styled.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.ChatFormatting;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unlike the game's MutableComponent, which holds a ComponentContents, this one keeps literal text
 * or a translation key with its arguments directly, and it translates from its own en_us table
 * instead of the game's Language.
 */
public final class MutableComponent implements Component {
    // %s or %d, either in order or numbered (%2$s), and %% for a percent sign.
    private static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    // Literal text, or null for a translatable component.
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null);
    }

    static MutableComponent translatable(String key, Object[] args) {
        return new MutableComponent(null, key, args);
    }

    // append
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    // append(String): appends literal text
    public MutableComponent m_130946_(String text) {
        return m_7220_(literal(text));
    }

    // withStyle
    @Override
    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.m_131157_(format);
        return this;
    }

    @Override
    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            m_130940_(format);
        }
        return this;
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public List<Component> m_7360_() {
        return siblings;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder result = new StringBuilder(text != null ? text : translate());
        for (Component sibling : siblings) {
            result.append(sibling.getString());
        }
        return result.toString();
    }

    // An unknown key reads as the key itself; a placeholder without an argument stays as written.
    private String translate() {
        String format = Lang.EN_US.get(key);
        if (format == null) {
            return key;
        }
        Matcher matcher = PLACEHOLDER.matcher(format);
        StringBuilder result = new StringBuilder();
        int nextArg = 0;
        while (matcher.find()) {
            String replacement;
            if (matcher.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : nextArg++;
                replacement = index >= 0 && index < args.length ? argString(args[index]) : matcher.group();
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String argString(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent c
                && Objects.equals(c.text, text)
                && Objects.equals(c.key, key)
                && Arrays.equals(c.args, args)
                && c.siblings.equals(siblings)
                && c.style.equals(style);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), siblings, style);
    }

    /**
     * Gives the resolved text here, whereas the game's toString prints a debug form with the
     * contents, siblings and style.
     */
    @Override
    public String toString() {
        return getString();
    }

    // The en_us translations of every assets/<namespace>/lang/en_us.json on the class path, read
    // on first use.
    private static final class Lang {
        private static final Logger LOGGER = LoggerFactory.getLogger(Lang.class);
        private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
        /**
         * The game takes translations from the selected language in loaded resource packs; this
         * table reads only en_us, straight from the class path, once, and a later file's key
         * overwrites an earlier one's.
         */
        static final Map<String, String> EN_US = load();

        private static Map<String, String> load() {
            Map<String, String> entries = new HashMap<>();
            for (Path root : classPathRoots()) {
                try {
                    if (Files.isDirectory(root)) {
                        readDirectory(root, entries);
                    } else if (Files.isRegularFile(root)) {
                        readJar(root, entries);
                    }
                } catch (IOException | RuntimeException e) {
                    LOGGER.warn("Could not read translations from {}", root, e);
                }
            }
            return entries;
        }

        // Directories and jars of the class path, found both through the class loader (which
        // sees entries a manifest-only jar points to) and through java.class.path.
        private static Set<Path> classPathRoots() {
            Set<Path> roots = new LinkedHashSet<>();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = MutableComponent.class.getClassLoader();
            }
            try {
                Enumeration<URL> urls = loader.getResources("assets");
                for (URL url : Collections.list(urls)) {
                    if (url.getProtocol().equals("file")) {
                        roots.add(Path.of(url.toURI()).getParent());
                    } else if (url.getProtocol().equals("jar")) {
                        roots.add(Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()));
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("Could not list class path resources", e);
            }
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (!entry.isEmpty()) {
                    roots.add(Path.of(entry).toAbsolutePath());
                }
            }
            return roots;
        }

        private static void readDirectory(Path root, Map<String, String> entries) throws IOException {
            Path assets = root.resolve("assets");
            if (!Files.isDirectory(assets)) {
                return;
            }
            try (Stream<Path> namespaces = Files.list(assets)) {
                for (Path namespace : namespaces.toList()) {
                    Path file = namespace.resolve("lang").resolve("en_us.json");
                    if (Files.isRegularFile(file)) {
                        try (InputStream in = Files.newInputStream(file)) {
                            read(in, entries);
                        }
                    }
                }
            }
        }

        private static void readJar(Path jar, Map<String, String> entries) throws IOException {
            try (ZipFile zip = new ZipFile(jar.toFile())) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    if (LANG_FILE.matcher(entry.getName()).matches()) {
                        try (InputStream in = zip.getInputStream(entry)) {
                            read(in, entries);
                        }
                    }
                }
            }
        }

        private static void read(InputStream in, Map<String, String> entries) throws IOException {
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    if (entry.getValue().isJsonPrimitive()) {
                        entries.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            }
        }
    }
}
