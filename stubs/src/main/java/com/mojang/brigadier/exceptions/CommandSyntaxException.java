// Stand-in for Brigadier's CommandSyntaxException: a readable parse or command error with the input position.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public static final int CONTEXT_AMOUNT = 10;
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) { this(message, null, -1); }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message without the position context. */
    public String getRawMessage() { return rawMessage; }

    @Override public String getMessage() {
        String context = getContext();
        return context == null ? rawMessage : rawMessage + " at position " + cursor + ": " + context;
    }

    /** The input up to the error, e.g. "...kaichi givetp Steve<--[HERE]", or null without an input. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int at = Math.min(input.length(), cursor);
        StringBuilder sb = new StringBuilder();
        if (at > CONTEXT_AMOUNT) sb.append("...");
        sb.append(input, Math.max(0, at - CONTEXT_AMOUNT), at);
        return sb.append("<--[HERE]").toString();
    }

    public String getInput() { return input; }
    public int getCursor() { return cursor; }
}
