package org.obdavo.cromatica.data.card;

import net.minecraft.resources.ResourceLocation;

/**
 * Apariencia visual declarativa de una carta.
 *
 * @param background       id de la imagen de fondo
 * @param back             id logico del dorso de esta carta
 * @param variant          variante de la carta
 * @param subjectType      tipo de subject, o {@code null} si la carta no lleva subject
 * @param subjectId        id del subject (mob / item / bloque), o {@code null} si no lleva
 * @param textOverlay      si se dibuja el nombre sobre la carta (por defecto true)
 * @param subjectTransform retoque de posicion/escala/giro del subject
 *                         (se rellena con {@link SubjectTransform#DEFAULT})
 */
public record CardAppearance(
        String background,
        String back,
        Variant variant,
        SubjectType subjectType,
        ResourceLocation subjectId,
        boolean textOverlay,
        SubjectTransform subjectTransform) {

    /** Constructor canonico: reemplaza un {@code subjectTransform} null por el por defecto. */
    public CardAppearance {
        // Only the full constructor normalises, and every shorter constructor routes through it,
        // so subjectTransform is never null on any instance.
        if (subjectTransform == null) subjectTransform = SubjectTransform.DEFAULT;
    }

    /** Sin {@code subjectTransform} explicito. */
    public CardAppearance(String background, String back, Variant variant, SubjectType subjectType,
                          ResourceLocation subjectId, boolean textOverlay) {
        // textOverlay and subjectTransform are required here, so callers that omit them must pass
        // the defaults explicitly.
        this(background, back, variant, subjectType, subjectId, textOverlay, SubjectTransform.DEFAULT);
    }

    /** Sin {@code textOverlay} ni {@code subjectTransform}. */
    public CardAppearance(String background, String back, Variant variant, SubjectType subjectType,
                          ResourceLocation subjectId) {
        // Omitting textOverlay means the name is drawn, matching the documented default of true.
        this(background, back, variant, subjectType, subjectId, true, SubjectTransform.DEFAULT);
    }

    /** Carta sin subject, sin transform. */
    public CardAppearance(String background, String back, Variant variant) {
        // Both subject fields are null, so hasSubject() is false for cards built this way.
        this(background, back, variant, null, null, true, SubjectTransform.DEFAULT);
    }

    /** True si la carta lleva un subject (mob/item/bloque). */
    public boolean hasSubject() {
        // Both fields must be set; a type without an id, or an id without a type, counts as no
        // subject.
        return subjectType != null && subjectId != null;
    }
}
