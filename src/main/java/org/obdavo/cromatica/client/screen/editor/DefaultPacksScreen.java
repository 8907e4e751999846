/*
 * Lists one button for each of five fixed rarities. Each button shows how many source rules the
 * series holds under "@" plus that rarity's key and opens PackSourcesScreen for that same key. As
 * a Refreshable, it rebuilds when editor data changes so the counts stay current. When the series
 * is missing, init returns to the parent screen.
 */
package org.obdavo.cromatica.client.screen.editor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.obdavo.cromatica.data.card.Rarity;
import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesManager;

/**
 * "Default packs" view: per-rarity sources used to obtain normal packs.
 */
public class DefaultPacksScreen extends Screen implements EditorClient.Refreshable {

    /**
     * Only these rarities get a button, shown in this order top to bottom.
     */
    private static final Rarity[] RARITIES = {
            Rarity.COMMON, Rarity.UNCOMMON, Rarity.RARE, Rarity.MYTHIC, Rarity.LEGENDARY};

    private final Screen parent;
    private final String ns;

    public DefaultPacksScreen(Screen parent, String ns) {
        super(Component.literal("Sobres normales: obtencion"));
        this.parent = parent;
        this.ns = ns;
    }

    @Override
    protected void init() {
        super.init();
        Series series = SeriesManager.getSeries(ns);
        if (series == null) {
            // Without the series there is nothing to count, so the screen goes straight back to
            // the parent.
            Minecraft.getInstance().setScreen(parent);
            return;
        }
        for (int i = 0; i < RARITIES.length; i++) {
            Rarity rarity = RARITIES[i];
            // The source key is "@" followed by the rarity's json key. The same string is handed
            // to PackSourcesScreen, so the count matches the list that screen is given.
            int n = series.getSources("@" + rarity.getJsonKey()).size();
            addRenderableWidget(Button.builder(Component.literal("Sobre " + rarity.getJsonKey()
                            + "  -  " + n + " regla(s) de obtencion"),
                    b -> Minecraft.getInstance().setScreen(new PackSourcesScreen(this, ns,
                            "@" + rarity.getJsonKey(), "sobre " + rarity.getJsonKey())))
                    .bounds(10, 40 + i * 24, 300, 20).build());
        }
        addRenderableWidget(Button.builder(Component.literal("Volver"), b -> onClose())
                .bounds(10, height - 26, 80, 20).build());
    }

    @Override
    public void onEditorDataChanged() {
        // Re-running init rereads the series and rebuilds the buttons with fresh counts.
        this.rebuildWidgets();
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(font, title, 10, 14, 0xFFFFFFFF, true);
        EditorClient.renderStatus(g, font, 10, height - 40);
    }
}
