package org.obdavo.cromatica.client.screen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.obdavo.cromatica.client.render.CardBackgroundTextures;
import org.obdavo.cromatica.client.render.ExternalTextureManager;
import org.obdavo.cromatica.data.assets.ImageKind;
import org.obdavo.cromatica.data.card.Card;
import org.obdavo.cromatica.data.card.Rarity;
import org.obdavo.cromatica.data.card.Variant;
import org.obdavo.cromatica.data.series.Series;
import org.obdavo.cromatica.data.series.SeriesLayout;
import org.obdavo.cromatica.data.series.SeriesManager;
import org.obdavo.cromatica.util.TextUtil;

/**
 * Two-page album that shows the cards of one series. Page 0 is the cover, drawn alone and centred.
 * Every later spread shows two pages, global indexes 1+2(n-1) and 2+2(n-1), where n is
 * currentPage.
 */
public class AlbumScreen extends Screen {

    private static final int PAGE_WIDTH = 800;
    private static final int PAGE_HEIGHT = 600;
    private static final int BOOK_WIDTH = PAGE_WIDTH * 2;

    private final SeriesLayout layout;

    private static final ResourceLocation DEFAULT_COVER =
            ResourceLocation.fromNamespaceAndPath("cromatica", "textures/gui/portadaserievanilla.png");
    private static final ResourceLocation DEFAULT_BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("cromatica", "textures/gui/fondoserievanilla.png");
    private static final ResourceLocation CARD_BACK = ResourceLocation.fromNamespaceAndPath(
            "cromatica",
            "textures/item/card_back.png");

    private final Map<ResourceLocation, Set<Variant>> obtainedCards;
    private final Series activeSeries;
    private final List<PageContent> pages = new ArrayList<>();
    private final List<CardSlot> visibleSlots = new ArrayList<>();
    private int currentPage = 0;
    private int panelX, panelY;

    // Escalado para que el álbum (1600x600) se adapte a casi toda la pantalla.
    // Las posiciones internas se calculan en coordenadas de "guiSpace" (tamaño lógico
    // de la GUI); render escala por scaleFactor y el ratón se divide por scaleFactor.
    private float scaleFactor = 1.0F;

    // Animación de volteo (clic para abrir la carta)
    private static final long FLIP_MS = 380L;
    private CardSlot flipSlot = null;
    private long flipStart = 0L;

    private Button prevPageButton, nextPageButton;
    private Button closeButton;


    public AlbumScreen(Map<ResourceLocation, Set<Variant>> obtainedCards) {
        this(obtainedCards, null);
    }

    public AlbumScreen(Map<ResourceLocation, Set<Variant>> obtainedCards, String initialSeriesNamespace) {
        super(Component.translatable("screen.cromatica.album"));
        this.obtainedCards = obtainedCards;

        // Resolver la serie con la que se abre el álbum:
        // 1. Si viene una específica (namespace), usarla
        // 2. Si no, usar 'vanilla' como serie por defecto
        // 3. Si tampoco existe, usar la primera serie disponible
        Series selected = null;

        if (initialSeriesNamespace != null && !initialSeriesNamespace.isEmpty())
            selected = SeriesManager.getSeries(initialSeriesNamespace);

        if (selected == null)
            selected = SeriesManager.getSeries("vanilla");

        if (selected == null && !SeriesManager.getAllSeries().isEmpty())
            selected = SeriesManager.getAllSeries().values().iterator().next();

        this.activeSeries = selected;
        // With no series at all, the layout falls back to 3x2, and only the cover page is
        // generated.
        this.layout = selected != null ? selected.getLayout() : SeriesLayout.of(3, 2);

        generatePages();
    }

    /** Título de la serie en la página derecha. displayName si lo hay, si no el namespace capitalizado. */
    private String seriesTitle() {
        // Only called when activeSeries is non-null.
        String dn = activeSeries.getDisplayName();
        return dn.isEmpty() ? TextUtil.capitalize(activeSeries.getNamespace()) : dn;
    }

    private void generatePages() {
        pages.clear();

        // Portada con nombre de la serie activa
        pages.add(new PageContent(activeSeries != null ? seriesTitle() : "Serie", "", new ArrayList<>()));

        if (activeSeries == null) return;

        // LinkedHashMap keeps categories in the order the cards first appear. Cards with a null or
        // blank category are grouped under "General".
        Map<String, List<Card>> grouped = activeSeries.getAllCards().stream()
                .collect(Collectors.groupingBy(
                        c -> (c.category() == null || c.category().isBlank()) ? "General" : c.category(),
                        LinkedHashMap::new,
                        Collectors.toList()
                ));

        for (var entry : grouped.entrySet()) {
            String categoryName = entry.getKey();
            List<Card> cardsInCategory = entry.getValue();

            // Each category starts on a new page, so its last page may hold fewer than
            // cardsPerPage cards. For example, 7 cards at 6 per page give pages of 6 and 1.
            for (int i = 0; i < cardsInCategory.size(); i += layout.cardsPerPage()) {
                List<Card> pageCards = cardsInCategory.subList(i, Math.min(i + layout.cardsPerPage(), cardsInCategory.size()));
                pages.add(new PageContent(seriesTitle(), categoryName, pageCards));
            }
        }
    }

    @Override
    protected void init() {
        super.init();

        // The book is scaled to fit 90% of the screen and is never enlarged beyond 1.0. For
        // example, a 1280x720 GUI gives min(1152/1600, 648/600) = 0.72.
        float scaleX = (this.width * 0.90F) / BOOK_WIDTH;
        float scaleY = (this.height * 0.90F) / PAGE_HEIGHT;
        this.scaleFactor = Math.min(1.0F, Math.min(scaleX, scaleY));

        // The panel is centred in logical space, which is the screen size divided by scaleFactor.
        // That is the space the pose scale in render maps back onto the screen.
        this.panelX = (int) (((this.width / this.scaleFactor) - BOOK_WIDTH) / 2F);
        this.panelY = (int) (((this.height / this.scaleFactor) - PAGE_HEIGHT) / 2F);

        int centerX = (int) ((this.width / this.scaleFactor) / 2F);

        // Botón página anterior en espacio lógico
        prevPageButton = Button.builder(Component.literal("<"), btn -> changePage(-1))
                .bounds(centerX - 72, panelY + PAGE_HEIGHT - 45, 52, 26)
                .build();
        // addWidget rather than addRenderableWidget: the buttons take input but are not drawn by
        // super.render. renderButtonShapes draws them instead.
        this.addWidget(prevPageButton);

        // Botón página siguiente en espacio lógico (se reposiciona dinámicamente en updateButtonAndWidgetStates)
        nextPageButton = Button.builder(Component.literal(">"), btn -> changePage(1))
                .bounds(centerX + 20, panelY + PAGE_HEIGHT - 45, 52, 26)
                .build();
        this.addWidget(nextPageButton);

        // Botón cerrar (X) en espacio lógico (se reposiciona dinámicamente en updateButtonAndWidgetStates)
        closeButton = Button.builder(Component.literal("X"), btn -> onClose())
                .bounds(0, 0, 24, 24)
                .build();
        this.addWidget(closeButton);

        // Must run after the buttons exist, because updateButtonAndWidgetStates dereferences them.
        rebuildSlots();
    }


    /**
     * Here currentPage counts spreads, not pages. Moving from spread n by delta goes to spread
     * n+delta, as long as its left page exists. Moving before spread 1 returns to the cover.
     * Moving past the end leaves the page unchanged.
     */
    private void changePage(int delta) {
        if (pages.isEmpty()) return;

        // Lógica de saltos inteligente
        if (currentPage == 0 && delta > 0) {
            // Paso de Portada (Página 0) a Hoja de Categoría (Página 1)
            currentPage = 1;
        } else if (currentPage == 1 && delta < 0) {
            // Regresar de Hoja de Categoría (Página 1) a Portada (Página 0)
            currentPage = 0;
        } else if (currentPage > 0) {
            // Navegar entre hojas de categoría. Como cada hoja tiene 2 páginas,
            // sumamos o restamos 2 según el delta de los botones.
            int nextPageLeft = 1 + ((currentPage - 1) * 2) + (delta * 2);
            if (nextPageLeft >= 1 && nextPageLeft < pages.size()) {
                // This inverts the left-page formula. For example, left page 5 gives spread 1 +
                // 4/2 = 3.
                currentPage = 1 + ((nextPageLeft - 1) / 2);
            } else if (nextPageLeft < 1) {
                currentPage = 0;
            }
        }
        rebuildSlots();
    }

    /**
     * The next spread exists only if its left-page index, 1+2n, is inside the page list. From the
     * cover, at least one content page is needed.
     */
    private boolean hasMorePages() {
        if (currentPage == 0) return pages.size() > 1;
        int nextPageLeft = 1 + (currentPage * 2);
        return nextPageLeft < pages.size();
    }

    private void rebuildSlots() {
        visibleSlots.clear();
        // The slots are built anew, so a running flip ends here and its card can be clicked again.
        flipSlot = null;
        // Even with no slots to build, the button states must still be refreshed.
        if (activeSeries == null) {
            updateButtonAndWidgetStates();
            return;
        }
        if (pages.isEmpty() || currentPage == 0) {
            updateButtonAndWidgetStates();
            return;
        }

        // The left page of spread n. For example, spread 2 has pages 3 and 4.
        int leftPageGlobalIndex = 1 + (currentPage - 1) * 2;

        if (leftPageGlobalIndex < pages.size()) {
            buildSlotsForPage(pages.get(leftPageGlobalIndex), this.panelX);
        }

        int rightPageGlobalIndex = leftPageGlobalIndex + 1;
        if (rightPageGlobalIndex < pages.size()) {
            buildSlotsForPage(pages.get(rightPageGlobalIndex), this.panelX + PAGE_WIDTH);
        }

        updateButtonAndWidgetStates();
    }

    private void buildSlotsForPage(PageContent page, int pageSpreadOffsetX) {
        List<Card> cards = page.cards;
        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);
            int slotX = pageSpreadOffsetX + layout.slotX(i);
            int slotY = this.panelY + layout.slotY(i);
            // The slot counts as obtained when the card id is a key in the map, whatever variant
            // set it maps to.
            boolean obtained = obtainedCards.containsKey(card.cardId());
            Set<Variant> variants = obtained ? obtainedCards.get(card.cardId()) : null;
            visibleSlots.add(new CardSlot(slotX, slotY, card, obtained, variants));
        }
    }

    /**
     * Called on every page change and from init. Button positions depend on whether the book is
     * closed (the cover) or open (a spread).
     */
    private void updateButtonAndWidgetStates() {
        int centerX = (int) ((this.width / this.scaleFactor) / 2F);
        prevPageButton.visible = currentPage > 0;
        prevPageButton.active = currentPage > 0;
        nextPageButton.visible = hasMorePages();
        nextPageButton.active = hasMorePages();

        // Reubicar dinámicamente usando mitades perfectas dentro del espacio lógico
        if (currentPage == 0) {
            // Libro cerrado: Portada centrada
            int coverX = centerX - (PAGE_WIDTH / 2);
            // With the book closed, the buttons sit inside the cover's right edge. With it open,
            // they are placed relative to the screen centre. For example, the X button lands at
            // centerX+756, the right page's edge minus 44.
            closeButton.setX(coverX + PAGE_WIDTH - 44);
            nextPageButton.setX(coverX + PAGE_WIDTH - 72);
            nextPageButton.setY(panelY + PAGE_HEIGHT - 45);
        } else {
            // Libro abierto: Botón cerrar arriba a tope derecho, flecha al lado de la página
            closeButton.setX(centerX + PAGE_WIDTH - 44);
            nextPageButton.setX(centerX + 20);
            nextPageButton.setY(panelY + PAGE_HEIGHT - 45);
        }
        closeButton.setY(panelY + 30);
    }

    // --- Interaccion de click sobre las cartas  ---------------------------

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Slots and buttons use logical coordinates, so the raw mouse position is divided by the
        // same factor the render scales by.
        double scaledMouseX = mouseX / this.scaleFactor;
        double scaledMouseY = mouseY / this.scaleFactor;

        // Any click, including on the buttons, is consumed until the running flip finishes and the
        // screen switches.
        if (flipSlot != null) return true;  // bloquear clics intercalados durante volteo

        for (CardSlot slot : visibleSlots) {
            // Only obtained slots can be clicked. Locked ones fall through to the buttons. The
            // bounds include both edges.
            if (slot.obtained()
                    && scaledMouseX >= slot.x() && scaledMouseX <= slot.x() + layout.slotW()
                    && scaledMouseY >= slot.y() && scaledMouseY <= slot.y() + layout.slotH()) {
                // A card without appearance has no back to flip: its inspection opens at once.
                if (slot.card().appearance() == null) {
                    this.minecraft.setScreen(new CardInspectionScreen(this, slot.card(), obtainedCards));
                    return true;
                }
                flipSlot = slot;
                flipStart = System.currentTimeMillis();
                return true;
            }
        }
        return super.mouseClicked(scaledMouseX, scaledMouseY, button);
    }

    /**
     * Left empty because render draws its own semi-transparent overlay.
     */
    @Override
    public void renderTransparentBackground(GuiGraphics guiGraphics) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawn before the pose is scaled, so it covers the whole unscaled screen.
        graphics.fill(0, 0, this.width, this.height, 0x80000000);

        // Aplicar escalado del libro
        graphics.pose().pushPose();
        graphics.pose().scale(this.scaleFactor, this.scaleFactor, 1.0F);

        // Convertir coordenadas del mouse al sistema lógico escalado
        int scaledMouseX = (int) (mouseX / this.scaleFactor);
        int scaledMouseY = (int) (mouseY / this.scaleFactor);

        // The mouse is passed in logical coordinates so that widget hover checks match their
        // logical bounds.
        super.render(graphics, scaledMouseX, scaledMouseY, partialTick);
        renderBookBackgroundAndHeaders(graphics);
        renderSlots(graphics);
        renderButtonShapes(graphics);

        graphics.pose().popPose(); // Cerrar escalado del libro

        // El tooltip de carta se llama después para evitar ser transformado por el libro
        renderCardTooltip(graphics, mouseX, mouseY);
    }


    // --- Fondos (portada o fondo) + cabecera -------------------------------

    private void renderBookBackgroundAndHeaders(GuiGraphics graphics) {
        if (activeSeries == null) {
            return;
        }

        int centerX = (int) ((this.width / this.scaleFactor) / 2F);
        if (currentPage == 0) {
            // El Libro está cerrado: mostramos SOLO la Portada centrada en el mapa lógico
            int coverX = centerX - (PAGE_WIDTH / 2);
            // A missing cover image falls back to a solid colour fill.
            ResourceLocation coverTex = ExternalTextureManager.get(
                    activeSeries.getCoverImage()
            );
            if (coverTex != null) {
                graphics.blit(coverTex, coverX, panelY, 0.0F, 0.0F, PAGE_WIDTH, PAGE_HEIGHT, PAGE_WIDTH, PAGE_HEIGHT);
            } else {
                graphics.fill(coverX, panelY, coverX + PAGE_WIDTH, panelY + PAGE_HEIGHT, 0xFF3B2A1A);
            }
        } else {
            // El Libro está abierto: Mostramos las hojas de Serie
            ResourceLocation bgTex = ExternalTextureManager.get(
                    activeSeries.getBackgroundImage()
            );

            // Página izquierda (si existe)
            int leftPageGlobalIndex = 1 + ((currentPage - 1) * 2);
            int rightPageGlobalIndex = leftPageGlobalIndex + 1;

            if (leftPageGlobalIndex < pages.size()) {
                drawPageBackground(graphics, bgTex, panelX, panelY);
                renderHeaderForPage(graphics, pages.get(leftPageGlobalIndex), panelX);
            }
            // Página derecha (si existe)
            if (rightPageGlobalIndex < pages.size()) {
                drawPageBackground(graphics, bgTex, panelX + PAGE_WIDTH, panelY);
                renderHeaderForPage(graphics, pages.get(rightPageGlobalIndex), panelX + PAGE_WIDTH);
            }
        }
    }

    private void drawPageBackground(GuiGraphics graphics, ResourceLocation tex, int x, int y) {
        if (tex != null) {
            graphics.blit(tex, x, y, 0.0F, 0.0F, PAGE_WIDTH, PAGE_HEIGHT, PAGE_WIDTH, PAGE_HEIGHT);
        } else {
            graphics.fill(x, y, x + PAGE_WIDTH, y + PAGE_HEIGHT, 0xFF2A2A33);
        }
    }

    private void renderHeaderForPage(GuiGraphics graphics, PageContent page, int pageSpreadOffsetX) {
        // Título principal en multiplicador suave
        float titleScale = 1.5F;
        int rawTitleWidth = this.font.width(page.title);
        // The title is centred on the page. Positions are divided by the scale first, because the
        // pose then multiplies them back. For example, at scale 1.5, an x of 1200 is drawn at raw
        // 800 minus half the text width.
        float titleRawX = ((pageSpreadOffsetX + (PAGE_WIDTH / 2.0F)) / titleScale) - (rawTitleWidth / 2.0F);
        float titleRawY = (panelY + 35) / titleScale;

        graphics.pose().pushPose();
        graphics.pose().scale(titleScale, titleScale, 1.0F);
        graphics.drawString(this.font, page.title, (int)titleRawX, (int)titleRawY, 0xFFFFFFFF, true);
        graphics.pose().popPose();

        // Subtítulo en multiplicador diminuto de 1.15
        float categoryScale = 1.15F;
        int rawCategoryWidth = this.font.width(page.category);
        float catRawX = ((pageSpreadOffsetX + (PAGE_WIDTH / 2.0F)) / categoryScale) - (rawCategoryWidth / 2.0F);
        float catRawY = (panelY + 58) / categoryScale;

        graphics.pose().pushPose();
        graphics.pose().scale(categoryScale, categoryScale, 1.0F);
        graphics.drawString(this.font, page.category, (int)catRawX, (int)catRawY, 0xFFDDDDDD, true);
        graphics.pose().popPose();
    }

    private void renderButtonShapes(GuiGraphics graphics) {
        if (prevPageButton.visible)
            drawButtonShape(graphics, prevPageButton, Component.literal("<"), false);

        if (nextPageButton.visible)
            drawButtonShape(graphics, nextPageButton, Component.literal(">"), false);

        if (closeButton.visible)
            drawButtonShape(graphics, closeButton, Component.literal("X"), false);
    }

    private void drawButtonShape(GuiGraphics graphics, Button button,
                                 Component label, boolean alignLeft) {
        int x = button.getX(), y = button.getY();
        int w = button.getWidth(), h = button.getHeight();
        // isHovered is updated by the widget render, which never runs for these buttons.
        boolean hovered = button.isHovered();

        int borderColor = 0xFF8A8A8A;
        int bgColor = hovered ? 0xFF4A4A4A : 0xFF2B2B2B;

        graphics.fill(x, y, x + w, y + h, bgColor);
        drawBorder(graphics, x, y, w, h, borderColor);

        // The text is placed at (h - 8) / 2, which assumes an 8-pixel-high font.
        if (alignLeft)
            graphics.drawString(this.font, label, x + 6, y + (h - 8) / 2, 0xFFFFFF, false);
        else
            graphics.drawCenteredString(this.font, label, x + w / 2, y + (h - 8) / 2, 0xFFFFFF);

    }

    // --- Slots de cartas ---------------------------------------------------

    private void renderSlots(GuiGraphics graphics) {
        // En la página de portada, NO renderizar reverso de carta ni cuadrados
        if (currentPage == 0)
            return;

        for (CardSlot slot : visibleSlots) {
            boolean obtained = slot.obtained();
            int borderColor = obtained ? rarityColor(slot.card().rarity()) : 0xFF3A3A3A;
            int innerColor  = obtained ? 0xFF2B2B2B : 0xFF161616;

            // Fondo del slot (se ve solo si la imagen no cubre todo)
            graphics.fill(slot.x(), slot.y(), slot.x() + layout.slotW(), slot.y() + layout.slotH(), innerColor);

            // IMPLEMENTO DE DIBUJO DE REVERSO
            if (obtained && slot.card().appearance() != null) {
                // The slot being flipped draws the animation in place of the static back.
                if (slot == flipSlot) {
                    drawFlipping(graphics, slot);            // animación de volteo
                } else {
                    ResourceLocation backTex = backTexture(slot.card());
                    graphics.blit(backTex, slot.x(), slot.y(), 0.0F, 0.0F,
                            layout.slotW(), layout.slotH(), layout.slotW(), layout.slotH());
                }
            }

            drawBorder(graphics, slot.x(), slot.y(), layout.slotW(), layout.slotH(), borderColor);

            // --- TEXTOS SIN MULTIPLICADOR
            // Etiquetas de información en las cartas obtenidas
            if (obtained) {
                String name = TextUtil.capitalize(slot.card().name());
                int nameW = this.font.width(name);
                int nameX = slot.x() + (layout.slotW() - nameW) / 2;
                int nameY = slot.y() + layout.slotH() + 6;

                // Título de la carta (escala base 1.0)
                graphics.drawString(this.font, name, nameX, nameY, 0xFFFFFF, true);

                String num = "#" + slot.card().collectionNumber();
                int numW = this.font.width(num);
                int numX = slot.x() + (layout.slotW() - numW) / 2;
                int numY = nameY + 11;

                // Número de colección (escala base 1.0)
                graphics.drawString(this.font, num, numX, numY, 0xAAAAAA, true);

            } else {
                graphics.drawCenteredString(this.font, "???", slot.x() + layout.slotW() / 2,
                        slot.y() + layout.slotH() / 2 - 4, 0x707070);

                // MULTIPLICADOR PARA CARTAS BLOQUEADAS (Escala 1.25x)
                float numScale = 1.25F;
                String num = "#" + slot.card().collectionNumber();
                // The lock number is drawn at 1.25x near the bottom-left corner. Its coordinates
                // are pre-divided by the scale, just like the headers.
                float numRawX = (slot.x() + 10) / numScale;
                float numRawY = (slot.y() + layout.slotH() - 18) / numScale;

                graphics.pose().pushPose();
                graphics.pose().scale(numScale, numScale, 1.0F);
                graphics.drawString(this.font, num, (int)numRawX, (int)numRawY, 0x555555, true);
                graphics.pose().popPose();
            }
        }
    }

    // Reverso de la carta; si es el por defecto, el de la serie activa.

    private ResourceLocation backTexture(Card card) {
        String back = card.appearance().back();
        // A "default" back resolves to the series' own default back. If that texture is missing
        // too, the built-in card back is used.
        if (ImageKind.isDefault(back)) back = activeSeries.getDefaultBack();
        ResourceLocation r = CardBackgroundTextures.getBack(back);
        return r != null ? r : CARD_BACK;
    }

    private ResourceLocation frontTexture(Card card) {
        ResourceLocation r = CardBackgroundTextures.get(card.appearance().background());
        // When the front background is missing, the card stays on its back after the flip.
        return r != null ? r : backTexture(card);
    }

    /** Render respetando la animación (reverso → frontal); al terminar abre la pantalla de inspección. */
    private void drawFlipping(GuiGraphics graphics, CardSlot slot) {
        // t goes from 0 to 1 over FLIP_MS. The horizontal scale is |cos(πt)|, which hits its
        // minimum at t=0.5, where the texture switches from back to front. A floor of 0.03 keeps
        // the card from collapsing to zero width.
        float t = Math.min(1f, (System.currentTimeMillis() - flipStart) / (float) FLIP_MS);
        float sx = Math.max(0.03f, (float) Math.abs(Math.cos(Math.PI * t))); // 1→0→1
        ResourceLocation tex = (t < 0.5f) ? backTexture(slot.card()) : frontTexture(slot.card());
        float cx = slot.x() + layout.slotW() / 2f;

        graphics.pose().pushPose();
        // Scaling about the slot's horizontal centre, rather than the origin, makes the card
        // narrow toward its middle.
        graphics.pose().translate(cx, 0, 0);
        graphics.pose().scale(sx, 1f, 1f);
        graphics.pose().translate(-cx, 0, 0);
        graphics.blit(tex, slot.x(), slot.y(), 0.0F, 0.0F,
                layout.slotW(), layout.slotH(), layout.slotW(), layout.slotH());
        graphics.pose().popPose();

        // Opening the inspection screen is driven by the render, so it happens on the first frame
        // at or after FLIP_MS. flipSlot is cleared first so that clicks work again when the user
        // returns.
        if (t >= 1f) {
            flipSlot = null;
            if (this.minecraft != null) {
                this.minecraft.setScreen(new CardInspectionScreen(this, slot.card(), obtainedCards));
            }
        }
    }

    private void renderCardTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (currentPage == 0) {
            return;
        }

        // Convertir las coordenadas del mouse al espacio lógico para comparar
        double scaledMouseX = mouseX / this.scaleFactor;
        double scaledMouseY = mouseY / this.scaleFactor;

        for (CardSlot slot : visibleSlots) {
            if (slot.obtained() && scaledMouseX >= slot.x() && scaledMouseX <= slot.x() + layout.slotW()
                    && scaledMouseY >= slot.y() && scaledMouseY <= slot.y() + layout.slotH()) {

                List<Component> tooltipLines = new ArrayList<>();
                tooltipLines.add(Component.literal(slot.card().name()));

                // Only non-blank descriptions add a line.
                if (!slot.card().description().isBlank()) {
                    tooltipLines.add(
                            Component.literal(slot.card().description()).withStyle(
                                    ChatFormatting.ITALIC,
                                    ChatFormatting.GRAY
                            )
                    );
                }

                tooltipLines.add(
                        Component.translatable(
                                "rarity.cromatica."
                                        + slot.card().rarity().getJsonKey()
                        )
                );

                tooltipLines.add(
                        // A card without category is shown under "General", as its page groups it.
                        Component.literal(Objects.requireNonNullElse(slot.card().category(), "General"))
                                .withStyle(ChatFormatting.DARK_GRAY)
                );

                graphics.renderTooltip(this.font, tooltipLines, Optional.empty(), mouseX, mouseY);
                // Only the first matching slot shows a tooltip.
                break;
            }
        }
    }

    /**
     * A one-pixel border drawn inside the w x h rectangle.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }

    private int rarityColor(Rarity rarity) {
        // The switch has no default branch. Adding a Rarity constant means adding a case here, or
        // this switch stops compiling.
        return switch (rarity) {
            case COMMON -> 0xFFAAAAAA;
            case UNCOMMON -> 0xFF55FF55;
            case RARE -> 0xFF5555FF;
            case MYTHIC -> 0xFFFF55FF;
            case LEGENDARY -> 0xFFFFAA00;
            case SECRET -> 0xFFAA00AA;
            case EVENT -> 0xFF55FFFF;
        };
    }

    /**
     * displayedVariants is null when the card is not obtained.
     */
    private record CardSlot(int x, int y, Card card, boolean obtained, Set<Variant> displayedVariants) {}

    private static class PageContent {
        final String title;
        final String category;
        final List<Card> cards;

        PageContent(String title, String category, List<Card> cards) {
            this.title    = title;
            this.category = category;
            this.cards    = cards;
        }
    }
}
