// Stand-in of the Minecraft game API for this project (see README): only what the mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in: a command source is always a player on the host's server. */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final ServerPlayer player;
    private final MinecraftServer server;

    public CommandSourceStack(ServerPlayer player, MinecraftServer server) {
        this.player = player;
        this.server = server;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermission(int level) {
        return player.hasPermissions(level);
    }

    /** The message goes to the player's chat; logging to other operators is left out. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        player.displayClientMessage(message.get(), false);
    }

    public void sendFailure(Component message) {
        player.displayClientMessage(Component.empty().append(message).withStyle(ChatFormatting.RED), false);
    }

    @Override
    public Collection<String> getOnlinePlayerNames() {
        List<String> names = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            names.add(p.getName().getString());
        }
        return names;
    }
}
