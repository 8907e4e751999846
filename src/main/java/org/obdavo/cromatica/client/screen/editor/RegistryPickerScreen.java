/*
 * Lets the user choose one entry of the item, block or entity registry and hands its id string to
 * a callback. The constructor runs collect to group registry ids by namespace and build the
 * sidebar order, then refresh filters the selected group by the search text into the shown list.
 * render, entryAt and the scroll handler all index that list. The layout helpers recompute rows,
 * columns and cells from the current screen size on every call, so drawing and hit testing stay
 * aligned after a resize. Clicking an entry passes its id to onPick and returns to the parent;
 * cancelling returns without calling it.
 */
package org.obdavo.cromatica.client.screen.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;

import org.obdavo.cromatica.data.card.SubjectType;

/**
 * Client-side picker over a Minecraft registry. Entries are grouped by namespace in a sidebar, sorted by path,
 * and can be filtered by name or id.
 */
public class RegistryPickerScreen extends Screen {
    /**
     * Sidebar width; the sidebar is drawn and hit-tested from x 6 to NS_W + 10, and the grid
     * starts at NS_W + 14.
     */
    private static final int NS_W = 130;
    /**
     * Square grid cell size; icons are drawn 2 pixels inside it, so a 16-pixel item icon fits with
     * a margin.
     */
    private static final int SLOT = 20;
    /**
     * Row height of the entity list, tall enough for the name line at y + 3 and the id line at y +
     * 12.
     */
    private static final int ROW = 22;

    /** Synthetic namespace meaning "every mod at once". */
    private static final String ALL = "";

    private final Screen parent;
    private final SubjectType type;
    /**
     * Never null after the constructor; each entry's id string is compared against it to highlight
     * the current choice.
     */
    private final String current;
    private final Consumer<String> onPick;

    /**
     * A TreeMap keeps namespace keys in alphabetical order, which the sidebar order and the ALL
     * pool in refresh both depend on.
     */
    private final Map<String, List<ResourceLocation>> byNamespace = new TreeMap<>();
    private final List<String> namespaces = new ArrayList<>();

    /**
     * Filled lazily and never cleared, even when collect reruns; the keys are ids, so the cached
     * values stay valid.
     */
    private final Map<ResourceLocation, Component> nameCache = new HashMap<>();
    private final Map<ResourceLocation, ItemStack> iconCache = new HashMap<>();

    /**
     * Always ALL or a key of byNamespace: the constructor, the entity toggle and sidebar clicks
     * each keep this true, so refresh never hits a missing group.
     */
    private String selectedNs;
    private String query = "";
    private boolean showAllEntities = false;
    private int nsScroll = 0;
    private int gridScroll = 0; //primera fila visible de la grilla/lista
    /**
     * Row-major result list: cell (row, col) maps to index (gridScroll + row) * gridCols() + col.
     */
    private List<ResourceLocation> shown = new ArrayList<>();

    public RegistryPickerScreen(Screen parent, SubjectType type, String current, Consumer<String> onPick) {
        super(Component.literal(switch (type) {
            case ITEM -> "Elegir item";
            case BLOCK -> "Elegir bloque";
            case ENTITY -> "Elegir entidad";
        }));
        this.parent = parent;
        this.type = type;
        this.current = current == null ? "" : current;
        this.onPick = onPick;
        collect();
        // Reabrir sobre lo ya elegido: saltar de una vez al mod del actual en vez de todos.
        ResourceLocation cur = ResourceLocation.tryParse(this.current);
        if (cur != null && byNamespace.containsKey(cur.getNamespace())) selectedNs = cur.getNamespace();
        else if (byNamespace.containsKey("minecraft")) selectedNs = "minecraft";
        else selectedNs = ALL;
        // Must run after selectedNs is set, because refresh reads it to build the pool.
        refresh();
    }

    /**
     * Rebuilds the groups from the live registry. It skips items that are air and blocks with no
     * item form. Entities must be summonable and, unless showAllEntities is on, outside the MISC
     * category.
     */
    private void collect() {
        byNamespace.clear();
        switch (type) {
            case ITEM -> BuiltInRegistries.ITEM.keySet().forEach(id -> {
                if (BuiltInRegistries.ITEM.get(id) != Items.AIR) add(id);
            });
            case BLOCK -> BuiltInRegistries.BLOCK.keySet().forEach(id -> {
                if (BuiltInRegistries.BLOCK.get(id).asItem() != Items.AIR) add(id);
            });
            case ENTITY -> BuiltInRegistries.ENTITY_TYPE.keySet().forEach(id -> {
                EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(id);
                if (entityType.canSummon() && (showAllEntities || entityType.getCategory() != MobCategory.MISC)) add(id);
            });
        }
        // Sorted by path only; inside one namespace the path alone orders the ids.
        for (List<ResourceLocation> list : byNamespace.values()) list.sort((a, b) -> a.getPath().compareTo(b.getPath()));

        namespaces.clear();
        namespaces.add(ALL); //todos los mods primero
        // Vanilla sits second, then the other namespaces follow in the TreeMap's alphabetical
        // order.
        if (byNamespace.containsKey("minecraft")) namespaces.add("minecraft");
        for (String ns : byNamespace.keySet()) if (!ns.equals("minecraft")) namespaces.add(ns);
    }

    private void add(ResourceLocation id) {
        byNamespace.computeIfAbsent(id.getNamespace(), k -> new ArrayList<>()).add(id);
    }

    private Component nameOf(ResourceLocation id) {
        return nameCache.computeIfAbsent(id, key -> switch (type) {
            case ITEM -> new ItemStack(BuiltInRegistries.ITEM.get(key)).getHoverName();
            case BLOCK -> BuiltInRegistries.BLOCK.get(key).getName();
            case ENTITY -> BuiltInRegistries.ENTITY_TYPE.get(key).getDescription();
        });
    }

    /**
     * The icon for an entry: the block/item itself, or - for an entity - its spawn egg; entities without an
     * egg get an empty stack.
     */
    private ItemStack iconOf(ResourceLocation id) {
        // An entity without a spawn egg gets an air stack, which is empty, so list mode skips
        // drawing its icon.
        return iconCache.computeIfAbsent(id, key -> switch (type) {
            case ITEM -> new ItemStack(BuiltInRegistries.ITEM.get(key));
            case BLOCK -> new ItemStack(BuiltInRegistries.BLOCK.get(key).asItem());
            case ENTITY -> {
                SpawnEggItem egg = SpawnEggItem.byId(BuiltInRegistries.ENTITY_TYPE.get(key));
                yield new ItemStack(egg == null ? Items.AIR : egg);
            }
        });
    }

    /** Entries in a namespace; {@link #ALL} counts everything. */
    private int countFor(String ns) {
        // Called once per visible sidebar row on each frame, so the ALL total is summed again each
        // time.
        if (ns.equals(ALL)) {
            int total = 0;
            for (List<ResourceLocation> list : byNamespace.values()) total += list.size();
            return total;
        }
        return byNamespace.getOrDefault(ns, List.of()).size();
    }

    private void refresh() {
        List<ResourceLocation> pool = new ArrayList<>();
        // The ALL pool concatenates groups in namespace order, so results are sorted by path only
        // within each namespace, not across them.
        if (selectedNs.equals(ALL)) for (List<ResourceLocation> list : byNamespace.values()) pool.addAll(list);
        else pool.addAll(byNamespace.getOrDefault(selectedNs, List.of()));

        // The query is lowercased and trimmed: " Stone " becomes "stone", which matches both
        // "minecraft:stone" and "minecraft:cobblestone" by id.
        String q = query.toLowerCase(Locale.ROOT).trim();
        shown = new ArrayList<>();
        for (ResourceLocation id : pool) {
            // Checking the display name goes through nameOf, which fills nameCache for every id in
            // the pool.
            if (q.isEmpty() || id.toString().contains(q) || nameOf(id).getString().toLowerCase(Locale.ROOT).contains(q)) shown.add(id);
        }
        // Scrolling resets to the top so it can never point past a shorter result list.
        gridScroll = 0;
    }

    /** Items and blocks pack into a cell grid; entities use a single-column list. */
    private boolean gridMode() {
        return type != SubjectType.ENTITY;
    }

    private int listTop() {
        return 40;
    }

    private int listBottom() {
        return this.height - 30;
    }

    private int gridX() {
        return NS_W + 14;
    }

    private int gridW() {
        return this.width - gridX() - 8;
    }

    private int gridCols() {
        // Example: width 400 gives gridW = 400 - 144 - 8 = 248, and 248 / 20 = 12 columns.
        return gridMode() ? Math.max(1, gridW() / SLOT) : 1;
    }

    private int visibleRows() {
        // Example: height 240 gives 210 - 40 = 170 pixels, which is 8 grid rows at 20 or 7 list
        // rows at 22.
        return Math.max(1, (listBottom() - listTop()) / (gridMode() ? SLOT : ROW));
    }

    private int totalRows() {
        // Ceiling division: 25 results in 12 columns gives (25 + 11) / 12 = 3 rows.
        return (shown.size() + gridCols() - 1) / gridCols();
    }

    private int nsVisible() {
        return Math.max(1, (listBottom() - listTop()) / 14);
    }

    @Override
    protected void init() {
        super.init();
        // init reruns on resize and after rebuildWidgets, so the box is recreated each time.
        EditBox search = new EditBox(this.font, NS_W + 14, 14, Math.min(220, gridW()), 18, Component.literal("buscar"));
        search.setMaxLength(60);
        search.setHint(Component.literal("buscar por nombre o id"));
        // The responder is attached after setValue, so restoring the text does not trigger refresh
        // or reset the scroll.
        search.setValue(query);
        search.setResponder(s -> { query = s; refresh(); });
        addRenderableWidget(search);

        if (type == SubjectType.ENTITY) {
            addRenderableWidget(Button.builder(Component.literal("Mostrar todas: " + (showAllEntities ? "Si" : "No")), b -> {
                showAllEntities = !showAllEntities;
                // Rebuilds the groups under the new filter. The selected namespace may now have no
                // entries, so it falls back to ALL.
                collect();
                if (!byNamespace.containsKey(selectedNs)) selectedNs = ALL;
                refresh();
                // Reruns init so the button label shows the new state.
                rebuildWidgets();
            }).bounds(NS_W + 240, 13, 110, 20).build());
        }
        addRenderableWidget(Button.builder(Component.literal("Cancelar"), b -> onClose()).bounds(6, this.height - 26, 80, 20).build());
    }

    @Override
    public void onClose() {
        // Leaves without calling onPick, so the caller's value stays unchanged.
        Minecraft.getInstance().setScreen(parent);
    }

    /** The entry under (mx, my) in the current mode's layout, or null. */
    private ResourceLocation entryAt(double mx, double my) {
        if (mx < gridX() || mx >= gridX() + gridW() || my < listTop() || my >= listBottom()) return null;
        int cell = gridMode() ? SLOT : ROW;
        // Example: mx = gridX() + 45 gives col 2, my = listTop() + 30 gives row 1, and with
        // gridScroll 3 and 12 columns the index is (3 + 1) * 12 + 2 = 50.
        int col = gridMode() ? (int) ((mx - gridX()) / SLOT) : 0;
        int row = (int) ((my - listTop()) / cell);
        // Rejects the leftover strip to the right of the last whole column and any partial row at
        // the bottom.
        if (col >= gridCols() || row >= visibleRows()) return null;
        int idx = (gridScroll + row) * gridCols() + col;
        return idx >= 0 && idx < shown.size() ? shown.get(idx) : null;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Widgets get the click first, so clicks on the search box or buttons are never read as
        // picks.
        if (super.mouseClicked(mx, my, button)) return true;
        if (button != 0) return false;
        // The sidebar hit test spans x 6..NS_W+10, the width the sidebar is drawn at.
        if (mx >= 6 && mx < NS_W + 10 && my >= listTop() && my < listBottom()) {
            int idx = nsScroll + (int) ((my - listTop()) / 14);
            if (idx >= 0 && idx < namespaces.size()) {
                selectedNs = namespaces.get(idx);
                refresh();
            }
            // Clicks in the sidebar below the last namespace are still consumed.
            return true;
        }
        ResourceLocation picked = entryAt(mx, my);
        if (picked != null) {
            // The callback runs before the parent screen is restored.
            onPick.accept(picked.toString());
            Minecraft.getInstance().setScreen(parent);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // Scrolling up gives -1. The sidebar moves 3 rows per step and the grid 2, each clamped to
        // [0, total - visible]; 30 rows with 8 visible caps gridScroll at 22.
        int dir = scrollY > 0 ? -1 : 1;
        // The split depends only on x, so scrolling anywhere left of the sidebar edge moves the
        // sidebar.
        if (mx < NS_W + 10) nsScroll = Math.max(0, Math.min(Math.max(0, namespaces.size() - nsVisible()), nsScroll + dir * 3));
        else gridScroll = Math.max(0, Math.min(Math.max(0, totalRows() - visibleRows()), gridScroll + dir * 2));
        return true;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(this.font, this.title, 6, 14, 0xFFFFFFFF, true);
        g.drawString(this.font, "Mods", 6, 29, 0xFFAAAAAA, false);

        //Namespace sidebar.
        g.fill(6, listTop(), NS_W + 10, listBottom(), 0xAA101018);
        // Clipping keeps labels and highlights inside the sidebar box.
        g.enableScissor(6, listTop(), NS_W + 10, listBottom());
        for (int i = 0; i < nsVisible(); i++) {
            int idx = nsScroll + i;
            if (idx >= namespaces.size()) break;
            String ns = namespaces.get(idx);
            int y = listTop() + i * 14;
            boolean selected = ns.equals(selectedNs);
            if (selected) g.fill(6, y, NS_W + 10, y + 14, 0xFF3A5A8A);
            else if (mouseX >= 6 && mouseX < NS_W + 10 && mouseY >= y && mouseY < y + 14)
                g.fill(6, y, NS_W + 10, y + 14, 0x44FFFFFF);
            String label = (ns.equals(ALL) ? "(todos)" : ns) + " " + countFor(ns);
            // Labels are cut to fit the sidebar width, so a long namespace can hide its count.
            g.drawString(this.font, this.font.plainSubstrByWidth(label, NS_W - 6), 9, y + 3, 0xFFFFFFFF, false);
        }
        g.disableScissor();

        //Grid / list.
        g.fill(gridX(), listTop(), gridX() + gridW(), listBottom(), 0xAA101018);
        // Uses the same entryAt as clicks, so the highlight always marks the cell a click would
        // pick.
        ResourceLocation hovered = entryAt(mouseX, mouseY);
        int cols = gridCols();
        g.enableScissor(gridX(), listTop(), gridX() + gridW(), listBottom());
        for (int row = 0; row < visibleRows(); row++) {
            for (int col = 0; col < cols; col++) {
                int idx = (gridScroll + row) * cols + col;
                // Only the inner loop breaks; later rows also start past the end, so they draw
                // nothing.
                if (idx >= shown.size()) break;
                ResourceLocation id = shown.get(idx);
                boolean isCurrent = id.toString().equals(current);
                boolean isHover = id.equals(hovered);
                if (gridMode()) {
                    int x = gridX() + col * SLOT;
                    int y = listTop() + row * SLOT;
                    // The current-choice fill takes priority over the hover fill.
                    if (isCurrent) g.fill(x, y, x + SLOT, y + SLOT, 0xAA55AA55);
                    else if (isHover) g.fill(x, y, x + SLOT, y + SLOT, 0x66FFFFFF);
                    g.renderItem(iconOf(id), x + 2, y + 2);
                } else {
                    int x = gridX();
                    int y = listTop() + row * ROW;
                    if (isCurrent) g.fill(x, y, x + gridW(), y + ROW, 0xAA55AA55);
                    else if (isHover) g.fill(x, y, x + gridW(), y + ROW, 0x44FFFFFF);
                    ItemStack icon = iconOf(id);
                    if (!icon.isEmpty()) g.renderItem(icon, x + 3, y + 3);
                    g.drawString(this.font, nameOf(id), x + 26, y + 3, 0xFFFFFFFF, false);
                    g.drawString(this.font, id.toString(), x + 26, y + 12, 0xFF888899, false);
                }
            }
        }
        g.disableScissor();

        g.drawString(this.font, shown.size() + " resultados", 6, this.height - 40, 0xFF777788, false);
        // Drawn last so the tooltip sits above the grid and sidebar.
        if (hovered != null) {
            List<Component> tip = new ArrayList<>();
            tip.add(nameOf(hovered));
            tip.add(Component.literal(hovered.toString()).withStyle(ChatFormatting.GRAY));
            g.renderComponentTooltip(this.font, tip, mouseX, mouseY);
        }
    }
}
