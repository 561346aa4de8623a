// Stand-in for Minecraft's Component: literal or translatable chat text. getString() looks a key up in
// every assets/*/lang/en_us.json on the classpath and fills in %s / %1$s; an unknown key shows as the key.
// As the game's own language does, it names vanilla items and blocks ("Mangrove Log" for mangrove_log).
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;

public class Component {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s|%%");
    private static final Pattern VANILLA = Pattern.compile("(?:item|block)\\.minecraft\\.([a-z0-9_]+)");
    private static Map<String, String> language;

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<ChatFormatting> styles = new ArrayList<>();

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    public static Component empty() {
        return literal("");
    }

    public Component withStyle(ChatFormatting style) {
        styles.add(style);
        return this;
    }

    public List<ChatFormatting> getStyles() {
        return Collections.unmodifiableList(styles);
    }

    public Component copy() {
        Component copy = new Component(text, key, args);
        copy.styles.addAll(styles);
        return copy;
    }

    public String getString() {
        if (key == null) {
            return text;
        }
        String pattern = language().getOrDefault(key, vanillaName(key));
        Matcher matcher = ARGUMENT.matcher(pattern);
        StringBuilder result = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = "%";
            if (!matcher.group().equals("%%")) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                // A number past the arguments given fills in nothing here, while the game then
                // shows the whole pattern unfilled.
                Object arg = index < args.length ? args[index] : "";
                replacement = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    /** A vanilla item's or block's name, made from its id's words; any other key stays as it is. */
    private static String vanillaName(String key) {
        Matcher id = VANILLA.matcher(key);
        if (!id.matches()) {
            return key;
        }
        // Only each word's first letter is raised, so tnt gives Tnt where the game's own language
        // says TNT.
        StringBuilder name = new StringBuilder();
        for (String word : id.group(1).split("_")) {
            if (!word.isEmpty()) {
                name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return name.toString();
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            try {
                for (URL assets : Collections.list(Component.class.getClassLoader().getResources("assets"))) {
                    if (assets.getProtocol().equals("jar")) {
                        JarURLConnection connection = (JarURLConnection) assets.openConnection();
                        for (var entry : Collections.list(connection.getJarFile().entries())) {
                            if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                                load(connection.getJarFile().getInputStream(entry));
                            }
                        }
                    } else {
                        try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(Path.of(assets.toURI()))) {
                            for (Path namespace : namespaces) {
                                Path file = namespace.resolve("lang/en_us.json");
                                if (Files.exists(file)) {
                                    load(Files.newInputStream(file));
                                }
                            }
                        }
                    }
                }
            } catch (IOException | java.net.URISyntaxException e) {
                throw new IllegalStateException("Cannot read the language files", e);
            }
        }
        return language;
    }

    private static void load(InputStream stream) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            language.putAll(new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType()));
        }
    }
}
