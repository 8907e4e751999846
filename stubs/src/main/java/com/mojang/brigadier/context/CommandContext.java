// Stand-in of the Brigadier API for this project (see README): only what the mod calls.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in: also plays the part of Brigadier's CommandContextBuilder while a line is parsed. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments = new HashMap<>();
    private final List<CommandNode<S>> nodes = new ArrayList<>();
    private final List<int[]> ranges = new ArrayList<>();
    private Command<S> command;

    public CommandContext(S source, String input) {
        this.source = source;
        this.input = input;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        // Only isInstance is checked, so asking for int.class throws here. Brigadier maps
        // primitive classes to their wrapper classes first.
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                    + value.getClass().getSimpleName() + ", not " + clazz);
        }
        return (V) value;
    }

    public Command<S> getCommand() {
        return command;
    }

    /**
     * Brigadier returns ParsedCommandNode entries that hold their own ranges. Here the nodes are
     * bare, and each node's range sits at the same index in getRanges.
     */
    public List<CommandNode<S>> getNodes() {
        return nodes;
    }

    /** Start and end (exclusive) in the input of each parsed node. */
    public List<int[]> getRanges() {
        return ranges;
    }

    public CommandContext<S> copy() {
        CommandContext<S> copy = new CommandContext<>(source, input);
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        copy.ranges.addAll(ranges);
        copy.command = command;
        return copy;
    }

    public void withArgument(String name, Object value) {
        arguments.put(name, value);
    }

    public void withNode(CommandNode<S> node, int start, int end) {
        nodes.add(node);
        ranges.add(new int[] {start, end});
    }

    public void withCommand(Command<S> command) {
        this.command = command;
    }
}
