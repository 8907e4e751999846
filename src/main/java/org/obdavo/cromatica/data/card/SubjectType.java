package org.obdavo.cromatica.data.card;

import net.minecraft.util.StringRepresentable;

/**
 * Tipo de subject que muestra una carta.
 *
 * <p>El {@code subjectId} de la carta se interpreta segun este tipo:</p>
 * <ul>
 *     <li>{@link #ENTITY} → id de entidad.</li>
 *     <li>{@link #ITEM} → id de item.</li>
 *     <li>{@link #BLOCK} → id de bloque.</li>
 * </ul>
 */
public enum SubjectType implements StringRepresentable {
    ENTITY("entity"),
    ITEM("item"),
    BLOCK("block");

    private final String jsonKey;

    SubjectType(String jsonKey) {
        this.jsonKey = jsonKey;
    }

    public String getJsonKey() {
        return jsonKey;
    }

    @Override
    public String getSerializedName() {
        return jsonKey;
    }

    /**
     * Resuelve un tipo de subject por su clave del JSON, ignorando mayusculas.
     *
     * @throws IllegalArgumentException si la clave es null o no pertenece a ningun tipo
     */
    public static SubjectType fromJsonKey(String key) {
        if (key == null) {
            throw new IllegalArgumentException("subject_type no puede ser null");
        }
        for (SubjectType type : values()) {
            // The input is trimmed and compared without case, so "Entity" and " item" are
            // accepted. Null and unknown keys throw instead of returning a default.
            if (type.jsonKey.equalsIgnoreCase(key.trim())) {
                return type;
            }
        }
        throw new IllegalArgumentException(
                "subject_type desconocido: '" + key + "' (usa entity, item o block)");
    }
}
