/*
 * Builds the /cromatica command tree when commands are registered, and sends each branch to a
 * static handler in this class. The branches open an album, open the editor, reload series, give
 * pack items, or set a series' album cover or background image. The card commands from CardCommand
 * are registered first, from the same event. The suggestion providers read the series currently
 * loaded in SeriesManager and the .png files in the album config folder, so tab completion follows
 * the live state. Handlers that change series data (reload and image config) broadcast through
 * SeriesSync afterwards, so connected clients get the new data.
 */
package org.obdavo.cromatica.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.obdavo.cromatica.data.album.AlbumOpener;
import org.obdavo.cromatica.data.assets.ImageKind;
import org.obdavo.cromatica.data.edit.EditorService;
import org.obdavo.cromatica.data.series.PackDef;
import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesManager;
import org.obdavo.cromatica.item.PackStacks;
import org.obdavo.cromatica.network.SeriesSync;

@EventBusSubscriber(modid = "cromatica")
public class CromaticaCommands {
    /**
     * Relative path, so it resolves against the server's working directory; image suggestions list
     * this folder, and setAlbumImage's error message names the same folder.
     */
    private static final File ALBUM_CONFIG_DIR = new File("config/cromatica/album");

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Registra los comandos de /card
        CardCommand.register(event.getDispatcher());

        // Operator level 2 is required for album config, reload and pack. Plain album and editor
        // have no requires, but both need a player source, and the editor also runs its own
        // permission check.
        event.getDispatcher().register(Commands.literal("cromatica")
                // --- Subcomando: /cromatica album ... ---
                .then(Commands.literal("album")
                        .executes(ctx -> openAlbum(ctx, null)) // /cromatica album
                        // Subcomando de configuración: config nombre_serie <tipo> <imagen>
                        .then(Commands.literal("config")
                                .requires(s -> s.hasPermission(2)) // Permiso de operador
                                .then(Commands.argument("serie", StringArgumentType.word())
                                        .suggests(CromaticaCommands::suggestSeries)
                                        .then(Commands.literal("cover")
                                                .then(Commands.argument("imagen", StringArgumentType.string())
                                                        .suggests(CromaticaCommands::suggestImages)
                                                        .executes(ctx -> setAlbumImage(ctx, true))))
                                        .then(Commands.literal("background")
                                                .then(Commands.argument("imagen", StringArgumentType.string())
                                                        .suggests(CromaticaCommands::suggestImages)
                                                        .executes(ctx -> setAlbumImage(ctx, false))))
                                )
                        )
                        // Subcomando para abrir una serie específica: /cromatica album SERIE
                        .then(Commands.argument("series", StringArgumentType.word())
                                .suggests(CromaticaCommands::suggestSeriesWithoutConfig)
                                .executes(ctx -> {
                                    // Here the series name comes from the "series" argument, while
                                    // the config branch reads it from "serie"; each handler must
                                    // read the name its own branch defines.
                                    String seriesName = StringArgumentType.getString(ctx, "series");
                                    // A series named config can't be opened through this branch.
                                    // This matches suggestSeriesWithoutConfig, which never offers
                                    // that name, so the word stays reserved for the config
                                    // subcommand.
                                    if (seriesName.equals("config")) {
                                        ctx.getSource().sendFailure(Component.literal("Uso incorrecto del comando de configuración.").withStyle(ChatFormatting.RED));
                                        return 0;
                                    }
                                    // Passing the name lets AlbumOpener open that series; the bare
                                    // /cromatica album passes null instead.
                                    return openAlbum(ctx, seriesName);
                                })))
                // --- Subcomando: /cromatica editor ---
                .then(Commands.literal("editor")
                        .executes(CromaticaCommands::openEditor))
                // --- Subcomando: /cromatica reload ---
                .then(Commands.literal("reload")
                        .requires(s -> s.hasPermission(2))
                        .executes(ctx -> {
                            // Series are reloaded before the broadcast, so clients receive the
                            // fresh data; reversing the two would resend the old set.
                            SeriesManager.loadAll();
                            SeriesSync.broadcastAll(ctx.getSource().getServer()); // sincronizar reload global
                            // The count is read after loadAll, so it reports the series now
                            // loaded. The true flag also announces the reload to other operators.
                            ctx.getSource().sendSuccess(
                                    () -> Component.literal("Cromatica recargo " + SeriesManager.getAllSeries().size() + " serie(s)."), true);
                            return 1;
                        }))
                // --- Subcomandos de Sobres: /cromatica pack give <player> <serie> <sobre> [cantidad] ---
                .then(Commands.literal("pack")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.literal("give")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("serie", StringArgumentType.word())
                                                .suggests(CromaticaCommands::suggestSeriesWithoutConfig)
                                                .then(Commands.argument("sobre", StringArgumentType.word())
                                                        .suggests(CromaticaCommands::suggestPacks)
                                                        .executes(ctx -> givePack(ctx, 1))
                                                        .then(Commands.argument("cantidad", IntegerArgumentType.integer(1, 64))
                                                                .executes(ctx -> givePack(ctx, IntegerArgumentType.getInteger(ctx, "cantidad")))
                                                        )
                                                )
                                        )
                                )
                        )
                )
        );
    }

    // --- Lógica de Sugerencias (Suggestions) ---

    private static CompletableFuture<Suggestions> suggestSeries(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Unlike suggestSeriesWithoutConfig, this offers every loaded name, because the config
        // branch must be able to target any series.
        return SharedSuggestionProvider.suggest(SeriesManager.getAllSeries().keySet().stream(), builder);
    }

    private static CompletableFuture<Suggestions> suggestSeriesWithoutConfig(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // Filtra para que /cromatica album no sugiera 'config'
        return SharedSuggestionProvider.suggest(SeriesManager.getAllSeries().keySet().stream().filter(name -> !name.equals("config")), builder);
    }

    /**
     * Sugiere los nombres de las imágenes .png en config/cromatica/album.
     */
    private static CompletableFuture<Suggestions> suggestImages(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        List<String> pngFiles = new ArrayList<>();
        // Tab completion has a side effect: it creates the folder when it is missing, so the
        // directory exists after the first suggestion request.
        if (!ALBUM_CONFIG_DIR.exists()) {
            ALBUM_CONFIG_DIR.mkdirs(); // Crear el directorio si no existe
        }

        // listFiles returns null when the path is not a readable directory; the list then stays
        // empty and no images are suggested.
        File[] files = ALBUM_CONFIG_DIR.listFiles();
        if (files != null) {
            for (File file : files) {
                // Solo sugerir si termina en .png
                if (file.isFile() && file.getName().toLowerCase().endsWith(".png")) {
                    String filename = file.getName();
                    // Agregar comillas si contiene espacios para el argumento StringType
                    if (filename.contains(" ")) {
                        // For example, my cover.png is offered as "my cover.png" in quotes, so
                        // StringArgumentType.string() reads it as one token; names without spaces
                        // are offered unquoted.
                        filename = "\"" + filename + "\"";
                    }
                    pngFiles.add(filename);
                }
            }
        }
        return SharedSuggestionProvider.suggest(pngFiles, builder);
    }


    private static CompletableFuture<Suggestions> suggestPacks(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // When the serie argument has not been parsed yet, getString throws; the catch turns that,
        // like an unknown series, into an empty suggestion list.
        try {
            String serieName = StringArgumentType.getString(ctx, "serie");
            Series s = SeriesManager.getSeries(serieName);
            if (s != null) return SharedSuggestionProvider.suggest(s.getPacks().keySet(), builder);
        } catch (Exception ignored) { }
        return Suggestions.empty();
    }

    // --- Lógica de Sobres ---

    private static int givePack(CommandContext<CommandSourceStack> ctx, int amount) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        String serie = StringArgumentType.getString(ctx, "serie");
        String sobre = StringArgumentType.getString(ctx, "sobre");

        // An unknown series and an unknown pack inside a known series both end in the same failure
        // message below.
        Series s = SeriesManager.getSeries(serie);
        PackDef def = s == null ? null : s.getPacks().get(sobre);
        if (def == null) {
            ctx.getSource().sendFailure(Component.literal("No existe el sobre '" + sobre + "' en la serie '" + serie + "'."));
            return 0;
        }

        // A fresh stack is built on each pass, so amount (1 to 64 from the argument, 1 when
        // omitted) gives that many separate add attempts. Any stack the inventory rejects is
        // dropped at the player instead of being lost.
        for (int i = 0; i < amount; i++) {
            ItemStack stack = PackStacks.create(serie, def);
            if (!target.getInventory().add(stack)) {
                target.drop(stack, false);
            }
        }
        ctx.getSource().sendSuccess(() -> Component.literal("Entregados " + amount + " sobre(s) '" + def.name() + "' a " + target.getName().getString() + "."), true);
        // The command result equals the number of packs handed out, for example 5 for cantidad 5.
        return amount;
    }

    // --- Lógica de Editor y Álbum ---

    private static int openEditor(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Console and other non-player sources make this throw, and Brigadier reports that as a
        // command error.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        if (!EditorService.canOpenEditor(player)) {
            ctx.getSource().sendFailure(Component.literal("No tienes permiso para usar el editor de Cromatica en este servidor.").withStyle(ChatFormatting.RED));
            return 0;
        }
        // Editor info is sent only after canOpenEditor passes.
        EditorService.sendInfo(player, true);
        return 1;
    }

    private static int openAlbum(CommandContext<CommandSourceStack> ctx, String requestedSeries) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();

        // Only NO_SERIES and UNKNOWN_SERIES are treated as failures; any other result falls
        // through and counts as success.
        switch (AlbumOpener.open(player, requestedSeries)) {
            case NO_SERIES -> {
                ctx.getSource().sendFailure(Component.literal("No series loaded.").withStyle(ChatFormatting.RED));
                return 0;
            }
            case UNKNOWN_SERIES -> {
                ctx.getSource().sendFailure(Component.literal("Unknown series: " + requestedSeries).withStyle(ChatFormatting.RED));
                return 0;
            }
        }

        return 1;
    }

    private static int setAlbumImage(CommandContext<CommandSourceStack> ctx, boolean isCover) {
        // The name is read from "serie", the argument of the config branch.
        String requestedSeries = StringArgumentType.getString(ctx, "serie");
        String rawImageName = StringArgumentType.getString(ctx, "imagen");
        CommandSourceStack source = ctx.getSource();

        Series series = SeriesManager.getSeries(requestedSeries);
        if (series == null) {
            source.sendFailure(Component.literal("Unknown series: " + requestedSeries).withStyle(ChatFormatting.RED));
            return 0;
        }

        // Asegurarse de que el usuario ingrese un nombre de archivo que termine en .png
        if (!rawImageName.toLowerCase().endsWith(".png")) {
            source.sendFailure(Component.literal("The image file in 'config/cromatica/album' must be a .png file.").withStyle(ChatFormatting.RED));
            return 0;
        }

        // The .png check runs on the raw name and ignores case, so Cover.PNG passes; only the name
        // that passes is normalized.
        String imageName = ImageKind.normalizeId(rawImageName);

        // Asignar el nombre de la imagen a la serie
        if (isCover) {
            // The image is set on the in-memory series before saving, so if saving fails the
            // change stays in memory; success is told only once it is saved.
            series.setCoverImage(imageName);
        } else {
            series.setBackgroundImage(imageName);
        }

        try {
            // The save runs before any broadcast or success message. On an IOException the
            // exception text is shown and clients are not notified.
            SeriesManager.saveMeta(series);
        } catch (IOException e) {
            source.sendFailure(Component.literal("No se pudo guardar series.json: " + e.getMessage()));
            return 0;
        }

        // Only this series' namespace is resent, unlike reload, which broadcasts every series.
        SeriesSync.broadcast(source.getServer(), series.getNamespace());
        if (isCover) {
            source.sendSuccess(() -> Component.literal("Successfully set cover image for series '" + requestedSeries + "' to: " + imageName).withStyle(ChatFormatting.GREEN), true);
        } else {
            source.sendSuccess(() -> Component.literal("Successfully set background image for series '" + requestedSeries + "' to: " + imageName).withStyle(ChatFormatting.GREEN), true);
        }
        return 1;
    }
}
