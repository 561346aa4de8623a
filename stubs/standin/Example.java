// The example: does the host's part and no more. It loads the mod, starts the server, then reads lines
// from standard input until it ends, and saves and stops the server:
//   join Alice          Alice joins with the mod's client
//   join Bob vanilla    Bob joins with a client that lacks the mod
//   leave Bob           Bob leaves
//   op Alice            Alice becomes an operator
//   Alice /pay Bob 50   Alice types a command
//   /economyadmin save  the server console types a command
// It prints every chat line as "[Alice] text", every screen that opens with the strings of its first
// frame, and the console's output as "[server] text".
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws IOException {
        Host.out = System.out::println;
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
                    if (words[0].startsWith("/")) {
                        Host.command(null, line.trim());
                    } else if (Host.server().getPlayerList().getPlayerByName(words[0]) != null && words.length > 1) {
                        Host.command(Host.server().getPlayerList().getPlayerByName(words[0]), words[1]);
                    } else {
                        System.out.println("unknown line: " + line);
                    }
                }
            }
        }
        Host.stop();
    }
}
