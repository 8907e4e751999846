// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Vector3f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Draws on screen. In the stand-in nothing becomes visible: fills and tooltips do nothing, texts are
 * only noted with where they land, blit only makes sure the texture exists, and renderItem hands
 * items with a custom renderer to it.
 */
public class GuiGraphics {
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final int NO_OVERLAY = 0xA0000;
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> texts = new ArrayList<>();

    /**
     * Stand-in only: a text drawn with these graphics, its centre where it was given ({@code x},
     * {@code y}) and where the pose puts it on the screen, so the launcher can show and click it.
     */
    public record DrawnText(String text, float x, float y, int screenX, int screenY) {}

    /** Stand-in only: the texts drawn so far, in order. */
    public List<DrawnText> drawnTexts() {
        return texts;
    }

    private int draw(Font font, String text, int x, int y, boolean dropShadow) {
        float cx = x + font.width(text) / 2f, cy = y + 4;
        Vector3f onScreen = pose.last().pose().transformPosition(new Vector3f(cx, cy, 0));
        texts.add(new DrawnText(text, cx, cy, Math.round(onScreen.x), Math.round(onScreen.y)));
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void disableScissor() {
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    /**
     * The colour is ignored here, though the game draws the text in it.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return text == null ? 0 : draw(font, text, x, y, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return draw(font, text.getString(), x, y, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return draw(font, text.getString(), x, y, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void blit(ResourceLocation atlas, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        minecraft.getTextureManager().getTexture(atlas);
    }

    public void blit(ResourceLocation atlas, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        minecraft.getTextureManager().getTexture(atlas);
    }

    /** Items with a renderer registered through IClientItemExtensions are drawn by it. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        BlockEntityWithoutLevelRenderer renderer = IClientItemExtensions.of(stack).getCustomRenderer();
        if (renderer != null) {
            pose.pushPose();
            pose.translate(x + 8, y + 8, 150);
            pose.scale(16f, -16f, 16f);
            renderer.renderByItem(stack, ItemDisplayContext.GUI, pose, bufferSource, FULL_BRIGHT, NO_OVERLAY);
            pose.popPose();
        }
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<?> image, int mouseX, int mouseY) {
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
    }
}
