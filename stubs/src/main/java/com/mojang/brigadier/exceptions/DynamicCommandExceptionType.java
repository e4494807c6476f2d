// Stand-in for Brigadier's DynamicCommandExceptionType: makes a CommandSyntaxException from one argument.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

import java.util.function.Function;

public class DynamicCommandExceptionType {
    /**
     * Gives a plain String, while Brigadier's type maps the argument to a Message.
     */
    private final Function<Object, String> message;

    public DynamicCommandExceptionType(Function<Object, String> message) { this.message = message; }

    public CommandSyntaxException create(Object arg) { return new CommandSyntaxException(message.apply(arg)); }

    public CommandSyntaxException createWithContext(StringReader reader, Object arg) {
        return new CommandSyntaxException(message.apply(arg), reader.getString(), reader.getCursor());
    }
}
