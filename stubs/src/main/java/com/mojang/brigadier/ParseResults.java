// Stand-in for Brigadier's ParseResults: only what DeepIn calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Map;

/** The node parsing reached, the arguments read on the way and the error, if any. */
public class ParseResults<S> {
    final S source;
    final String input;
    final CommandNode<S> node;
    final Map<String, Object> arguments;
    /**
     * One exception, where Brigadier's ParseResults keeps a map of exceptions per node.
     */
    final CommandSyntaxException exception;

    ParseResults(S source, String input, CommandNode<S> node, Map<String, Object> arguments,
            CommandSyntaxException exception) {
        this.source = source;
        this.input = input;
        this.node = node;
        this.arguments = arguments;
        this.exception = exception;
    }
}
