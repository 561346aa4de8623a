// Stand-in for Mojang's Brigadier: a single word or the greedy rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /**
     * This stub has no string() for quoted phrases, unlike Brigadier.
     */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public boolean greedy() {
        return greedy;
    }

    /** A word holds only the characters allowed in an unquoted string: 0-9 A-Z a-z _ - . + */
    @Override
    public String parse(String text) throws CommandSyntaxException {
        if (!greedy && !text.matches("[0-9A-Za-z_\\-.+]*")) {
            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data: " + text);
        }
        return text;
    }
}
