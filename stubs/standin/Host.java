// Stand-in for the host that loads the mod: Fabric Loader's part (the entrypoints named in
// fabric.mod.json) and the server's (start, players joining and leaving, operators, commands typed
// by a player or the console, save and stop). It fires Fabric's events as the real host does, and acts
// for a player on their screen (clicking a text, typing into a field) as the player would.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class Host {
    /** Where chat, console and screen lines go; the example prints them. */
    public static Consumer<String> out = line -> {
    };
    private static boolean loaded;
    private static MinecraftServer server;

    private Host() {
    }

    public static void print(String line) {
        out.accept(line);
    }

    public static MinecraftServer server() {
        return server;
    }

    /** Loads the mod once: creates the main and client entrypoints of fabric.mod.json and calls them. */
    public static void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        JsonObject entrypoints;
        try (var reader = new InputStreamReader(Host.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = new Gson().fromJson(reader, JsonObject.class).getAsJsonObject("entrypoints");
            // Fabric also accepts entrypoint entries written as objects with a value field, and
            // lets the main or client list be left out; here every entry must be a plain string
            // and both lists must exist, and client entrypoints run even though Fabric runs them
            // only on a client.
            for (JsonElement name : entrypoints.getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
            for (JsonElement name : entrypoints.getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException("Cannot load the mod", e);
        }
    }

    /** Starts a new server: commands are registered, then SERVER_STARTED fires. */
    public static MinecraftServer start() {
        load();
        server = new MinecraftServer();
        for (CommandRegistrationCallback callback : CommandRegistrationCallback.EVENT.listeners()) {
            // Fabric passes a registry context and the registration environment to each callback;
            // this stub passes null for both.
            callback.register(server.getCommands(), null, null);
        }
        ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(listener -> listener.onServerStarted(server));
        return server;
    }

    /** A player joins, with a client that has the mod or a vanilla one; JOIN fires. */
    public static ServerPlayer join(String name, boolean modded) {
        ServerPlayer player = new ServerPlayer(server, name);
        player.client = new Minecraft(player, modded);
        server.getPlayerList().getPlayers().add(player);
        for (ServerPlayConnectionEvents.Join listener : ServerPlayConnectionEvents.JOIN.listeners()) {
            // Fabric passes a packet sender here; this stub passes null.
            listener.onPlayReady(new ServerGamePacketListenerImpl(player), null, server);
        }
        return player;
    }

    public static void leave(String name) {
        // No DISCONNECT event fires here, unlike Fabric, which fires it when a player leaves.
        server.getPlayerList().getPlayers().remove(server.getPlayerList().getPlayerByName(name));
    }

    public static void op(String name) {
        server.op(name);
    }

    /**
     * Runs a command line as the player (the console when null); a syntax error is shown as that player sees it.
     * A player types it in the chat, which closes their open screen, or a vanilla client's chest menu, first.
     */
    public static void command(ServerPlayer player, String line) {
        if (player != null) {
            player.client.setScreenAndShow(null);
            player.containerMenu = player.inventoryMenu;
        }
        CommandSourceStack source = player == null ? server.createCommandSourceStack() : player.createCommandSourceStack();
        try {
            server.getCommands().execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    /** Clicks the first thing the player's screen shows with exactly this text; false when nothing shows it. */
    public static boolean click(ServerPlayer player, String text) {
        Optional<GuiGraphicsExtractor.Drawn> target = player.client.frame().drawn().stream()
                .filter(drawn -> drawn.text().equals(text)).findFirst();
        target.ifPresent(drawn -> player.client.click(drawn.x() + 1, drawn.y() + 1));
        return target.isPresent();
    }

    /** Clicks into the screen's index-th text field, clears it with Backspace and types the text; false when there is none. */
    public static boolean type(ServerPlayer player, int index, String text) {
        List<EditBox> fields = fields(player);
        if (index < 0 || index >= fields.size()) {
            return false;
        }
        EditBox field = fields.get(index);
        player.client.click(field.getX() + 1, field.getY() + 1);
        for (int left = field.getValue().length(); left > 0; left--) {
            player.client.key(259);
        }
        player.client.type(text);
        return true;
    }

    /** The text fields of the player's open screen, in the order the screen added them. */
    public static List<EditBox> fields(ServerPlayer player) {
        return player.client.gui.screen() == null ? List.of() : player.client.gui.screen().children().stream()
                .filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
    }

    /** The names in a menu's non-empty slots, each with its number, as a player sees them in a chest. */
    public static String slots(AbstractContainerMenu menu) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < menu.slots.size(); i++) {
            if (!menu.getSlot(i).getItem().isEmpty()) {
                names.append(names.isEmpty() ? "" : ", ").append(i).append(' ').append(menu.getSlot(i).getItem().getHoverName().getString());
            }
        }
        return "[" + names + "]";
    }

    /** What the game would offer for the last word of a partly typed command line. */
    public static List<String> complete(ServerPlayer player, String line) {
        return server.getCommands().complete(line.startsWith("/") ? line.substring(1) : line, player.createCommandSourceStack());
    }

    /** Saves (BEFORE_SAVE) and stops (SERVER_STOPPING) the server. */
    public static void stop() {
        ServerLifecycleEvents.BEFORE_SAVE.listeners().forEach(listener -> listener.onBeforeSave(server, true, true));
        // SERVER_STOPPED never fires after this, unlike on a real server, where it follows
        // SERVER_STOPPING.
        ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(listener -> listener.onServerStopping(server));
    }
}
