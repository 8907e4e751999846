// Stand-in of the DataFixerUpper API for this project (see README): only what the mod calls.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Encodes values to and decodes them from JSON. The stand-in's codecs implement
 * {@link #encodeJson} and {@link #decodeJson}; the API methods work with {@link JsonOps} only.
 */
public interface Codec<A> {
    Codec<String> STRING = ofJson(s -> DataResult.success(new JsonPrimitive(s)),
            j -> j.isJsonPrimitive() && j.getAsJsonPrimitive().isString()
                    ? DataResult.success(j.getAsString()) : DataResult.error(() -> "Not a string: " + j));

    /** Stand-in core: the JSON form of a value. */
    DataResult<JsonElement> encodeJson(A value);

    /** Stand-in core: a value read from JSON. */
    DataResult<A> decodeJson(JsonElement json);

    /** Stand-in helper: a codec from its two JSON functions. */
    static <A> Codec<A> ofJson(Function<A, DataResult<JsonElement>> encoder, Function<JsonElement, DataResult<A>> decoder) {
        return new Codec<>() {
            @Override
            public DataResult<JsonElement> encodeJson(A value) {
                try {
                    return encoder.apply(value);
                } catch (RuntimeException e) {
                    return DataResult.error(() -> "Cannot encode " + value + ": " + e.getMessage());
                }
            }

            @Override
            public DataResult<A> decodeJson(JsonElement json) {
                if (json == null) return DataResult.error(() -> "No value");
                try {
                    return decoder.apply(json);
                } catch (RuntimeException e) {
                    return DataResult.error(() -> "Cannot decode " + json + ": " + e.getMessage());
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        // The ops argument is ignored and the JSON form is cast to T, so only JsonOps gives a
        // correct result. DataFixerUpper encodes through whatever ops is passed.
        return (DataResult<T>) encodeJson(input);
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        // Here too ops is ignored, and input must be a JsonElement or the cast throws
        // ClassCastException. DataFixerUpper reads any format through the given ops.
        return decodeJson((JsonElement) input);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return ofJson(s -> encodeJson(from.apply(s)), j -> decodeJson(j).map(to));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return ofJson(s -> encodeJson(from.apply(s)), j -> decodeJson(j).flatMap(a -> to.apply(a).map(s -> (S) s)));
    }

    static <E> Codec<List<E>> list(Codec<E> elementCodec) {
        return ofJson(list -> {
            JsonArray array = new JsonArray();
            for (E e : list) {
                DataResult<JsonElement> r = elementCodec.encodeJson(e);
                if (r.isError()) return r;
                array.add(r.getOrThrow());
            }
            return DataResult.success(array);
        }, json -> {
            if (!json.isJsonArray()) return DataResult.error(() -> "Not a list: " + json);
            List<E> out = new ArrayList<>();
            for (JsonElement el : json.getAsJsonArray()) {
                DataResult<E> r = elementCodec.decodeJson(el);
                if (r.isError()) return DataResult.error(() -> r.error().get().message());
                out.add(r.getOrThrow());
            }
            return DataResult.success(Collections.unmodifiableList(out));
        });
    }

    /** A map as a JSON object; keys must encode to strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return ofJson(map -> {
            JsonObject object = new JsonObject();
            for (Map.Entry<K, V> e : map.entrySet()) {
                DataResult<JsonElement> k = keyCodec.encodeJson(e.getKey());
                if (k.isError()) return k;
                if (!k.getOrThrow().isJsonPrimitive()) return DataResult.error(() -> "Map key is not a string: " + e.getKey());
                DataResult<JsonElement> v = elementCodec.encodeJson(e.getValue());
                if (v.isError()) return v;
                object.add(k.getOrThrow().getAsString(), v.getOrThrow());
            }
            return DataResult.success(object);
        }, json -> {
            if (!json.isJsonObject()) return DataResult.error(() -> "Not a map: " + json);
            Map<K, V> out = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                DataResult<K> k = keyCodec.decodeJson(new JsonPrimitive(e.getKey()));
                if (k.isError()) return DataResult.error(() -> k.error().get().message());
                DataResult<V> v = elementCodec.decodeJson(e.getValue());
                if (v.isError()) return DataResult.error(() -> v.error().get().message());
                out.put(k.getOrThrow(), v.getOrThrow());
            }
            return DataResult.success(Collections.unmodifiableMap(out));
        });
    }
}
