// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses input against it (literals and typed
// arguments, with requirement checks and backtracking) and runs the matched node's command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }

    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the input (without a leading slash) and runs the command it reaches; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new LinkedHashMap<>();
        CommandNode<S> end = parseNodes(root, reader, source, args);
        if (end == root || end.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, input.length());
        return end.getCommand().run(new CommandContext<>(source, input, args));
    }

    private CommandNode<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        if (!reader.canRead()) return node;
        if (node != root) {
            if (reader.peek() != ' ') throw reader.error("Expected whitespace to end one argument, but found trailing data");
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException best = null;
        for (CommandNode<S> child : relevantNodes(node, reader)) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> attempt = new LinkedHashMap<>(args);
            // The first usable child whose whole subtree parses wins, in child order; real
            // Brigadier parses every candidate and sorts the results, preferring one that consumes
            // all the input.
            try {
                child.parse(reader, attempt);
                if (reader.canRead() && reader.peek() != ' ')
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                CommandNode<S> end = parseNodes(child, reader, source, attempt);
                args.clear();
                args.putAll(attempt);
                return end;
            } catch (CommandSyntaxException e) {
                if (best == null || e.getCursor() > best.getCursor()) best = e;
            }
        }
        reader.setCursor(start);
        // When every candidate fails, the error that got furthest into the input is thrown; real
        // Brigadier throws a lone recorded error as is, otherwise an unknown command or incorrect
        // argument error.
        if (best != null) throw best;
        throw node == root ? reader.error("Unknown or incomplete command, see below for error")
                : reader.error("Incorrect argument for command");
    }

    /** A literal matching the next word is the only candidate; otherwise every argument child is. */
    private List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.matches(reader)) return List.of(child);
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }

    /** Completions for the last (partial) word of the input: literal names and argument suggestion providers. */
    public List<String> getCompletions(String input, S source) {
        int lastSpace = input.lastIndexOf(' ');
        String head = lastSpace < 0 ? "" : input.substring(0, lastSpace);
        CommandNode<S> node = root;
        Map<String, Object> args = new LinkedHashMap<>();
        if (!head.isEmpty()) {
            try {
                node = parseNodes(root, new StringReader(head), source, args);
            } catch (CommandSyntaxException e) {
                return List.of();
            }
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(input, lastSpace + 1);
        CommandContext<S> context = new CommandContext<>(source, input, args);
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().startsWith(builder.getRemaining())) builder.suggest(literal.getLiteral());
            } else if (child instanceof ArgumentCommandNode<S, ?> arg && arg.getCustomSuggestions() != null) {
                try {
                    arg.getCustomSuggestions().getSuggestions(context, builder).join();
                } catch (CommandSyntaxException ignored) {
                    // no completions from this argument
                }
            }
        }
        List<String> out = new ArrayList<>();
        for (Suggestion s : builder.build().getList()) out.add(s.getText());
        return out;
    }
}
