package org.obdavo.cromatica.data.card;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/**
 * Variante de una carta.
 *
 * <p>Orden de declaracion: {@link #COPPER}, {@link #IRON}, {@link #GOLD},
 * {@link #DIAMOND}, {@link #NETHERITE}.</p>
 */
public enum Variant implements StringRepresentable {

    COPPER("copper"),
    IRON("iron"),
    GOLD("gold"),
    DIAMOND("diamond"),
    NETHERITE("netherite");

    /** Codec de (de)serializacion por la clave JSON corta (p. ej. "copper"). */
    public static final Codec<Variant> CODEC = StringRepresentable.fromEnum(Variant::values);

    /**
     * The key string is sent on the wire, not the ordinal, so reordering the constants is safe but
     * renaming a key is not.
     */
    public static final StreamCodec<ByteBuf, Variant> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.map(Variant::fromJsonKey, Variant::getJsonKey);

    private final String jsonKey;

    Variant(String jsonKey) {
        this.jsonKey = jsonKey;
    }

    /** Clave corta usada en el JSON. */
    public String getJsonKey() {
        return jsonKey;
    }

    @Override
    public String getSerializedName() {
        return jsonKey;
    }

    /**
     * Resuelve una variante por su clave del JSON, ignorando mayusculas.
     *
     * @throws IllegalArgumentException si la clave es null o no pertenece a ninguna variante
     */
    public static Variant fromJsonKey(String key) {
        if (key == null) {
            throw new IllegalArgumentException("variant no puede ser null");
        }
        for (Variant variant : values()) {
            // The key is trimmed and matched without case. Unknown keys throw
            // IllegalArgumentException, and this also happens on network decode.
            if (variant.jsonKey.equalsIgnoreCase(key.trim())) {
                return variant;
            }
        }
        throw new IllegalArgumentException("Variante desconocida: '" + key + "'");
    }
}
