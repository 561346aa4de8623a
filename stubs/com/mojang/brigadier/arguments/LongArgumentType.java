// Stand-in for Mojang's Brigadier: a bounded long argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class LongArgumentType implements ArgumentType<Long> {
    private final long min;

    private LongArgumentType(long min) {
        this.min = min;
    }

    public static LongArgumentType longArg() {
        return longArg(Long.MIN_VALUE);
    }

    /**
     * Only a lower bound is kept, and Brigadier's longArg(min, max) is missing.
     */
    public static LongArgumentType longArg(long min) {
        return new LongArgumentType(min);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(String text) throws CommandSyntaxException {
        long value;
        try {
            // Long.parseLong accepts a leading plus sign, which Brigadier rejects.
            value = Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid long '" + text + "'");
        }
        checkBounds("Long", value, min, Long.MAX_VALUE);
        return value;
    }

    static void checkBounds(String kind, long value, long min, long max) throws CommandSyntaxException {
        if (value < min) {
            throw new CommandSyntaxException(kind + " must not be less than " + min + ", found " + value);
        }
        if (value > max) {
            throw new CommandSyntaxException(kind + " must not be more than " + max + ", found " + value);
        }
    }
}
