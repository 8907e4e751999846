// Stand-in of the Minecraft game API for this project (see README): only what the mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in: holds the server's dispatcher (no vanilla commands) and runs typed lines as the game does. */
public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a line with or without its leading "/"; returns the command's result, 0 when it failed. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        return performCommand(dispatcher.parse(line, source), line);
    }

    /** Errors reach the source as failures: the message, then where in the line it was found. */
    public int performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            String input = e.getInput();
            if (input != null && e.getCursor() >= 0) {
                int cursor = Math.min(input.length(), e.getCursor());
                // One plain red line, where the game greys the earlier text, underlines the rest
                // in red and lets a click put the command back in the chat box.
                source.sendFailure(Component.literal((cursor > 10 ? "..." : "")
                        + input.substring(Math.max(0, cursor - 10)) + "<--[HERE]"));
            }
        } catch (Exception e) {
            LOGGER.error("Command exception: /{}", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }

    /** Stand-in: the completions the chat box lists for a partly typed line (leading "/" optional). */
    public List<String> suggest(CommandSourceStack source, String partial) {
        String line = partial.startsWith("/") ? partial.substring(1) : partial;
        List<String> texts = new ArrayList<>();
        for (Suggestion s : dispatcher.getCompletionSuggestions(dispatcher.parse(line, source)).join().getList()) {
            texts.add(s.getText());
        }
        return texts;
    }
}
