// Stand-in for Mojang's Brigadier: parses one typed argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * The argument gets the token's text, not a StringReader as in Brigadier.
     */
    T parse(String text) throws CommandSyntaxException;

    /** A greedy argument takes the rest of the line. */
    default boolean greedy() {
        return false;
    }
}
