/*
 * Registers the operator-only /card command tree and implements its three actions, which keep
 * per-series JSON files under the config directory's cromatica/series folder. "series create"
 * makes a series folder holding an empty categories.json, "category add" appends a name to that
 * file, and "new" checks its arguments against that file and the game registries before appending
 * a card object to the series' cards.json. The tab-completion providers read the same folders and
 * registries, but they swallow errors and fall back to empty or default suggestions. After
 * writing, each action calls SeriesManager to reload and SeriesSync to broadcast. The checks force
 * an order of use: create a series first, then add its categories, then add cards that use them.
 */
package org.obdavo.cromatica.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

import org.obdavo.cromatica.data.series.SeriesManager;
import org.obdavo.cromatica.network.SeriesSync;

public class CardCommand {
    /**
     * Accepted by createCard after lowercasing and also offered as completions; the list order is
     * the order shown in the invalid-rarity message.
     */
    private static final List<String> RARITIES = Arrays.asList("common", "uncommon", "rare", "mythic", "legendary", "secret", "event");
    private static final List<String> VARIANTS = Arrays.asList("copper", "iron", "gold", "diamond", "netherite");
    /**
     * suggestSubjects and createCard each switch on these same three values, so a new type here
     * also needs a registry case in both switches.
     */
    private static final List<String> SUBJECT_TYPES = Arrays.asList("entity", "item", "block");

    /**
     * Permission level 2 is required at the root, so it guards every subcommand. "new" has two
     * executable endings. One stops after category, and the code then fills in background
     * "default" and subject "none"/"none". The other runs through subject_id. Stopping after
     * background or subject_type reaches a node with no executes, so that input cannot run. word()
     * arguments take a single unquoted token, while string() arguments also accept quoted text
     * that contains spaces.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("card")
                .requires(source -> source.hasPermission(2))

                .then(Commands.literal("new")
                        .then(Commands.argument("serie", StringArgumentType.word())
                                .suggests(CardCommand::suggestSeries)
                                .then(Commands.argument("card_id", StringArgumentType.word())
                                        .then(Commands.argument("name", StringArgumentType.string())
                                                .then(Commands.argument("description", StringArgumentType.string())
                                                        .then(Commands.argument("rarity", StringArgumentType.word())
                                                                .suggests(CardCommand::suggestRarities)
                                                                .then(Commands.argument("category", StringArgumentType.string())
                                                                        .suggests(CardCommand::suggestCategories)
                                                                        .executes(context -> createCard(
                                                                                context.getSource(),
                                                                                StringArgumentType.getString(context, "serie"),
                                                                                StringArgumentType.getString(context, "card_id"),
                                                                                StringArgumentType.getString(context, "name"),
                                                                                StringArgumentType.getString(context, "description"),
                                                                                StringArgumentType.getString(context, "rarity"),
                                                                                StringArgumentType.getString(context, "category"),
                                                                                "default",
                                                                                "none",
                                                                                "none"
                                                                        ))
                                                                        .then(Commands.argument("background", StringArgumentType.word())
                                                                                .suggests(CardCommand::suggestBackgrounds)

                                                                                .then(Commands.argument("subject_type", StringArgumentType.word())
                                                                                        .suggests(CardCommand::suggestSubjectTypes)
                                                                                        .then(Commands.argument("subject_id", StringArgumentType.string())
                                                                                                .suggests(CardCommand::suggestSubjects)
                                                                                                .executes(context -> createCard(
                                                                                                        context.getSource(),
                                                                                                        StringArgumentType.getString(context, "serie"),
                                                                                                        StringArgumentType.getString(context, "card_id"),
                                                                                                        StringArgumentType.getString(context, "name"),
                                                                                                        StringArgumentType.getString(context, "description"),
                                                                                                        StringArgumentType.getString(context, "rarity"),
                                                                                                        StringArgumentType.getString(context, "category"),
                                                                                                        StringArgumentType.getString(context, "background"),
                                                                                                        StringArgumentType.getString(context, "subject_type"),
                                                                                                        StringArgumentType.getString(context, "subject_id")
                                                                                                ))
                                                                                        )
                                                                                )
                                                                        )
                                                                )
                                                        )
                                                )
                                        )
                                )
                        )
                )

                .then(Commands.literal("category")
                        .then(Commands.literal("add")
                                .then(Commands.argument("serie", StringArgumentType.word())
                                        .suggests(CardCommand::suggestSeries)
                                        .then(Commands.argument("name", StringArgumentType.string())
                                                .executes(context -> addCategory(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "serie"),
                                                        StringArgumentType.getString(context, "name")
                                                ))
                                        )
                                )
                        )
                )

                .then(Commands.literal("series")
                        .then(Commands.literal("create")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(context -> createSeries(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "name")
                                        ))
                                )
                        )
                )
        );
    }

    private static CompletableFuture<Suggestions> suggestRarities(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggest(RARITIES, builder);
    }

    /**
     * Each subfolder name under config/cromatica/series becomes a suggestion, and plain files are
     * filtered out. A missing folder, a null listing or any exception gives empty suggestions.
     * Names are offered unquoted because the argument is word().
     */
    private static CompletableFuture<Suggestions> suggestSeries(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        try {
            Path configDir = FMLPaths.CONFIGDIR.get();

            File seriesDir = configDir.resolve("cromatica/series").toFile();
            if (seriesDir.exists() && seriesDir.isDirectory()) {
                String[] directories = seriesDir.list((current, name) -> new File(current, name).isDirectory());
                if (directories != null) {
                    return SharedSuggestionProvider.suggest(Arrays.asList(directories), builder);
                }
            }
        } catch (Exception e) {}
        return Suggestions.empty();
    }

    /**
     * Reads categories.json from the folder named by the serie argument exactly as typed. A
     * missing argument, malformed JSON, a non-array root or a non-string element throws, and the
     * catch turns that into empty suggestions. Names go through quoteWhereNeeded because category
     * is a string() argument whose values may contain spaces.
     */
    private static CompletableFuture<Suggestions> suggestCategories(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        try {
            String serie = StringArgumentType.getString(context, "serie");
            Path configDir = FMLPaths.CONFIGDIR.get();
            File jsonFile = configDir.resolve("cromatica/series/" + serie + "/categories.json").toFile();

            if (jsonFile.exists()) {
                try (FileReader reader = new FileReader(jsonFile)) {
                    JsonArray array = JsonParser.parseReader(reader).getAsJsonArray();
                    List<String> categories = new ArrayList<>();
                    for (JsonElement element : array) {
                        categories.add(element.getAsString());
                    }
                    return SharedSuggestionProvider.suggest(quoteWhereNeeded(categories), builder);
                }
            }
        } catch (Exception e) {}
        return Suggestions.empty();
    }

    /**
     * Offers each .png file in config/cromatica/fondos without its extension, so "night_sky.png"
     * becomes "night_sky". The filter needs the exact ".png" suffix, so lastIndexOf always finds a
     * dot. "default" is offered only when the folder is missing or an exception occurs. An
     * existing but empty folder yields no suggestions.
     */
    private static CompletableFuture<Suggestions> suggestBackgrounds(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        try {
            Path fondosDir = FMLPaths.CONFIGDIR.get().resolve("cromatica/fondos");

            if (Files.isDirectory(fondosDir)) {
                String[] files = fondosDir.toFile().list((dir, name) -> name.endsWith(".png"));
                if (files != null) {
                    List<String> names = Arrays.stream(files)
                            .map(name -> name.substring(0, name.lastIndexOf('.')))
                            .toList();
                    return SharedSuggestionProvider.suggest(names, builder);
                }
            }
        } catch (Exception ignored) {}

        return SharedSuggestionProvider.suggest(Arrays.asList("default"), builder);
    }

    private static CompletableFuture<Suggestions> suggestSubjectTypes(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggest(SUBJECT_TYPES, builder);
    }

    /**
     * Lowercases the subject_type typed earlier, so "ITEM" still lists items. Registry ids contain
     * a colon, and a colon is outside Brigadier's unquoted set, so every suggestion comes out
     * quoted, e.g. "\"minecraft:zombie\"". An unknown type gives an empty list, and a missing
     * argument throws and ends in empty suggestions.
     */
    private static CompletableFuture<Suggestions> suggestSubjects(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        try {
            String type = StringArgumentType.getString(context, "subject_type").toLowerCase(Locale.ROOT);

            List<String> suggestions = switch (type) {
                case "entity" -> BuiltInRegistries.ENTITY_TYPE.keySet().stream().map(ResourceLocation::toString).toList();
                case "item"   -> BuiltInRegistries.ITEM.keySet().stream().map(ResourceLocation::toString).toList();
                case "block"  -> BuiltInRegistries.BLOCK.keySet().stream().map(ResourceLocation::toString).toList();
                default       -> new ArrayList<>();
            };
            return SharedSuggestionProvider.suggest(quoteWhereNeeded(suggestions), builder);
        } catch (Exception ignored) {
            return Suggestions.empty();
        }
    }

    /** A string argument reads only some characters unquoted; any other value is offered quoted, as suggestImages does. */
    private static List<String> quoteWhereNeeded(List<String> values) {
        // Brigadier's unquoted characters are digits, ASCII letters, '_', '-', '.' and '+'. So
        // "fire" passes unchanged, while "Rare Beasts" becomes "\"Rare Beasts\"" because of its
        // space.
        return values.stream()
                .map(v -> v.chars().allMatch(c -> StringReader.isAllowedInUnquotedString((char) c)) ? v : "\"" + v + "\"")
                .toList();
    }

    /**
     * The folder name is lowercased, so "Fire" and "fire" resolve to the same folder, and the
     * second attempt fails as already existing. User messages echo the name as typed.
     */
    private static int createSeries(CommandSourceStack source, String seriesName) {
        try {
            Path configDir = FMLPaths.CONFIGDIR.get();

            File newSeriesDir = configDir.resolve("cromatica/series/" + seriesName.toLowerCase(Locale.ROOT)).toFile();

            if (newSeriesDir.exists()) {
                source.sendFailure(Component.literal("La serie '" + seriesName + "' ya existe."));
                return 0;
            }

            // mkdirs returns false when the folder could not be created, and in that case nothing
            // is written and nothing is reloaded.
            if (newSeriesDir.mkdirs()) {
                File categoriesFile = new File(newSeriesDir, "categories.json");
                // Seeding the file with an empty JSON array lets addCategory and createCard call
                // getAsJsonArray on it without treating a missing or empty file as a special case.
                try (FileWriter writeToFile = new FileWriter(categoriesFile)) {
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    gson.toJson(new JsonArray(), writeToFile);
                }

                // Runs only after try-with-resources has closed the writer, so the reload reads
                // the complete file. The lowercased name matches the folder just created.
                SeriesManager.reload(seriesName.toLowerCase(Locale.ROOT));
                SeriesSync.broadcast(source.getServer(), seriesName.toLowerCase(Locale.ROOT));

                source.sendSuccess(() -> Component.literal("¡Serie '" + seriesName + "' creada con éxito!"), true);
                return 1;
            } else {
                source.sendFailure(Component.literal("No se pudo crear la carpeta de la serie."));
                return 0;
            }
        } catch (Exception e) {
            // Any I/O or runtime error is reported with its exception message and returns 0,
            // Brigadier's result for a command that did nothing.
            source.sendFailure(Component.literal("Error al crear la serie: " + e.getMessage()));
            return 0;
        }
    }

    private static int addCategory(CommandSourceStack source, String serie, String categoryName) {
        try {
            Path configDir = FMLPaths.CONFIGDIR.get();

            File seriesDir = configDir.resolve("cromatica/series/" + serie.toLowerCase(Locale.ROOT)).toFile();
            // Only the folder is required to exist; a missing categories.json is treated as an
            // empty list just below.
            if (!seriesDir.exists()) {
                source.sendFailure(Component.literal("La serie '" + serie + "' no existe. Créala primero con /card series create."));
                return 0;
            }

            File jsonFile = new File(seriesDir, "categories.json");
            JsonArray categoriesArray = new JsonArray();

            if (jsonFile.exists()) {
                try (FileReader reader = new FileReader(jsonFile)) {
                    categoriesArray = JsonParser.parseReader(reader).getAsJsonArray();
                }
            }

            // The duplicate check ignores case, so adding "fire" fails when "Fire" is stored. A
            // new name is stored in the case it was typed.
            for (JsonElement element : categoriesArray) {
                if (element.getAsString().equalsIgnoreCase(categoryName)) {
                    source.sendFailure(Component.literal("La categoría '" + categoryName + "' ya existe en la serie " + serie + "."));
                    return 0;
                }
            }

            categoriesArray.add(categoryName);

            // FileWriter truncates the file, and the whole array is rewritten each time. A file
            // whose root is not an array already threw at getAsJsonArray, so it is left untouched.
            try (FileWriter writeToFile = new FileWriter(jsonFile)) {
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                gson.toJson(categoriesArray, writeToFile);
            }

            SeriesManager.reload(serie.toLowerCase(Locale.ROOT));
            SeriesSync.broadcast(source.getServer(), serie.toLowerCase(Locale.ROOT));

            source.sendSuccess(() -> Component.literal("Categoría '" + categoryName + "' agregada con éxito a la serie " + serie + "!"), true);
            return 1;
        } catch (Exception e) {
            source.sendFailure(Component.literal("Error al guardar la categoría: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Checks run from cheapest to costliest: rarity, series folder, category, background, then
     * subject. Only after all of them pass is cards.json read and rewritten, so any earlier
     * failure returns 0 with no file changed.
     */
    private static int createCard(CommandSourceStack source, String serie, String card_id, String name, String description, String rarity, String category, String background, String subjectType, String subjectId) {

        // The rarity check is case-insensitive, and the value is stored lowercased, so "Rare" is
        // saved as "rare".
        String normalizedRarity = rarity.toLowerCase(Locale.ROOT);
        if (!RARITIES.contains(normalizedRarity)) {
            source.sendFailure(Component.literal("Rareza invalida. Opciones validas: " + String.join(", ", RARITIES)));
            return 0;
        }

        try {
            Path configDir = FMLPaths.CONFIGDIR.get();

            File seriesDir = configDir.resolve("cromatica/series/" + serie.toLowerCase(Locale.ROOT)).toFile();
            if (!seriesDir.exists()) {
                source.sendFailure(Component.literal("La serie '" + serie + "' no existe. Créala primero con /card series create."));
                return 0;
            }

            File categoriesFile = new File(seriesDir, "categories.json");
            boolean categoryExists = false;

            // Without categories.json, categoryExists stays false and the card is rejected. The
            // match ignores case, but the card later stores the category as typed.
            if (categoriesFile.exists()) {
                try (FileReader reader = new FileReader(categoriesFile)) {
                    JsonArray categoriesArray = JsonParser.parseReader(reader).getAsJsonArray();
                    for (JsonElement element : categoriesArray) {
                        if (element.getAsString().equalsIgnoreCase(category)) {
                            categoryExists = true;
                            break;
                        }
                    }
                }
            }

            if (!categoryExists) {
                source.sendFailure(Component.literal("La categoría '" + category + "' no está registrada. Agrégala con /card category add."));
                return 0;
            }

            // A missing background image only triggers a warning; the card is still created
            if (!background.equalsIgnoreCase("default")) {
                // The background name goes into the path verbatim. The warning is sent through
                // sendSuccess with broadcast false, so only the caller sees it and execution
                // continues.
                File fondoFile = configDir.resolve("cromatica/fondos/" + background + ".png").toFile();
                if (!fondoFile.exists()) {
                    source.sendSuccess(() -> Component.literal("§6[Aviso] El archivo '" + background + ".png' no existe en config/cromatica/fondos/. ¡Recuerda agregarlo!"), false);
                }
            }

            // The short form passes "none", which skips this block. tryParse returns null for a
            // malformed id, and null counts as not found. An unknown subject type reaches the
            // default branch and always fails.
            if (!subjectId.equalsIgnoreCase("none")) {
                ResourceLocation resId = ResourceLocation.tryParse(subjectId);
                String nType = subjectType.toLowerCase(Locale.ROOT);

                boolean exists = switch (nType) {
                    case "entity" -> resId != null && BuiltInRegistries.ENTITY_TYPE.containsKey(resId);
                    case "item" -> resId != null && BuiltInRegistries.ITEM.containsKey(resId);
                    case "block" -> resId != null && BuiltInRegistries.BLOCK.containsKey(resId);
                    default -> false;
                };

                if (!exists) {
                    source.sendFailure(Component.literal("El id '" + subjectId + "' no corresponde a ningún " + nType + " válido en Minecraft."));
                    return 0;
                }
            }

            File jsonFile = new File(seriesDir, "cards.json");
            JsonArray cardsArray = new JsonArray();

            // A parse failure here gets its own message instead of the generic one in the outer
            // catch. A missing file leaves the empty array, so the first card starts the file.
            if (jsonFile.exists()) {
                try (FileReader reader = new FileReader(jsonFile)) {
                    cardsArray = JsonParser.parseReader(reader).getAsJsonArray();
                } catch (Exception e) {
                    source.sendFailure(Component.literal("Error al leer el archivo JSON existente."));
                    return 0;
                }
            }

            // The lowercased series name becomes a prefix: serie "Fire" with card_id "Dragon"
            // gives "fire:Dragon". The comparison is exact, so "fire:dragon" would count as a
            // different id. A non-object element makes getAsJsonObject throw, and the outer
            // handler reports it.
            String fullCardId = serie.toLowerCase(Locale.ROOT) + ":" + card_id;
            for (JsonElement element : cardsArray) {
                JsonObject existing = element.getAsJsonObject();
                if (existing.has("card_id") && existing.get("card_id").getAsString().equals(fullCardId)) {
                    source.sendFailure(Component.literal("Ya existe una carta con card_id '" + fullCardId + "'."));
                    return 0;
                }
            }

            // The collection number comes from the card's position in the file. With 4 cards
            // already stored it is "005". %03d pads to at least three digits, so with 1000 cards
            // stored it is "1001".
            int nextNum = cardsArray.size() + 1;
            String collectionNumber = String.format("%03d", nextNum);

            JsonObject newCard = new JsonObject();
            newCard.addProperty("card_id", fullCardId);
            newCard.addProperty("name", name);
            newCard.addProperty("description", description);
            newCard.addProperty("rarity", normalizedRarity);
            newCard.addProperty("collection_number", collectionNumber);

            JsonObject appearance = new JsonObject();
            appearance.addProperty("background", background);
            // back and variant are always set to "default" and "iron"; the command takes no
            // arguments for them.
            appearance.addProperty("back", "default");

            appearance.addProperty("variant", "iron");

            // Subject keys are written only when neither value is "none", so cards made with the
            // short form have no subject_type or subject_id. By this point the check above has
            // already confirmed the type and id in the registry.
            if (!subjectId.equalsIgnoreCase("none") && !subjectType.equalsIgnoreCase("none")) {
                appearance.addProperty("subject_type", subjectType.toLowerCase(Locale.ROOT));
                appearance.addProperty("subject_id", subjectId);
            }
            newCard.add("appearance", appearance);

            newCard.addProperty("category", category);
            cardsArray.add(newCard);

            try (FileWriter writeToFile = new FileWriter(jsonFile)) {
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                gson.toJson(cardsArray, writeToFile);
            }

            // Unlike the other actions, which reload a single series, this reloads and broadcasts
            // every series, and it runs after the writer has been closed.
            SeriesManager.loadAll();
            SeriesSync.broadcastAll(source.getServer());

            source.sendSuccess(() -> Component.literal("¡Carta '" + name + "' agregada con éxito!"), true);
            return 1;

        } catch (Exception e) {
            source.sendFailure(Component.literal("Error al guardar la carta: " + e.getMessage()));
            return 0;
        }
    }
}
