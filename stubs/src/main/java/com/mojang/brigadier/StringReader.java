// Stand-in for Brigadier's StringReader: only what DeepIn calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A cursor over the command text, used by argument types to read their value. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    /** Reads characters 0-9 A-Z a-z _ - . + up to the first other one; may return "". */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isUnquotedChar(peek())) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    // Reads a double quoted string in which \" and \\ stand for " and \.
    private String readQuotedString() throws CommandSyntaxException {
        skip(); // opening quote
        StringBuilder result = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (escaped) {
                if (c != '"' && c != '\\') {
                    throw new CommandSyntaxException("Invalid escape sequence '\\" + c + "' in quoted string");
                }
                result.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == '"') {
                return result.toString();
            } else {
                result.append(c);
            }
        }
        throw new CommandSyntaxException("Unclosed quoted string");
    }

    /** Reads a quoted string if the next character is ", else an unquoted one. */
    public String readString() throws CommandSyntaxException {
        // Only a double quote starts a quoted string here, while Brigadier also accepts a single
        // quote.
        if (canRead() && peek() == '"') {
            return readQuotedString();
        }
        return readUnquotedString();
    }

    /** Reads an optionally signed run of digits as an int. */
    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        // Brigadier also reads '.' into the number and resets the cursor to the start when parsing
        // fails; this stub does neither.
        while (canRead() && (Character.isDigit(peek()) || peek() == '-')) {
            cursor++;
        }
        String number = string.substring(start, cursor);
        if (number.isEmpty()) {
            throw new CommandSyntaxException("Expected integer");
        }
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + number + "'");
        }
    }

    private static boolean isUnquotedChar(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || c == '_' || c == '-' || c == '.' || c == '+';
    }
}
