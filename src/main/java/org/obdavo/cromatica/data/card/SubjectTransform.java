package org.obdavo.cromatica.data.card;

/**
 * Transformacion opcional del subject (mob/item/bloque) dentro de la zona de
 * su marco.
 *
 * @param x      desplazamiento horizontal desde el centro de la zona del marco
 * @param y      desplazamiento vertical desde el centro de la zona
 * @param scale  multiplicador sobre el tamaño por defecto (1.0 = normal)
 * @param yaw    rotacion horizontal del subject en grados
 * @param pitch  inclinacion vertical en grados
 * @param crop   si el sprite se recorta al marco (true) o se deja visible entero (false)
 */
public record SubjectTransform(float x, float y, float scale, float yaw, float pitch, boolean crop) {

    /** Sin desplazamiento, tamaño base, sin giro y sin recorte. */
    public static final SubjectTransform DEFAULT = new SubjectTransform(0f, 0f, 1f, 0f, 0f, false);

    /** Limite de desplazamiento respecto al centro. */
    public static final float MAX_OFFSET = 140f;
    /** Limites de escala. */
    public static final float MIN_SCALE = 0.1f;
    public static final float MAX_SCALE = 6f;

    /** Copia con los valores acotados a los rangos validos (NaN pasa a 0). */
    public SubjectTransform clamped() {
        // Example: scale 10 gives 6, x -200 gives -140, pitch 120 gives 90. crop is copied
        // unchanged.
        return new SubjectTransform(
                clamp(x, -MAX_OFFSET, MAX_OFFSET),
                clamp(y, -MAX_OFFSET, MAX_OFFSET),
                clamp(scale, MIN_SCALE, MAX_SCALE),
                clamp(yaw, -360f, 360f),
                clamp(pitch, -90f, 90f),
                crop);
    }

    /**
     * NaN fails every comparison and would otherwise slip through Math.max/min. Note that NaN
     * becomes 0 even for scale, which then clamps up to MIN_SCALE.
     */
    private static float clamp(float value, float min, float max) {
        if (Float.isNaN(value)) value = 0f;
        return Math.max(min, Math.min(max, value));
    }

    /** True si hay giro (yaw o pitch distinto de cero). */
    public boolean hasRotation() {
        // Uses the raw fields, so a transform that has not been clamped can report rotation for a
        // NaN value.
        return yaw != 0f || pitch != 0f;
    }
}
