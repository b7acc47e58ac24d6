// Stand-in for Brigadier's Command: only what DeepIn calls.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** The action run when a parsed command ends on a node that has one. */
@FunctionalInterface
public interface Command<S> {
    /** The result of a command that ran once and succeeded. */
    int SINGLE_SUCCESS = 1;

    /** Runs the command and returns its result. */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
