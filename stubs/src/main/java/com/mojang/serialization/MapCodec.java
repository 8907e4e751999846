// Stand-in of the DataFixerUpper API for this project (see README): only what the mod calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Supplier;

/** Encodes a value as the fields of a JSON object. */
public abstract class MapCodec<A> {
    /** Stand-in core: a value read from the fields of {@code json}. */
    public abstract DataResult<A> decodeJson(JsonObject json);

    /** Stand-in core: writes the fields of {@code value} into {@code into}. */
    public abstract DataResult<JsonObject> encodeJson(A value, JsonObject into);

    /** A codec with no fields that always decodes to the supplied value. */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public DataResult<A> decodeJson(JsonObject json) {
                return DataResult.success(value.get());
            }

            @Override
            public DataResult<JsonObject> encodeJson(A a, JsonObject into) {
                return DataResult.success(into);
            }
        };
    }

    public Codec<A> codec() {
        // Works only on JSON here, unlike DataFixerUpper, where the codec serves any DynamicOps.
        return Codec.ofJson(a -> encodeJson(a, new JsonObject()).map(o -> (JsonElement) o),
                json -> json.isJsonObject() ? decodeJson(json.getAsJsonObject())
                        : DataResult.error(() -> "Not a JSON object: " + json));
    }
}
