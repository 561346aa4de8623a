// Stand-in for Mojang's Brigadier: a true/false argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class BoolArgumentType implements ArgumentType<Boolean> {
    public static BoolArgumentType bool() {
        return new BoolArgumentType();
    }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }

    /**
     * Parses a whole String, unlike Brigadier, which reads from a StringReader.
     */
    @Override
    public Boolean parse(String text) throws CommandSyntaxException {
        if (text.equals("true") || text.equals("false")) {
            return Boolean.parseBoolean(text);
        }
        throw new CommandSyntaxException("Invalid bool, expected true or false but found '" + text + "'");
    }
}
