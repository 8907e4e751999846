package org.obdavo.cromatica.data.card;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/**
 * Rareza de una carta.
 */
public enum Rarity implements StringRepresentable {
    COMMON("common"),
    UNCOMMON("uncommon"),
    RARE("rare"),
    MYTHIC("mythic"),
    LEGENDARY("legendary"),
    SECRET("secret"),
    EVENT("event");

    /** Codec de (de)serializacion por la clave JSON (p. ej. "common"). */
    public static final Codec<Rarity> CODEC = StringRepresentable.fromEnum(Rarity::values);

    /**
     * The network form is the lowercase key, so renaming a key breaks compatibility with peers and
     * saved data that use the old one. An unknown key received throws IllegalArgumentException
     * from fromJsonKey.
     */
    public static final StreamCodec<ByteBuf, Rarity> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.map(Rarity::fromJsonKey, Rarity::getJsonKey);

    private final String jsonKey;

    Rarity(String jsonKey) {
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
     * True si la rareza entra en la tirada ponderada normal de sobres.
     * SECRET y EVENT quedan fuera.
     */
    public boolean isStandard() {
        // This decides whether a pack uses the weighted mix of standard rarities or repeats its
        // own rarity in every slot.
        return this != SECRET && this != EVENT;
    }

    /**
     * Resuelve una rareza por su clave del JSON, ignorando mayusculas.
     *
     * @throws IllegalArgumentException si la clave es null o no pertenece a ninguna rareza
     */
    public static Rarity fromJsonKey(String key) {
        if (key == null) {
            throw new IllegalArgumentException("rarity es obligatorio y no puede ser null");
        }
        for (Rarity rarity : values()) {
            // The input is trimmed, so " Rare " resolves to RARE. Every key is lowercase ASCII, so
            // the comparison does not depend on locale.
            if (rarity.jsonKey.equalsIgnoreCase(key.trim())) {
                return rarity;
            }
        }
        throw new IllegalArgumentException("Rareza desconocida: '" + key + "'");
    }
}
