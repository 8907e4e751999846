// Stand-in of the Brigadier API for this project (see README): only what the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        CommandContext<S> context = parse.getContext();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            throw reader.error(context.getNodes().isEmpty() ? UNKNOWN_COMMAND : "Incorrect argument for command");
        }
        if (context.getCommand() == null) {
            throw reader.error(UNKNOWN_COMMAND);
        }
        // Only the command of the last matched node runs, with this one context; the redirects,
        // forks and result callbacks that Brigadier's dispatcher follows are not handled here.
        return context.getCommand().run(context);
    }

    /** Nodes the source may not use are skipped, so a command it lacks permission for is unknown. */
    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContext<>(source, command));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContext<S> contextSoFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(contextSoFar.getSource())) {
                continue;
            }
            CommandContext<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (potentials.isEmpty()) {
            return new ParseResults<>(contextSoFar, original, errors);
        }
        // Prefer a parse that read the whole line, then one without errors.
        potentials.sort(Comparator.comparing((ParseResults<S> p) -> p.getReader().canRead())
                .thenComparing(p -> !p.getExceptions().isEmpty()));
        return potentials.get(0);
    }

    /** Completions for the end of the parsed line: the children of the last node before the cursor. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        CommandContext<S> context = parse.getContext();
        List<CommandNode<S>> nodes = context.getNodes();
        List<int[]> ranges = context.getRanges();
        int cursor = input.length();
        CommandNode<S> parent = root;
        int start = 0;
        int end = ranges.isEmpty() ? 0 : ranges.get(ranges.size() - 1)[1];
        if (end < cursor) {
            if (!nodes.isEmpty()) {
                parent = nodes.get(nodes.size() - 1);
                start = end + 1;
            }
        } else {
            for (int i = 0; i < nodes.size(); i++) {
                if (ranges.get(i)[0] <= cursor && cursor <= ranges.get(i)[1]) {
                    start = ranges.get(i)[0];
                    break;
                }
                parent = nodes.get(i);
            }
        }
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (child.canUse(context.getSource())) {
                try {
                    // Each provider's future is joined at once, so suggestions are gathered
                    // synchronously, while Brigadier combines the futures without waiting for
                    // them.
                    all.add(child.listSuggestions(context, new SuggestionsBuilder(input, Math.min(start, cursor))).join());
                } catch (CommandSyntaxException ignored) {
                    // a failing provider adds nothing
                }
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(all));
    }
}
