// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;

/** A component that can take siblings and formatting. */
public class MutableComponent implements Component {
    private final String key;
    private final String literal;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String key, String literal, Object[] args) {
        this.key = key;
        this.literal = literal;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formatting) {
        Collections.addAll(formats, formatting);
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(key, literal, args);
        c.siblings.addAll(siblings);
        c.formats.addAll(formats);
        return c;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? literal : Lang.format(key, args));
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    /** en_us translations: assets/<ns>/lang/en_us.json on the classpath, and a few vanilla keys. */
    private static final class Lang {
        private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
        private static final Pattern FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
        private static final Pattern VANILLA_NAME = Pattern.compile("(?:item|block|entity)\\.minecraft\\.([a-z0-9_]+)");
        private static final Map<String, String> TABLE = load();

        static String format(String key, Object[] args) {
            String pattern = TABLE.get(key);
            if (pattern == null) {
                Matcher vanilla = VANILLA_NAME.matcher(key);
                if (!vanilla.matches()) return key;
                // With no table entry, vanilla item, block and entity keys get a name built from
                // the id, so item.minecraft.porkchop gives Porkchop where the game's en_us gives
                // Raw Porkchop; other keys fall back to the key itself, as in the game.
                pattern = titleCase(vanilla.group(1));
            }
            StringBuilder sb = new StringBuilder();
            Matcher m = ARG.matcher(pattern);
            int next = 0;
            int end = 0;
            while (m.find()) {
                sb.append(pattern, end, m.start());
                end = m.end();
                if (m.group(2).equals("%")) {
                    sb.append('%');
                    continue;
                }
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (index >= 0 && index < args.length) {
                    Object arg = args[index];
                    sb.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
                }
            }
            return sb.append(pattern.substring(end)).toString();
        }

        private static String titleCase(String path) {
            StringBuilder sb = new StringBuilder();
            for (String word : path.split("_")) {
                if (word.isEmpty()) continue;
                if (sb.length() > 0) sb.append(' ');
                sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return sb.toString();
        }

        private static Map<String, String> load() {
            Map<String, String> table = new HashMap<>();
            // Only these two vanilla keys are built in, so other vanilla keys outside the pattern
            // above come back as the key, unlike the game, which has the full vanilla en_us table.
            table.put("gui.close", "Close");
            table.put("container.inventory", "Inventory");
            try {
                Enumeration<URL> roots = MutableComponent.class.getClassLoader().getResources("assets");
                while (roots.hasMoreElements()) {
                    URL root = roots.nextElement();
                    if ("file".equals(root.getProtocol())) {
                        try (var dirs = Files.list(Path.of(root.toURI()))) {
                            for (Path dir : (Iterable<Path>) dirs::iterator) {
                                Path file = dir.resolve("lang/en_us.json");
                                if (Files.isRegularFile(file)) {
                                    try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                                        read(r, table);
                                    }
                                }
                            }
                        }
                    } else if ("jar".equals(root.getProtocol())) {
                        JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            if (!FILE.matcher(entry.getName()).matches()) continue;
                            try (Reader r = new InputStreamReader(jar.getInputStream(entry), StandardCharsets.UTF_8)) {
                                read(r, table);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the language files", e);
            }
            return table;
        }

        private static void read(Reader reader, Map<String, String> table) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                table.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
