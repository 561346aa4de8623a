// Stand-in for Minecraft's server: the player list, the operators, the command dispatcher and a console.
// Tasks handed to execute() run at once. standin.Host starts and stops it.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final Set<String> operators = new HashSet<>();
    public final List<String> console = new ArrayList<>();

    public PlayerList getPlayerList() {
        return playerList;
    }

    public CommandDispatcher<CommandSourceStack> getCommands() {
        return commands;
    }

    public void execute(Runnable task) {
        task.run();
    }

    public void op(String name) {
        operators.add(name.toLowerCase());
    }

    public boolean isOp(ServerPlayer player) {
        return operators.contains(player.getPlainTextName().toLowerCase());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null);
    }

    public void log(String line) {
        console.add(line);
        standin.Host.print("[server] " + line);
    }
}
