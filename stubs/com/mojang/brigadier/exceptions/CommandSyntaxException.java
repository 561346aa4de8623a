// Stand-in for Mojang's Brigadier: the error a command line gives when it can't be parsed or run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Brigadier builds this from an exception type and a message, not from a plain string.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
