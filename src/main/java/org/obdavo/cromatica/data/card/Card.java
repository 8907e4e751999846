package org.obdavo.cromatica.data.card;

import net.minecraft.resources.ResourceLocation;

/**
 * Ficha de una carta del coleccionable.
 *
 * <p>Las cartas se catalogan por un {@code cardId} con namespace (p. ej.
 * {@code vanilla:villager}): el namespace identifica la serie.</p>
 *
 * @param cardId            identificador con namespace, p. ej. {@code vanilla:villager}
 * @param name              nombre de la carta
 * @param description       texto descriptivo de la carta
 * @param rarity            rareza
 * @param collectionNumber  numero visible de coleccion
 * @param appearance        apariencia visual
 * @param category          categoria libre; puede estar vacia
 */
public record Card(
        ResourceLocation cardId,
        String name,
        String description,
        Rarity rarity,
        String collectionNumber,
        CardAppearance appearance,
        String category) {

    /** Serie a la que pertenece la carta (parte namespace del id). */
    public String namespace() {
        // The namespace comes straight from cardId, so two cards share a series exactly when their
        // ids share a namespace; a null cardId throws here.
        return cardId.getNamespace();
    }
}
