/*
 * Registers /tradecard <player>, which either sends a trade request to the target or accepts one
 * the target already sent, depending on what TradeManager holds. Before TradeManager is called,
 * the handler rejects trading with yourself and stops when either player is already in an active
 * session. It then tells the players the outcome: a start message to the caller when the trade
 * begins, or instructions to both players when a request is left pending.
 */
package org.obdavo.cromatica.command;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.obdavo.cromatica.data.trade.TradeManager;

/**
 * Comandos de intercambio de cartas.
 * Usa un sistema de invitación bidireccional: el primero en ejecutar el comando envía
 * la solicitud, el segundo la acepta ejecutando el mismo comando.
 */
@EventBusSubscriber(modid = "cromatica")
public class TradeCommands {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.literal("tradecard")
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(TradeCommands::tradeCard))
        );
    }

    // ---------------------------------------------------------------------------
    // /tradecard <player>
    // ---------------------------------------------------------------------------

    private static int tradeCard(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer source = ctx.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");

        // Compares instances: the executing player and the resolved target are the same object
        // when a player names themselves.
        if (source == target) {
            ctx.getSource().sendFailure(
                Component.literal("You can't trade with yourself.").withStyle(ChatFormatting.RED));
            return 0;
        }
        // Both players are checked before requestOrAccept, so a new request or session is never
        // started for someone already trading.
        if (TradeManager.hasActiveSession(source.getUUID())) {
            ctx.getSource().sendFailure(
                Component.literal("You are already in a trade.").withStyle(ChatFormatting.RED));
            return 0;
        }
        if (TradeManager.hasActiveSession(target.getUUID())) {
            ctx.getSource().sendFailure(
                Component.literal(target.getName().getString() + " is already in a trade.").withStyle(ChatFormatting.RED));
            return 0;
        }

        // True means the target had already asked this player and the session now starts; false
        // means a new pending request from source to target.
        boolean accepted = TradeManager.requestOrAccept(source, target);

        if (accepted) {
            // The false flag keeps the start message from being broadcast to operators; only the
            // executing source sees it here.
            ctx.getSource().sendSuccess(
                () -> Component.literal("Trade started with " + target.getName().getString() + "!").withStyle(ChatFormatting.GREEN), false);
        } else {
            // Both players get the exact command to run, which names the requester, because
            // accepting means running /tradecard with the other player's name.
            source.displayClientMessage(
                Component.literal("Trade request sent to " + target.getName().getString() + ". They must run /tradecard " + source.getName().getString() + " to accept.").withStyle(ChatFormatting.YELLOW),
                false);
            target.displayClientMessage(
                Component.literal(source.getName().getString() + " wants to trade with you. Run /tradecard " + source.getName().getString() + " to accept.").withStyle(ChatFormatting.YELLOW),
                false);
        }
        // Returns 1 both when a request is sent and when a trade starts, so the result does not
        // tell the two apart.
        return 1;
    }

}
