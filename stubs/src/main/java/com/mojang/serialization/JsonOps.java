// Stand-in of the DataFixerUpper API for this project (see README): only what the mod calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;

/** Gson's {@link JsonElement} as the serialized form of codecs. */
public final class JsonOps implements DynamicOps<JsonElement> {
    /**
     * Has no conversion methods here, unlike DataFixerUpper's JsonOps.
     */
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }
}
