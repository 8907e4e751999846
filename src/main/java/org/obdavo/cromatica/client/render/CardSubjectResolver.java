package org.obdavo.cromatica.client.render;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.obdavo.cromatica.Cromatica;
import org.obdavo.cromatica.data.card.SubjectType;

/**
 * Comprueba que cada id del sujeto realmente exista como lo pide su tipo. La consulta va contra el
 * registro del juego, asi que sirve igual para ids de otros mods.
 */
public final class CardSubjectResolver {
    
    /** Ids ya avisados, para no repetir el aviso cada frame. */
    private static final Set<ResourceLocation> WARNED_MISSING = new HashSet<>();

    /**
     * Static utility, not instantiable.
     */
    private CardSubjectResolver() {}

    /** Existe un item, bloque o entidad con ese id, segun {@code type}. */
    public static boolean exists(SubjectType type, ResourceLocation id) {
        // Checking the registry with containsKey avoids the registry's default-entry fallback that
        // get() would return.
        boolean found = switch (type) {
            case ITEM -> BuiltInRegistries.ITEM.containsKey(id);
            case BLOCK -> BuiltInRegistries.BLOCK.containsKey(id);
            case ENTITY -> BuiltInRegistries.ENTITY_TYPE.containsKey(id);
        };
        // Set add returns false for ids already seen, so each missing id is logged once per
        // session; the set is never cleared, and ids are shared across types.
        if (!found && WARNED_MISSING.add(id)) {
            Cromatica.LOGGER.warn("No se encontro ningun {} registrado con el id '{}'. Revisa que el mod/namespace correspondiente este instalado, o corrige subject_id en cards.json.", type.getJsonKey(), id);
        }
        return found;
    }
}
