/*
 * Base for the tests. Before each test it wipes the config directory, seeds an empty economy data
 * file, clears pending refunds and resets the shared money GUI scale, then starts a server. Its
 * static helpers drive that server and each player's client: they join and op players, run
 * commands, read chat, inspect what the current screen draws, click drawn text and type into text
 * fields.
 */
package com.example.moneymod;

import com.example.moneymod.client.gui.settings.GuiSettingsScreen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeEach;
import standin.Host;

/**
 * Each test starts a new server of the host stand-in on empty data (the tests run in target/), with the
 * mod loaded as the host loads it, and acts as players and their clients do.
 */
abstract class HostTest {
    static final Path CONFIG = Path.of("config");

    @BeforeEach
    void startServer() throws IOException {
        if (Files.exists(CONFIG)) {
            try (Stream<Path> files = Files.walk(CONFIG)) {
                // Reverse order lists each directory's children before the directory itself, so
                // every directory is already empty when Files.delete reaches it.
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
        // The data of an earlier test in this JVM is replaced only by a data file that exists.
        Files.createDirectories(CONFIG);
        Files.writeString(CONFIG.resolve("economy_data.json"), "{}");
        // pendingRefunds is a static field on MoneyMod, so without this it would carry over
        // between tests in the same JVM.
        MoneyMod.pendingRefunds.clear();
        // A client's copy of the money GUI scale starts at 0 in a new game; here all clients share one JVM.
        GuiSettingsScreen.setGuiScale(0);
        Host.start();
    }

    static ServerPlayer join(String name) {
        return Host.join(name, true);
    }

    /**
     * Returns the same player so calls can nest, as in op(join("Alice")).
     */
    static ServerPlayer op(ServerPlayer player) {
        Host.op(player.getPlainTextName());
        return player;
    }

    /**
     * A null player runs the line as the server console, whose replies the tests read from
     * Host.server().console.
     */
    static void run(ServerPlayer player, String line) {
        Host.command(player, line);
    }

    static String lastChat(ServerPlayer player) {
        return player.chat.getLast();
    }

    static Screen screen(ServerPlayer player) {
        return player.client.gui.screen();
    }

    /** What the player's screen shows now. */
    static List<String> shown(ServerPlayer player) {
        return player.client.frame().strings();
    }

    /** Clicks the first thing the screen shows with exactly this text. */
    static void click(ServerPlayer player, String text) {
        if (!Host.click(player, text)) {
            throw new AssertionError("'" + text + "' is not shown: " + shown(player));
        }
    }

    /** The first thing the player's screen shows with exactly this text, and where. */
    static GuiGraphicsExtractor.Drawn drawn(ServerPlayer player, String text) {
        return player.client.frame().drawn().stream().filter(d -> d.text().equals(text)).findFirst().orElseThrow();
    }

    /**
     * The index counts the text fields of the current screen in the order Host.fields returns
     * them; an index past the end throws.
     */
    static EditBox field(ServerPlayer player, int index) {
        return Host.fields(player).get(index);
    }

    /** Clicks into the screen's index-th text field, clears it and types the text. */
    static void type(ServerPlayer player, int index, String text) {
        if (!Host.type(player, index, text)) {
            throw new AssertionError("No text field " + index);
        }
    }
}
