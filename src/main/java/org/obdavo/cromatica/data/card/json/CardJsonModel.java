package org.obdavo.cromatica.data.card.json;

/**
 * Modelo de una carta conforme al JSON declarativo de la serie.
 */
public class CardJsonModel {
    /** Id de la carta. */
    public String card_id;
    /** Nombre de la carta. */
    public String name;
    /** Texto descriptivo de la carta. */
    public String description;
    /** Rareza: common | uncommon | rare | mythic | legendary | secret | event. */
    public String rarity;
    /** Numero de coleccion visible. */
    public String collection_number;
    /** Bloque de apariencia (ver {@link AppearanceJsonModel}). */
    public AppearanceJsonModel appearance;
    /** Categoria libre. Puede omitirse o quedar vacia. */
    public String category;
}
