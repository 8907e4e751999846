// Stand-in of the Minecraft/NeoForge game for this project (see README): the host that starts the mod
// and the launcher that plays a player's part from lines read on standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.flag.FeatureFlags;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Starts the game with the mod loaded (the integrated server and the local player {@code Dev}, an
 * operator), then reads lines until {@code quit}: see the README for the verbs.
 */
public final class Main {
    private static final Map<String, Integer> KEYS = Map.of("escape", 256, "enter", 257, "tab", 258,
            "backspace", 259, "delete", 261, "right", 262, "left", 263, "down", 264, "up", 265);
    /** How long the open screen is rendered after each line. */
    public static long renderMillis = 500;
    private static MinecraftServer server;
    /** The last frame drawn and the screen it shows: where its texts and labels are on screen. */
    private static GuiGraphics lastFrame;
    private static Screen lastFrameScreen;

    private Main() {}

    /**
     * The arguments are ignored here. The game's Main parses them as launch options and opens the
     * game window, while this one starts the server and the player and answers lines from standard
     * input.
     */
    public static void main(String[] args) throws IOException {
        start();
        PrintStream out = System.out;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.strip().equals("quit")) {
            if (line.isBlank()) continue;
            out.println("> " + line.strip());
            out.print(run(line.stripLeading()));
        }
        stop();
    }

    /** Loads the mod, starts the integrated server and logs in the local player {@code Dev}. */
    public static MinecraftServer start() {
        if (server != null) return server;
        ModLoader.loadMods();
        server = new MinecraftServer();
        Minecraft.getInstance().setSingleplayerServer(server);
        server.loadData();
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(),
                net.minecraft.commands.Commands.CommandSelection.INTEGRATED, null));
        login("Dev", true);
        return server;
    }

    /** Logs every player out, as when the game closes. */
    public static void stop() {
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) logout(player);
    }

    /** The online player of that name, logging them in (not an operator) the first time. */
    public static ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        return player != null ? player : login(name, false);
    }

    public static ServerPlayer login(String name, boolean operator) {
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        if (operator) server.getPlayerList().op(profile);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.player.getUUID().equals(profile.getId())) {
            mc.level = new ClientLevel();
            mc.player = new LocalPlayer(mc.level, new ClientPacketListener(profile));
        }
        readAttachments(player);
        server.getPlayerList().placeNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public static void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (player.containerMenu != null) player.closeContainer();
        saveAttachments(player);
        server.getPlayerList().remove(player);
        Minecraft mc = Minecraft.getInstance();
        if (player.isLocal()) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.player));
            mc.setScreen(null);
            mc.player = null;
            mc.level = null;
        }
    }

    /**
     * The player dies and respawns as a new entity, as in the game: it keeps only the attachments
     * whose type is copied on death.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void respawn(ServerPlayer player) {
        if (player.containerMenu != null) player.closeContainer();
        ServerPlayer respawned = new ServerPlayer(server, server.overworld(), player.getGameProfile());
        for (AttachmentType type : NeoForgeRegistries.ATTACHMENT_TYPES) {
            if (type.copyOnDeath() && player.hasData(type)) respawned.setData(type, player.getData(type));
        }
        server.getPlayerList().remove(player);
        server.getPlayerList().placeNewPlayer(respawned);
    }

    private static Path playerFile(ServerPlayer player) {
        return FMLPaths.GAMEDIR.get().resolve("playerdata").resolve(player.getUUID() + ".json");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void saveAttachments(ServerPlayer player) {
        JsonObject json = new JsonObject();
        for (AttachmentType<?> type : NeoForgeRegistries.ATTACHMENT_TYPES) {
            Codec codec = type.codec();
            if (codec != null && player.hasData(type)) {
                json.add(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(),
                        (JsonElement) codec.encodeJson(player.getData(type)).getOrThrow());
            }
        }
        try {
            Files.createDirectories(playerFile(player).getParent());
            Files.writeString(playerFile(player), json.toString());
        } catch (IOException e) {
            throw new IllegalStateException("Could not save " + player.getGameProfile().getName(), e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void readAttachments(ServerPlayer player) {
        Path file = playerFile(player);
        if (!Files.exists(file)) return;
        try {
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                AttachmentType type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(e.getKey()));
                if (type != null) player.setData(type, type.codec().decodeJson(e.getValue()).getOrThrow());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    /** Runs one launcher line and returns what it printed: chat, changed items, the open screen. */
    public static String run(String line) {
        ServerPlayer player = server.getPlayerList().getPlayerByName("Dev");
        if (line.startsWith("@")) {
            int space = line.indexOf(' ');
            player = player(line.substring(1, space < 0 ? line.length() : space));
            line = space < 0 ? "" : line.substring(space + 1).stripLeading();
        }
        Map<ServerPlayer, List<String>> before = new LinkedHashMap<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) before.put(p, inventory(p));
        StringBuilder out = new StringBuilder();
        try {
            perform(player, line, out);
        } catch (RuntimeException e) {
            out.append("error: ").append(e).append('\n');
        }
        lastFrameScreen = null; // what the line changed shows from the next frame on
        for (ServerPlayer p : server.getPlayerList().getPlayers()) p.tick();
        renderFrames(renderMillis);
        for (var sound : server.overworld().playedSounds) out.append("sound: ").append(sound.getLocation()).append('\n');
        server.overworld().playedSounds.clear();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            String name = p.getGameProfile().getName();
            for (Component message : p.receivedMessages()) out.append('[').append(name).append("] ")
                    .append(message.getString()).append('\n');
            p.receivedMessages().clear();
            List<String> now = inventory(p), old = before.getOrDefault(p, List.of());
            for (int i = 0; i < now.size(); i++) {
                String was = i < old.size() ? old.get(i) : "";
                if (!was.equals(now.get(i))) out.append('[').append(name).append("] slot ").append(i).append(": ")
                        .append(was.isEmpty() ? "empty" : was).append(" -> ")
                        .append(now.get(i).isEmpty() ? "empty" : now.get(i)).append('\n');
            }
        }
        out.append(describeScreen());
        return out.toString();
    }

    private static void perform(ServerPlayer player, String line, StringBuilder out) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1].strip() : "";
        Screen screen = Minecraft.getInstance().screen;
        switch (words[0]) {
            case "use" -> {
                player.setShiftKeyDown(rest.equals("sneaking"));
                ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
                // Item.use is called straight away here. The game's path for using an item also
                // fires the use-item event and skips items on cooldown.
                InteractionResultHolder<ItemStack> result =
                        stack.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
                if (result.getObject() != stack) player.getInventory().setItem(player.getInventory().selected, result.getObject());
                player.setShiftKeyDown(false);
            }
            case "select" -> player.getInventory().selected = Integer.parseInt(rest);
            case "tooltip" -> {
                for (Component tip : player.getItemInHand(InteractionHand.MAIN_HAND)
                        .getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL)) {
                    out.append("tooltip: ").append(tip.getString()).append('\n');
                }
            }
            case "logout" -> logout(player);
            case "respawn" -> respawn(player);
            case "click" -> {
                String[] xy = rest.split(" ");
                if (xy.length == 2 && xy[0].matches("-?\\d+") && xy[1].matches("-?\\d+")) {
                    click(screen, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                } else {
                    AbstractWidget widget = screen.children().stream()
                            .filter(w -> w.visible && w.getMessage().getString().equals(rest)).findFirst()
                            .orElseThrow(() -> new IllegalArgumentException("no widget labelled " + rest));
                    int[] at = onScreen(screen, widget);
                    click(screen, at[0], at[1]);
                }
            }
            case "type" -> {
                for (char c : rest.toCharArray()) screen.charTyped(c, 0);
            }
            case "key" -> screen.keyPressed(KEYS.get(rest), 0, 0);
            case "drag" -> {
                String[] at = rest.split(" +");
                drag(screen, Integer.parseInt(at[0]), Integer.parseInt(at[1]), Integer.parseInt(at[2]), Integer.parseInt(at[3]));
            }
            case "drop" -> screen.onFilesDrop(List.of(Path.of(rest).toAbsolutePath()));
            case "slot" -> {
                int index = Integer.parseInt(rest);
                if (screen instanceof AbstractContainerScreen<?> containerScreen && player.isLocal()) {
                    containerScreen.clickSlot(index);
                } else {
                    player.containerMenu.clicked(index, 0, ClickType.PICKUP, player);
                }
            }
            case "creative" -> {
                CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.stream()
                        .filter(t -> BuiltInRegistries.CREATIVE_MODE_TAB.getKey(t).getNamespace().equals("cromatica"))
                        .findFirst().orElseThrow();
                tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, true,
                        RegistryAccess.EMPTY));
                List<ItemStack> items = new ArrayList<>(tab.getDisplayItems());
                if (rest.isEmpty()) {
                    for (int i = 0; i < items.size(); i++) out.append(i).append(": ").append(describe(items.get(i))).append('\n');
                } else if (!player.getInventory().add(items.get(Integer.parseInt(rest)).copy())) {
                    out.append("inventory full\n");
                }
            }
            case "suggest" -> {
                // Trailing spaces matter here: "/card " asks for what follows "card".
                String partial = words.length > 1 ? words[1].stripLeading() : "";
                out.append(String.join(" ", server.getCommands().suggest(new CommandSourceStack(player, server),
                        partial.startsWith("/") ? partial.substring(1) : partial))).append('\n');
            }
            case "kill" -> {
                Entity entity = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(rest)).create(server.overworld());
                if (!(entity instanceof LivingEntity living)) throw new IllegalArgumentException("not a mob: " + rest);
                List<Entity> before = new ArrayList<>();
                server.overworld().getAllEntities().forEach(before::add);
                living.setPos(player.getX(), player.getY(), player.getZ());
                living.die(player.damageSources().playerAttack(player));
                for (Entity spawned : server.overworld().getAllEntities()) {
                    if (spawned instanceof ItemEntity drop && !before.contains(drop)) {
                        out.append("dropped: ").append(describe(drop.getItem())).append('\n');
                    }
                }
            }
            case "loot" -> {
                for (ItemStack stack : server.rollLoot(ResourceLocation.parse(rest))) {
                    out.append("loot: ").append(describe(stack)).append('\n');
                }
            }
            case "craft" -> {
                ItemStack hand = player.getItemInHand(InteractionHand.MAIN_HAND);
                List<ItemStack> grid = new ArrayList<>();
                for (int i = 0; i < 9; i++) grid.add(i < hand.getCount() ? hand.copyWithCount(1) : ItemStack.EMPTY);
                ItemStack result = server.craft(CraftingInput.of(3, 3, grid));
                if (result.isEmpty()) {
                    out.append("no recipe matches\n");
                } else {
                    hand.shrink(9);
                    if (!player.getInventory().add(result)) player.drop(result, false);
                }
            }
            default -> {
                if (!line.startsWith("/")) throw new IllegalArgumentException("unknown line: " + line);
                server.getCommands().performPrefixedCommand(new CommandSourceStack(player, server), line.strip());
            }
        }
    }

    /**
     * Where the player sees a widget: its label where the last frame drew it inside the widget (a
     * screen may draw its widgets under a scaled pose), else the widget's centre.
     */
    private static int[] onScreen(Screen screen, AbstractWidget w) {
        if (lastFrameScreen == screen) {
            for (GuiGraphics.DrawnText t : lastFrame.drawnTexts()) {
                if (t.text().equals(w.getMessage().getString()) && t.x() >= w.getX() && t.y() >= w.getY()
                        && t.x() < w.getX() + w.getWidth() && t.y() < w.getY() + w.getHeight()) {
                    return new int[] {t.screenX(), t.screenY()};
                }
            }
        }
        return new int[] {w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2};
    }

    private static void click(Screen screen, int x, int y) {
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
    }

    /** Presses the left button at (x1, y1), moves to (x2, y2) a few pixels a step as the mouse reports it, releases. */
    private static void drag(Screen screen, int x1, int y1, int x2, int y2) {
        screen.mouseClicked(x1, y1, 0);
        int steps = Math.max(1, Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 4);
        double x = x1, y = y1;
        for (int i = 1; i <= steps; i++) {
            double nx = x1 + (x2 - x1) * (double) i / steps, ny = y1 + (y2 - y1) * (double) i / steps;
            screen.mouseDragged(nx, ny, 0, nx - x, ny - y);
            x = nx;
            y = ny;
        }
        screen.mouseReleased(x2, y2, 0);
    }

    /** Renders the open screen frame after frame, as the game does, for at least that long. */
    public static void renderFrames(long millis) {
        Minecraft mc = Minecraft.getInstance();
        long end = System.currentTimeMillis() + millis;
        while (mc.screen != null && System.currentTimeMillis() < end) {
            lastFrame = new GuiGraphics(mc, new MultiBufferSource.BufferSource());
            lastFrameScreen = mc.screen;
            // Each frame gets the mouse at (-1, -1) and a partial tick of 0, and the next frame
            // follows 16 ms later. The game passes the real cursor position and renders at its own
            // frame rate.
            mc.screen.render(lastFrame, -1, -1, 0f);
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static List<String> inventory(ServerPlayer player) {
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            slots.add(stack.isEmpty() ? "" : describe(stack));
        }
        return slots;
    }

    private static String describe(ItemStack stack) {
        return stack.getCount() + " x " + stack.getHoverName().getString();
    }

    private static String describeScreen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) return "";
        StringBuilder out = new StringBuilder("screen: " + screen.getClass().getSimpleName()
                + " \"" + screen.getTitle().getString() + "\"");
        for (AbstractWidget widget : screen.children()) {
            if (!widget.visible) continue;
            out.append(" [").append(widget.getMessage().getString());
            if (widget instanceof EditBox box) out.append('=').append(box.getValue());
            out.append(widget.active ? "]" : " (inactive)]");
        }
        if (lastFrameScreen == screen && !lastFrame.drawnTexts().isEmpty()) {
            out.append("\n  texts:");
            for (GuiGraphics.DrawnText t : lastFrame.drawnTexts()) {
                out.append(" \"").append(t.text()).append("\"@").append(t.screenX()).append(',').append(t.screenY());
            }
        }
        return out.append('\n').toString();
    }
}
