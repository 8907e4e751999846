/*
 * Draws card and pack items as one flat textured quad instead of a model. The texture comes from
 * ClientImages using the card's back id or the pack's style id. While the image is missing or
 * still downloading, a bundled texture is used instead. The quad's width follows the chosen
 * image's aspect ratio. A single instance is created lazily and handed out through the client item
 * extension.
 */
package org.obdavo.cromatica.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.obdavo.cromatica.Cromatica;
import org.obdavo.cromatica.data.assets.ImageKind;
import org.obdavo.cromatica.item.CardItem;
import org.obdavo.cromatica.item.PackItem;

/**
 * Renderer custom para cartas y packs en vanilla 3D.
 */
public class CardPackItemRenderer extends BlockEntityWithoutLevelRenderer {

    private static final ResourceLocation DEFAULT_CARD_BACK =
            ResourceLocation.fromNamespaceAndPath(Cromatica.MODID, "textures/item/card_back.png");
    private static final ResourceLocation DEFAULT_PACK =
            ResourceLocation.fromNamespaceAndPath(Cromatica.MODID, "textures/item/pack.png");

    private static CardPackItemRenderer instance;

    /**
     * Builds the shared renderer on the first request; later calls return the same instance.
     */
    public static CardPackItemRenderer get() {
        if (instance == null) {
            instance = new CardPackItemRenderer();
        }
        return instance;
    }

    private CardPackItemRenderer() {
        // The parent renderer takes the client's block entity dispatcher and entity models, so
        // this must run on the client after they exist.
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
              Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext,
                             PoseStack poseStack, MultiBufferSource buffer,
                             int packedLight, int packedOverlay) {
        ResourceLocation texture;
        float aspect;

        // el reverso es el aspecto principal de la carta; cae al reverso por defecto
        if (stack.getItem() instanceof CardItem) {
            texture = ClientImages.get(ImageKind.BACK, CardItem.resolveBackId(stack));
            // Uploaded card backs are drawn 8 wide by 11 high, an aspect of about 0.727, inside
            // the 1-unit item.
            aspect = 8.0f / 11.0f;
            if (texture == null) {
                texture = DEFAULT_CARD_BACK;
                // The bundled fallback fills the whole unit square.
                aspect = 1.0f;
            }
        } else if (stack.getItem() instanceof PackItem) {
            texture = ClientImages.get(ImageKind.PACK, PackItem.resolveStyleId(stack));
            // Packs with an uploaded style image use a 3:4 quad.
            aspect = 3.0f / 4.0f;
            if (texture == null) {
                texture = DEFAULT_PACK;
                aspect = 1.0f;
            }
        } else {
            // No es nuestro item, no renderizar
            return;
        }

        // Quad centrado en X dentro del item, plano XY mirando +Z
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(texture));
        // The current pose carries the display transform for hand, GUI or ground, so vertices
        // placed through it follow that context.
        PoseStack.Pose pose = poseStack.last();

        // Centres the quad horizontally. For example, an aspect of 0.75 gives x0 = 0.125 and x1 =
        // 0.875, while an aspect of 1 spans 0 to 1.
        float x0 = (1.0f - aspect) / 2.0f;
        float x1 = x0 + aspect;
        float top = 1f;
        float z = 0.5f; // a media profundidad del item

        // Vertices en orden antihorario visto desde +Z. V se invierte para que la imagen quede derecha.
        vertex(consumer, pose, x0, 0f,  z, 0f, 1f, packedLight, packedOverlay); // bottom-left
        vertex(consumer, pose, x1, 0f,  z, 1f, 1f, packedLight, packedOverlay); // bottom-right
        vertex(consumer, pose, x1, top, z, 1f, 0f, packedLight, packedOverlay); // top-right
        vertex(consumer, pose, x0, top, z, 0f, 0f, packedLight, packedOverlay); // top-left
    }

    /**
     * Emits one complete vertex with untinted white colour, the given UV, overlay and light, and a
     * +Z normal transformed by the pose. The entity cutout render type expects all of these
     * attributes.
     */
    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose,
                               float x, float y, float z, float u, float v,
                               int packedLight, int packedOverlay) {
        consumer.addVertex(pose, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(pose, 0f, 0f, 1f);
    }

}
