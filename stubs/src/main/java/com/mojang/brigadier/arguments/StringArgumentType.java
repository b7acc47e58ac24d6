// Stand-in for Brigadier's StringArgumentType: only what DeepIn calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A single unquoted word, or (for string()) a word or a double quoted string. */
public class StringArgumentType implements ArgumentType<String> {
    private final boolean quotable;

    private StringArgumentType(boolean quotable) {
        this.quotable = quotable;
    }

    /** Characters 0-9 A-Z a-z _ - . + only. */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    /** An unquoted word, or a "double quoted" string with \" and \\ escapes. */
    public static StringArgumentType string() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    /** The string as it must be typed: as is when it is all unquoted characters, else double quoted with " and \ escaped. */
    public static String escapeIfRequired(String input) {
        if (new StringReader(input).readUnquotedString().equals(input)) return input;
        return '"' + input.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        return quotable ? reader.readString() : reader.readUnquotedString();
    }
}
