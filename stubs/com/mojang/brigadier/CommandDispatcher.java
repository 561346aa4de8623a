// Stand-in for Mojang's Brigadier: a small working dispatcher. It matches literals, parses arguments
// with their types, honours `requires`, runs the command, and completes a partly typed line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";

    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Brigadier's register returns the built LiteralCommandNode; this stub returns nothing.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Brigadier reads the line with a StringReader. Here it is first split into
        // space-separated tokens, so only a greedy argument can hold a space.
        String[] tokens = input.trim().split(" +");
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(tokens, tokens.length, source, arguments);
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN + ": " + input + "<--[HERE]");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The suggestions for the last, partly typed word of the line. */
    public List<String> complete(String input, S source) {
        String[] tokens = input.split(" ", -1);
        Map<String, Object> arguments = new HashMap<>();
        List<String> result = new ArrayList<>();
        String last = tokens[tokens.length - 1];
        try {
            ArgumentBuilder<S, ?> node = walk(tokens, tokens.length - 1, source, arguments);
            for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                if (!child.getRequirement().test(source)) {
                    continue;
                }
                // The prefix test is case-sensitive, while Brigadier compares literals in lower
                // case.
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().startsWith(last)) {
                    result.add(literal.getLiteral());
                } else if (child instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null) {
                    SuggestionsBuilder builder = new SuggestionsBuilder(input, input.length() - last.length());
                    @SuppressWarnings("unchecked")
                    SuggestionProvider<S> provider = (SuggestionProvider<S>) argument.getSuggestionsProvider();
                    result.addAll(provider.getSuggestions(new CommandContext<>(source, arguments), builder).join().getList());
                }
            }
        } catch (CommandSyntaxException e) {
            return List.of();
        }
        return result;
    }

    private ArgumentBuilder<S, ?> walk(String[] tokens, int count, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        for (int i = 0; i < count; i++) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                if (child.getRequirement().test(source)
                        && child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(tokens[i])) {
                    next = child;
                    break;
                }
            }
            for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                if (next != null) {
                    break;
                }
                if (child.getRequirement().test(source) && child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    boolean greedy = argument.getType().greedy();
                    String text = greedy ? String.join(" ", Arrays.copyOfRange(tokens, i, count)) : tokens[i];
                    try {
                        arguments.put(argument.getName(), argument.getType().parse(text));
                        next = child;
                        if (greedy) {
                            i = count - 1;
                        }
                    } catch (CommandSyntaxException e) {
                        error = error == null ? e : error;
                    }
                }
            }
            if (next == null) {
                throw error != null ? error : new CommandSyntaxException(UNKNOWN + ": " + String.join(" ", Arrays.copyOf(tokens, i + 1)) + "<--[HERE]");
            }
            node = next;
        }
        return node;
    }
}
