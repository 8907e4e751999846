package org.obdavo.cromatica.data.series;

import java.util.List;

import org.obdavo.cromatica.data.card.Rarity;

/**
 * Definicion de un tipo de sobre.
 *
 * <p>Hay dos clases:</p>
 * <ul>
 *     <li><b>Estandar</b> ({@code fixedCards} vacio): el sobre se abre con la
 *         tirada normal segun su {@link #rarity}.</li>
 *     <li><b>Especial</b> ({@code fixedCards} no vacio): da las cartas fijas
 *         indicadas mas {@link #fillerCount} cartas aleatorias de la rareza
 *         {@link #fillerRarity}.</li>
 * </ul>
 *
 * @param id          clave estable del sobre
 * @param name        nombre mostrado
 * @param style       clave de estilo visual
 * @param rarity      rareza del sobre
 * @param fixedCards  ids de carta fijos (vacio = sobre estandar)
 * @param fillerCount cuantas cartas aleatorias aporta (nunca negativo)
 * @param fillerRarity rareza de las cartas aleatorias (por defecto COMMON)
 * @param sources     drops de este sobre
 */
public record PackDef(String id, String name, String style, Rarity rarity,
                      List<String> fixedCards, int fillerCount, Rarity fillerRarity,
                      List<PackSource> sources) {

    public PackDef {
        // Copies the lists so the record is immutable and never null. List.copyOf throws if an
        // element is null.
        fixedCards = fixedCards == null ? List.of() : List.copyOf(fixedCards);
        sources = sources == null ? List.of() : List.copyOf(sources);
        // A negative filler count, for example -3, becomes 0, so openSpecial's loop simply adds
        // nothing.
        fillerCount = Math.max(0, fillerCount);
        // fillerRarity is never null after construction; it defaults to COMMON.
        fillerRarity = fillerRarity == null ? Rarity.COMMON : fillerRarity;
    }

    /** Sobre estandar sin cartas fijas y sin drops propios. */
    public PackDef(String id, String name, String style, Rarity rarity) {
        this(id, name, style, rarity, List.of(), 0, Rarity.COMMON, List.of());
    }

    /** True si es un sobre especial (con cartas fijas). */
    public boolean isSpecial() {
        // A special pack whose fixed ids all fail to resolve is still special; it just gives only
        // filler cards.
        return !fixedCards.isEmpty();
    }

    /** Copia con los drops reemplazados. */
    public PackDef withSources(List<PackSource> newSources) {
        return new PackDef(id, name, style, rarity, fixedCards, fillerCount, fillerRarity, newSources);
    }
}
