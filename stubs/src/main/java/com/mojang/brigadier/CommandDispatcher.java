// Stand-in for Brigadier's CommandDispatcher: only what DeepIn calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Parses, runs and completes input against the command tree. Words are
 * separated by single spaces; literal children are tried before argument
 * children, and children the source may not use are skipped.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Builds the literal and adds it under the root. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Walks the tree as deep as the input goes; an error is kept in the result. */
    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        try {
            while (reader.canRead()) {
                if (node != root) {
                    reader.skip(); // the space after the word just matched
                }
                node = matchChild(node, reader, source, arguments);
            }
        } catch (CommandSyntaxException e) {
            return new ParseResults<>(source, command, node, arguments, e);
        }
        return new ParseResults<>(source, command, node, arguments, null);
    }

    /** Parses and runs the input. */
    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Runs the command of the node the parse ended on. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.exception != null) {
            throw parse.exception;
        }
        Command<S> command = parse.node.getCommand();
        if (command == null) {
            throw unknown(parse.input, parse.input.length());
        }
        return command.run(new CommandContext<>(parse.source, parse.arguments));
    }

    /** Completes the last word of the input, if the words before it parse fully. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.input;
        int start = input.lastIndexOf(' ') + 1;
        SuggestionsBuilder all = new SuggestionsBuilder();
        ParseResults<S> path = parse(input.substring(0, Math.max(0, start - 1)), parse.source);
        if (path.exception != null) {
            return all.buildFuture();
        }
        String partial = input.substring(start);
        for (CommandNode<S> child : path.node.getChildren()) {
            if (child instanceof LiteralCommandNode && child.canUse(parse.source)
                    && child.getName().startsWith(partial)) {
                all.suggest(child.getName());
            }
        }
        CommandContext<S> context = new CommandContext<>(parse.source, path.arguments);
        for (CommandNode<S> child : path.node.getChildren()) {
            // An argument without custom suggestions adds nothing here, while Brigadier falls back
            // to its argument type's own listSuggestions.
            if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(parse.source)
                    && argument.getCustomSuggestions() != null) {
                try {
                    // The provider gets an empty builder and its results are not filtered by the
                    // partial word, unlike Brigadier, which hands it a builder over the input
                    // starting at the word being completed.
                    Suggestions found = argument.getCustomSuggestions()
                            .getSuggestions(context, new SuggestionsBuilder()).join();
                    for (Suggestion suggestion : found.getList()) {
                        all.suggest(suggestion.getText());
                    }
                } catch (CommandSyntaxException e) {
                    // a provider that cannot suggest adds nothing
                }
            }
        }
        return all.buildFuture();
    }

    // Moves the cursor past the word matched by a visible child of node and
    // returns that child; throws the first argument error, or "unknown".
    private CommandNode<S> matchChild(CommandNode<S> node, StringReader reader, S source,
            Map<String, Object> arguments) throws CommandSyntaxException {
        String input = reader.getString();
        int start = reader.getCursor();
        if (!reader.canRead()) {
            throw unknown(input, start);
        }
        for (CommandNode<S> child : node.getChildren()) {
            int end = start + child.getName().length();
            if (child instanceof LiteralCommandNode && child.canUse(source)
                    && input.startsWith(child.getName(), start)
                    && (end == input.length() || input.charAt(end) == ' ')) {
                reader.setCursor(end);
                return child;
            }
        }
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(source)) {
                reader.setCursor(start);
                try {
                    Object value = argument.getType().parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException(
                                "Expected whitespace to end one argument, but found trailing data");
                    }
                    arguments.put(argument.getName(), value);
                    return argument;
                } catch (CommandSyntaxException e) {
                    error = error == null ? e : error;
                }
            }
        }
        reader.setCursor(start);
        // When several argument children fail, this stub throws the first one's error; Brigadier
        // throws such an error only when it is the sole one, and otherwise its own unknown command
        // or argument error.
        throw error != null ? error : unknown(input, start);
    }

    private static CommandSyntaxException unknown(String input, int cursor) {
        return new CommandSyntaxException("Unknown or incomplete command, see below for error at position "
                + cursor + ": " + input.substring(0, cursor) + "<--[HERE]");
    }
}
