package org.obdavo.cromatica.data.series;

/**
 * Declara que un sobre cae de un mob o aparece en un cofre.
 *
 * @param type       tipo de origen: {@link #MOB} o {@link #CHEST}
 * @param target     "*" (todo), un prefijo terminado en "*" o un id exacto
 * @param chance     probabilidad (0-1)
 * @param min        minimo de sobres por tirada (1..64)
 * @param max        maximo de sobres por tirada (min..64)
 * @param playerOnly solo para {@link #MOB}: si requiere jugador
 */
public record PackSource(String type, String target, double chance,
                         int min, int max, boolean playerOnly) {

    /** Tipo de origen: el sobre cae de entidades (mobs). */
    public static final String MOB = "mob";
    /** Tipo de origen: el sobre aparece en cofres. */
    public static final String CHEST = "chest";

    /** Tope de origenes por sobre. */
    public static final int MAX_PER_PACK = 8;

    /** True si el origen es un mob. */
    public boolean isMob() {
        return MOB.equals(type);
    }

    /** Comprueba si un id concreto cae bajo esta entrada ("*", prefijo con "*" o igualdad). */
    public boolean matches(String id) {
        // A null target or id never matches; sanitized() turns a null target into "*" so that case
        // does not arise there.
        if (target == null || id == null) return false;
        if (target.equals("*")) return true;
        if (target.endsWith("*")) {
            // Prefix match: "minecraft:*" matches "minecraft:zombie". A target of "*" alone was
            // already handled above.
            return id.startsWith(target.substring(0, target.length() - 1));
        }
        return target.equals(id);
    }

    /** Copia segura: clampa los valores y normaliza el tipo. */
    public PackSource sanitized() {
        // The chance is clamped to 0..1, with NaN treated as 0.
        double c = Math.max(0.0, Math.min(1.0, Double.isNaN(chance) ? 0.0 : chance));
        int lo = Math.max(1, Math.min(64, min));
        // max is raised to at least min, so min 5, max 2 becomes 5..5. Both are capped at 64.
        int hi = Math.max(lo, Math.min(64, max));
        // Any type other than "mob", including null or a typo, becomes a chest source. playerOnly
        // is kept only for mobs.
        String t = isMob() ? MOB : CHEST;
        return new PackSource(t, target == null || target.isBlank() ? "*" : target.trim(),
                c, lo, hi, isMob() && playerOnly);
    }
}
