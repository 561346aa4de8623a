// The example: does the host's part and no more. It loads the mod, starts the server, then reads lines
// from standard input until it ends, and saves and stops the server:
//   join Alice          Alice joins with the mod's client
//   join Bob vanilla    Bob joins with a client that lacks the mod
//   leave Bob           Bob leaves
//   op Alice            Alice becomes an operator
//   Alice /pay Bob 50   Alice types a command (from the chat, which closes her open screen first)
//   /economyadmin save  the server console types a command
//   Alice click Accounts    Alice clicks the first thing her screen shows with exactly that text
//   Alice type 2 45     Alice clicks into her screen's text field 2 (0 is the first), clears it, types 45
//   Alice key 258       Alice presses a key (GLFW codes: Tab 258, Enter 257, Backspace 259, Esc 256)
//   Alice scroll 320 150 -1 the mouse wheel at that point of Alice's screen
//   Bob slot 30         Bob clicks slot 30 of his open chest menu
// It prints every chat line as "[Alice] text", every screen that opens with the strings of its first
// frame, after each screen input what the screen shows then, a chest menu that opens or is clicked as the
// names in its non-empty slots, and the console's output as "[server] text".
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerInput;

public final class Example {
    private static String lastLine = "";

    private Example() {
    }

    public static void main(String[] args) throws IOException {
        Host.out = line -> {
            lastLine = line;
            System.out.println(line);
        };
        Host.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            String[] words = line.trim().split(" +", 2);
            if (line.isBlank() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            switch (words[0]) {
                case "join" -> {
                    String[] rest = words[1].split(" +");
                    Host.join(rest[0], !(rest.length > 1 && rest[1].equals("vanilla")));
                }
                case "leave" -> Host.leave(words[1]);
                case "op" -> Host.op(words[1]);
                default -> {
                    ServerPlayer player = Host.server().getPlayerList().getPlayerByName(words[0]);
                    if (words[0].startsWith("/")) {
                        Host.command(null, line.trim());
                    } else if (player != null && words.length > 1 && words[1].startsWith("/")) {
                        Host.command(player, words[1]);
                    } else if (player == null || words.length < 2 || !input(player, words[1].split(" +", 2))) {
                        System.out.println("unknown line: " + line);
                    }
                }
            }
        }
        Host.stop();
    }

    /** The player acts on their screen or chest menu, which then prints what it shows; false for an unknown input. */
    private static boolean input(ServerPlayer player, String[] words) {
        String name = "[" + player.getPlainTextName() + "] ";
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "click" -> {
                if (!Host.click(player, rest)) {
                    System.out.println(name + "'" + rest + "' is not shown");
                    return true;
                }
            }
            case "type" -> {
                String[] field = rest.split(" ", 2);
                if (!Host.type(player, Integer.parseInt(field[0]), field.length > 1 ? field[1] : "")) {
                    System.out.println(name + "no text field " + field[0]);
                    return true;
                }
            }
            case "key" -> player.client.key(Integer.parseInt(rest));
            case "scroll" -> {
                String[] at = rest.split(" +");
                player.client.scroll(Integer.parseInt(at[0]), Integer.parseInt(at[1]), Double.parseDouble(at[2]));
            }
            case "slot" -> {
                if (player.containerMenu == player.inventoryMenu) {
                    System.out.println(name + "no chest menu is open");
                } else {
                    player.containerMenu.clicked(Integer.parseInt(rest), 0, ContainerInput.PICKUP, player);
                    System.out.println(name + "now: " + player.containerMenu.getClass().getSimpleName() + " " + Host.slots(player.containerMenu));
                }
                return true;
            }
            default -> {
                return false;
            }
        }
        var screen = player.client.gui.screen();
        String shows = screen == null ? "no screen" : screen.getClass().getSimpleName() + " " + player.client.lastFrame().strings();
        // A screen that the input opened was printed already; what it shows is printed once.
        if (!lastLine.equals(name + "screen: " + shows)) {
            System.out.println(name + "now: " + shows);
        }
        return true;
    }
}
