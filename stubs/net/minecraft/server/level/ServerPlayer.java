// Stand-in for Minecraft's ServerPlayer: a player on the server, with the client it joined with
// (a client with the mod, or a vanilla one).
package net.minecraft.server.level;

import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final ServerLevel level;
    private int containerCounter;
    public Minecraft client;

    public ServerPlayer(MinecraftServer server, String name) {
        super(name);
        this.level = new ServerLevel(server);
    }

    public ServerLevel level() {
        return level;
    }

    public BlockPos blockPosition() {
        // Always ZERO here; the game gives the block the player stands in.
        return BlockPos.ZERO;
    }

    /** The permission level: 4 for an operator, 0 otherwise. */
    public int permissions() {
        return level.getServer().isOp(this) ? 4 : 0;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(level.getServer(), this);
    }

    public OptionalInt openMenu(SimpleMenuProvider provider) {
        // The menu open before is not closed here, unlike in the game.
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.constructor().createMenu(containerCounter, getInventory(), this);
        standin.Host.print("[" + getPlainTextName() + "] menu: " + containerMenu.getClass().getSimpleName() + " " + provider.getDisplayName().getString() + " " + standin.Host.slots(containerMenu));
        return OptionalInt.of(containerCounter);
    }
}
