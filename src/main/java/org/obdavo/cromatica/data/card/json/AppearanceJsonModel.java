package org.obdavo.cromatica.data.card.json;

/**
 * Modelo del bloque {@code appearance} dentro de una carta del JSON.
 */
public class AppearanceJsonModel {
    /** Id de la imagen de fondo. */
    public String background;
    /** Id logico del dorso de esta carta. */
    public String back;
    /** Clave corta de la variante (copper/iron/gold/diamond/netherite). */
    public String variant;
    /** Tipo del subject (entity/item/block). */
    public String subject_type;
    /** Id del subject; puede omitirse en cartas sin subject. */
    public String subject_id;
    /** Si se dibuja el nombre sobre la carta. Puede omitirse. */
    public Boolean text_overlay;
    /** Retoque de la posicion, tamaño y giro del subject. Opcional. */
    public SubjectTransformJson subject_transform;

    /** Forma JSON de {@link org.obdavo.cromatica.data.card.SubjectTransform}. */
    public static class SubjectTransformJson {
        /** Desplazamiento horizontal desde el centro de la zona del marco. */
        public Float x;
        /** Desplazamiento vertical desde el centro de la zona. */
        public Float y;
        /** Multiplicador sobre el tamaño por defecto (1.0 = normal). */
        public Float scale;
        /** Giro horizontal del subject en grados. */
        public Float yaw;
        /** Inclinacion vertical en grados. */
        public Float pitch;
        /** Si el sprite se recorta al marco (true) o se deja visible entero (false). */
        public Boolean crop;
    }
}
