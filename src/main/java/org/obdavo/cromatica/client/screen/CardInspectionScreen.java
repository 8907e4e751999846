/*
 * Shows one card enlarged over a darkened screen. The card is framed by a border drawn from the
 * block texture of the chosen variant and shows its background, subject and name/number/rarity
 * overlay, with a lore panel and a row of variant buttons to its right. The constructor picks the
 * starting variant from the variants obtained for this card, and init builds one button per
 * Variant constant. Each frame, render reads selectedVariantFrame and variantSelectorButtons, so a
 * click changes the frame on the next frame. Closing the screen returns to the screen that opened
 * it.
 */
package org.obdavo.cromatica.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.obdavo.cromatica.client.render.CardBackgroundTextures;
import org.obdavo.cromatica.client.render.CardSubjectRenderer;
import org.obdavo.cromatica.data.card.Card;
import org.obdavo.cromatica.data.card.Variant;

public class CardInspectionScreen extends Screen {

    private final Screen previousScreen;
    private final Card card;
    /**
     * Keyed by card id; may be null, and then every variant is treated as locked.
     */
    private final Map<ResourceLocation, Set<Variant>> obtainedCards;
    /**
     * Changed only by a click on an unlocked button; render uses it for both the frame texture and
     * the button highlight.
     */
    private Variant selectedVariantFrame;

    /**
     * Each entry pairs a button with its variant and lock state, so render and updateButtonStates
     * never look up obtainedCards again.
     */
    private final List<VariantButton> variantSelectorButtons = new ArrayList<>();
    private final List<Button> activeButtons = new ArrayList<>();

    private static final ResourceLocation COPPER_TEX = ResourceLocation.withDefaultNamespace("textures/block/copper_block.png");
    private static final ResourceLocation IRON_TEX = ResourceLocation.withDefaultNamespace("textures/block/iron_block.png");
    private static final ResourceLocation GOLD_TEX = ResourceLocation.withDefaultNamespace("textures/block/gold_block.png");
    private static final ResourceLocation DIAMOND_TEX = ResourceLocation.withDefaultNamespace("textures/block/diamond_block.png");
    private static final ResourceLocation NETHERITE_TEX = ResourceLocation.withDefaultNamespace("textures/block/netherite_block.png");

    public CardInspectionScreen(Screen previousScreen, Card card, Map<ResourceLocation, Set<Variant>> obtainedCards) {
        super(Component.literal("Inspeccionar: " + card.name()));
        this.previousScreen = previousScreen;
        this.card = card;
        this.obtainedCards = obtainedCards;

        // Default selection: the lowest unlocked variant, or copper if none
        this.selectedVariantFrame = Variant.COPPER;
        // Checks run from copper to netherite and the first match wins, e.g. {GOLD, DIAMOND}
        // selects GOLD; with no set or an empty set the value stays COPPER.
        if (obtainedCards != null) {
            Set<Variant> unlockedVariants = obtainedCards.get(card.cardId());
            if (unlockedVariants != null && !unlockedVariants.isEmpty()) {
                if (unlockedVariants.contains(Variant.COPPER)) selectedVariantFrame = Variant.COPPER;
                else if (unlockedVariants.contains(Variant.IRON)) selectedVariantFrame = Variant.IRON;
                else if (unlockedVariants.contains(Variant.GOLD)) selectedVariantFrame = Variant.GOLD;
                else if (unlockedVariants.contains(Variant.DIAMOND)) selectedVariantFrame = Variant.DIAMOND;
                else if (unlockedVariants.contains(Variant.NETHERITE)) selectedVariantFrame = Variant.NETHERITE;
            }
        }
    }

    @Override
    protected void init() {
        super.init();
        // init runs again whenever the widgets are rebuilt, e.g. on resize, so the lists are
        // emptied first to keep them from growing with stale buttons.
        variantSelectorButtons.clear();
        activeButtons.clear();

        int cardWidth = 160;
        // Card geometry repeats the values in render; both places must change together or the
        // buttons drift away from the drawn card.
        int cardX = (this.width - cardWidth) / 2;

        // Variant selector row, right of the card
        int selectorX = cardX + cardWidth + 40;
        // 65 px below the vertical centre; render draws the label 14 px above this same y, so the
        // two values must stay in sync.
        int selectorY = (this.height / 2) + 65;

        Set<Variant> unlockedVariants = obtainedCards != null ? obtainedCards.get(card.cardId()) : null;

        int btnWidth = 24;
        int renderIndex = 0;

        for (Variant v : Variant.values()) {
            boolean isUnlocked = unlockedVariants != null && unlockedVariants.contains(v);

            // Buttons step 28 px (24 wide plus a 4 px gap), e.g. the third button sits at
            // selectorX + 56.
            int bx = selectorX + (renderIndex * (btnWidth + 4));
            // Labels use the first two letters of the constant name, e.g. COPPER gives "CO".
            String btnText = isUnlocked ? v.name().substring(0, 2) : "??";

            Button btn = Button.builder(Component.literal(btnText), button -> {
                        // The captured flag is checked again, so a locked variant never becomes
                        // selected even if its button were activated.
                        if (isUnlocked) {
                            this.selectedVariantFrame = v;
                            updateButtonStates();
                        }
                    })
                    .bounds(bx, selectorY, btnWidth, 20)
                    .build();

            // Locked variants can't be clicked
            btn.active = isUnlocked;

            variantSelectorButtons.add(new VariantButton(v, btn, isUnlocked));
            this.addRenderableWidget(btn);
            activeButtons.add(btn);
            renderIndex++;
        }
    }

    /**
     * Reapplies each label and active flag from the stored records; the selection highlight itself
     * is drawn in render, not here.
     */
    private void updateButtonStates() {
        for (VariantButton vb : variantSelectorButtons) {
            Button btn = vb.button();
            btn.setMessage(Component.literal(vb.unlocked() ? vb.variant().name().substring(0, 2) : "??"));
            btn.active = vb.unlocked();
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false; // Don't pause the game
    }

    @Override
    public void renderTransparentBackground(GuiGraphics graphics) {
        // Skip the default menu overlay; render() draws its own
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Darken the whole screen
        graphics.fill(0, 0, this.width, this.height, 0xDF101010);

        // super.render draws the widgets, so everything after it (card, panel, highlights, the
        // dimming of locked buttons) is painted on top of them.
        super.render(graphics, mouseX, mouseY, partialTick);

        int cardWidth = 160;
        int cardHeight = 220;
        int cardX = (this.width - cardWidth) / 2;
        // Centres a 160x220 card, e.g. on a 480x270 screen cardX = 160 and cardY = 25.
        int cardY = (this.height - cardHeight) / 2;

        // 1. Block-textured variant border
        renderVariantFrame(graphics, cardX, cardY, cardWidth, cardHeight, this.selectedVariantFrame);

        // 2. Card background
        ResourceLocation bgTex = null;
        // Without an appearance, the card gets a flat grey fill, no subject, and always the text
        // overlay.
        if (card.appearance() != null) {
            bgTex = CardBackgroundTextures.get(card.appearance().background());
        }

        if (bgTex != null) {
            // Source size equals drawn size, so the whole texture is mapped once onto the card.
            graphics.blit(bgTex, cardX, cardY, 0.0f, 0.0f, cardWidth, cardHeight, cardWidth, cardHeight);
        } else {
            graphics.fill(cardX, cardY, cardX + cardWidth, cardY + cardHeight, 0xFF2B2B2B);
        }

        // 3. Card subject
        if (card.appearance() != null && card.appearance().hasSubject()) {
            CardSubjectRenderer.render(
                    graphics, card.appearance(), cardX, cardY, cardWidth, cardHeight, true, mouseX, mouseY);
        }

        // Text overlay: name, collection number and rarity
        if (card.appearance() == null || card.appearance().textOverlay()) {
            // Name is centred horizontally, 12 px below the card's top edge.
            int nameWidth = this.font.width(card.name());
            graphics.drawString(this.font, card.name(), cardX + (cardWidth - nameWidth) / 2, cardY + 12, 0xFFFFFF, true);

            // Scaled collection number
            float numScale = 1.2F;
            // Coordinates are divided by the scale before the pose is scaled so the text lands
            // near (cardX + 10, cardY + 202); e.g. cardX = 160 gives 141.67, truncated to 141,
            // which scales back to 169.2.
            float numX = (cardX + 10) / numScale;
            float numY = (cardY + cardHeight - 18) / numScale;
            // Push and pop keep the 1.2 scale from affecting the rarity text and everything drawn
            // later.
            graphics.pose().pushPose();
            graphics.pose().scale(numScale, numScale, 1.0f);
            graphics.drawString(this.font, "#" + card.collectionNumber(), (int) numX, (int) numY, 0xAAAAAA, true);
            graphics.pose().popPose();

            // Rarity text comes from a translation key built from the rarity's JSON key.
            Component rarityComp = Component.translatable("rarity.cromatica." + card.rarity().getJsonKey());
            int rarityWidth = this.font.width(rarityComp);
            // Right-aligned 10 px in from the card's right edge and 14 px above its bottom.
            graphics.drawString(this.font, rarityComp, cardX + cardWidth - rarityWidth - 10, cardY + cardHeight - 14, 0xFFFFAA00, true);
        }

        // 4. Lore panel
        int panelX = cardX + cardWidth + 40;
        int panelY = cardY;

        // With the 160 px panel starting at the card top, h/2 - 110, it ends at h/2 + 50, just
        // above the selector label at h/2 + 51.
        renderLorePanel(graphics, panelX, panelY);

        // 5. Variant selector label and indicators
        int selectorX = cardX + cardWidth + 40;
        int selectorY = (this.height / 2) + 65;
        graphics.drawString(this.font, "Marco de Calidad:", selectorX, selectorY - 14, 0xFFFFFF, true);

        for (VariantButton vb : variantSelectorButtons) {
            // When the selected variant is locked, e.g. the COPPER default with nothing obtained,
            // no button is highlighted.
            if (vb.unlocked() && vb.variant() == this.selectedVariantFrame) {
                Button btn = vb.button();
                // Highlight the selected variant
                drawBorder(graphics, btn.getX() - 2, btn.getY() - 2, btn.getWidth() + 4, btn.getHeight() + 4, 0xFFFFAA00);
                drawBorder(graphics, btn.getX() - 1, btn.getY() - 1, btn.getWidth() + 2, btn.getHeight() + 2, 0xFFFFFF00);
            } else if (!vb.unlocked()) {
                // Dim locked variants
                Button btn = vb.button();
                // Translucent black over the inactive button, then "??" redrawn on top in dark
                // grey.
                graphics.fill(btn.getX(), btn.getY(), btn.getX() + btn.getWidth(), btn.getY() + btn.getHeight(), 0xAA000000);
                graphics.drawCenteredString(this.font, "??", btn.getX() + btn.getWidth() / 2, btn.getY() + 5, 0x666666);
            }
        }

        // Footer instruction
        graphics.drawCenteredString(this.font, "Presiona [ESC] para regresar al álbum", this.width / 2, this.height - 25, 0x777777);
    }

    /**
     * Strips are 4 px thick and sit outside the card rectangle; top and bottom span w + 8 so they
     * also fill the corners.
     */
    private void renderVariantFrame(GuiGraphics graphics, int x, int y, int w, int h, Variant variant) {
        // Block texture matching the variant
        ResourceLocation blockTexture = getBlockTextureForVariant(variant);

        int borderSize = 4;

        // Top and Bottom Edges
        graphics.blit(blockTexture, x - borderSize, y - borderSize, 0.0f, 0.0f, w + (borderSize * 2), borderSize, 16, 16);
        graphics.blit(blockTexture, x - borderSize, y + h, 0.0f, 0.0f, w + (borderSize * 2), borderSize, 16, 16);

        // Left and Right Edges
        graphics.blit(blockTexture, x - borderSize, y, 0.0f, 0.0f, borderSize, h, 16, 16);
        graphics.blit(blockTexture, x + w, y, 0.0f, 0.0f, borderSize, h, 16, 16);
    }

    private ResourceLocation getBlockTextureForVariant(Variant variant) {
        // A switch expression without default must cover every Variant constant, so a new constant
        // will not compile until it is given a texture.
        return switch (variant) {
            case COPPER -> COPPER_TEX;
            case IRON -> IRON_TEX;
            case GOLD -> GOLD_TEX;
            case DIAMOND -> DIAMOND_TEX;
            case NETHERITE -> NETHERITE_TEX;
        };
    }

    private void renderLorePanel(GuiGraphics graphics, int startX, int startY) {
        int panelWidth = 190;
        int panelHeight = 160;

        // Panel background
        graphics.fill(startX, startY, startX + panelWidth, startY + panelHeight, 0x80000000);
        drawBorder(graphics, startX, startY, panelWidth, panelHeight, 0xFF555555);

        // Header and separator line
        graphics.drawString(this.font, "HISTORIA Y CARACTERÍSTICAS", startX + 10, startY + 10, 0xFFFFAA00, true);
        graphics.fill(startX + 10, startY + 22, startX + panelWidth - 10, startY + 23, 0x55FFFFFF);

        // Card description, or a fallback text if it is blank
        String rawLore = card.description().isBlank() ? "No hay registros escritos de esta entidad en las crónicas de Cromática." : card.description();

        // Wraps to 170 px, leaving a 10 px margin on each side of the 190 px panel.
        List<FormattedCharSequence> splitLines = this.font.split(
                Component.literal(rawLore).withStyle(ChatFormatting.GRAY),
                panelWidth - 20
        );

        int textY = startY + 30;
        // 11 lines of 10 px starting at startY + 30 end at startY + 140, inside the 160 px panel;
        // any further lines are not drawn.
        int maxLinesToRender = 11;
        for (int i = 0; i < Math.min(splitLines.size(), maxLinesToRender); i++) {
            graphics.drawString(this.font, splitLines.get(i), startX + 10, textY + (i * 10), 0xFFFFFFFF, false);
        }
    }

    /**
     * Draws a 1 px outline inside the given rectangle, so a width of w covers exactly x to x + w -
     * 1.
     */
    private void drawBorder(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + 1, color);                     // Top line
        graphics.fill(x, y + height - 1, x + width, y + height, color);     // Bottom line
        graphics.fill(x, y, x + 1, y + height, color);                   // Left line
        graphics.fill(x + width - 1, y, x + width, y + height, color);     // Right line
    }

    @Override
    public void onClose() {
        // Without a client instance nothing happens and the screen stays open.
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.previousScreen);
        }
    }

    private record VariantButton(Variant variant, Button button, boolean unlocked) {}
}
