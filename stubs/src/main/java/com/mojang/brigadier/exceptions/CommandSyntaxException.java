// Stand-in for Brigadier's CommandSyntaxException: only what DeepIn calls.
package com.mojang.brigadier.exceptions;

/** Thrown when input does not parse or does not name a runnable command. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        // Unlike Brigadier's, getMessage here carries no cursor position or input context.
        super(message);
    }
}
