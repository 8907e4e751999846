// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.util.Collection;
import java.util.Map;
import java.util.function.IntFunction;

import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;

/** Stream codecs for common values. */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, s) -> Utf8String.write(buf, s, 32767), buf -> Utf8String.read(buf, 32767));

    /** A count (VarInt) followed by the elements. */
    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec) {
        return StreamCodec.of((buf, c) -> {
            VarInt.write(buf, c.size());
            for (V v : c) codec.encode(buf, v);
        }, buf -> {
            int n = VarInt.read(buf);
            C c = factory.apply(Math.min(n, 65536));
            for (int i = 0; i < n; i++) c.add(codec.decode(buf));
            return c;
        });
    }

    /** A count (VarInt) followed by key, value pairs. */
    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
                                                                               StreamCodec<? super B, K> keyCodec,
                                                                               StreamCodec<? super B, V> valueCodec) {
        return StreamCodec.of((buf, m) -> {
            VarInt.write(buf, m.size());
            for (Map.Entry<K, V> e : m.entrySet()) {
                keyCodec.encode(buf, e.getKey());
                valueCodec.encode(buf, e.getValue());
            }
        }, buf -> {
            int n = VarInt.read(buf);
            M m = factory.apply(Math.min(n, 65536));
            for (int i = 0; i < n; i++) {
                K k = keyCodec.decode(buf);
                m.put(k, valueCodec.decode(buf));
            }
            return m;
        });
    }
}
