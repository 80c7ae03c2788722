// Stand-in for Mojang brigadier's CommandDispatcher: holds the command tree and runs typed lines
// on it, one space-separated word per node.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    // Input has no leading slash, e.g. "lanvalia energy set 5".
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        for (String word : words(input)) {
            node = step(node, word, source, arguments);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: '" + input + "'");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    // Host-facing: completions for the last word of the input (empty after a trailing space),
    // from the literals and suggestion providers of the node the earlier words lead to.
    public List<String> getSuggestions(String input, S source) {
        int lastSpace = input.lastIndexOf(' ');
        String partial = input.substring(lastSpace + 1);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        try {
            for (String word : words(input.substring(0, lastSpace + 1))) {
                node = step(node, word, source, arguments);
            }
        } catch (CommandSyntaxException e) {
            return List.of();
        }

        CommandContext<S> context = new CommandContext<>(source, arguments);
        SuggestionsBuilder builder = new SuggestionsBuilder(partial);
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getName().toLowerCase(Locale.ROOT).startsWith(partial.toLowerCase(Locale.ROOT))) {
                    builder.suggest(literal.getName());
                }
            } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                SuggestionProvider<S> provider = argument.getCustomSuggestions();
                try {
                    provider.getSuggestions(context, new SuggestionsBuilder(partial)).join().getList()
                            .forEach(builder::suggest);
                } catch (CommandSyntaxException e) {
                    // A provider that fails offers nothing.
                }
            }
        }
        return builder.build().getList();
    }

    /**
     * Trims and splits on runs of spaces, so leading, trailing and doubled spaces pass here. Real
     * brigadier expects exactly one space between arguments and fails on extra ones.
     */
    private static List<String> words(String input) {
        String trimmed = input.trim();
        return trimmed.isEmpty() ? List.of() : List.of(trimmed.split(" +"));
    }

    // Literals are tried before arguments; an argument that parses records its value.
    private CommandNode<S> step(CommandNode<S> node, String word, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        boolean denied = false;
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> && child.getName().equals(word)) {
                if (child.canUse(source)) {
                    return child;
                }
                denied = true;
            }
        }
        // Brigadier tries only the matching literal when one's name equals the word. Here,
        // argument nodes are still tried after a matching literal is denied.
        CommandSyntaxException parseError = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument) {
                if (!argument.canUse(source)) {
                    denied = true;
                    continue;
                }
                try {
                    arguments.put(argument.getName(), argument.parse(word));
                    return argument;
                } catch (CommandSyntaxException e) {
                    if (parseError == null) {
                        parseError = e;
                    }
                }
            }
        }
        if (parseError != null) {
            throw parseError;
        }
        if (denied) {
            throw new CommandSyntaxException("Not allowed to use '" + word + "'");
        }
        throw new CommandSyntaxException("Unknown command: '" + word + "'");
    }
}
