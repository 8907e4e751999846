package org.obdavo.cromatica.data.series;

import java.util.List;
import java.util.Map;

import org.obdavo.cromatica.data.card.json.CardJsonModel;

/**
 * Modelo raiz del {@code cards.json} de una serie.
 */
public class SeriesJson {
    /** Nombre legible de la serie. */
    public String display_name;
    /** Linea de credito de autoria. */
    public String owner;
    /** Nombre de cuenta del dueño. */
    public String owner_name;
    /** Imagen de portada del album. */
    public String cover;
    /** Imagen de fondo de la vista de cartas. */
    public String background;
    /** Dorso por defecto de las cartas de esta serie. */
    public String back;
    /** Columnas del grid de cartas, 1..5. */
    public Integer cols;
    /** Filas del grid de cartas, 1..3. */
    public Integer rows;
    /** Tipos de sobre declarados por la serie. */
    public List<PackJson> packs;
    /** Drops por defecto. */
    public Map<String, List<SourceJson>> default_sources;
    /** Categorias de la serie. */
    public List<String> categories;
    /** Cartas de la serie. */
    public List<CardJsonModel> cards;

    /** Definicion declarativa de un sobre en el JSON. */
    public static class PackJson {
        /** Clave estable del sobre. */
        public String id;
        /** Nombre mostrado. */
        public String name;
        /** Clave de estilo visual. */
        public String style;
        /** Rareza del sobre. */
        public String rarity;
        /** Ids de carta fijos; no vacio = sobre especial. */
        public List<String> fixed;
        /** Cartas aleatorias de relleno (solo especiales). */
        public Integer filler_count;
        /** Rareza de las cartas aleatorias (solo especiales). */
        public String filler_rarity;
        /** Drops de este sobre; misma forma que default_sources. */
        public List<SourceJson> sources;
    }

    /**
     * Origen de un sobre (mob o cofre) tal cual se escribe en el JSON.
     */
    public static class SourceJson {
        /** "mob" o "chest". */
        public String type;
        /** "*", un prefijo terminado en "*" o un id exacto. */
        public String target;
        /** Probabilidad (0-1). */
        public Double chance;
        /** Sobres minimos por tirada. */
        public Integer min;
        /** Sobres maximos por tirada. */
        public Integer max;
        /** Solo para mobs: requiere jugador. */
        public Boolean player_only;
    }
}
