// Stand-in of the DataFixerUpper API for this project (see README): only what the mod calls.
package com.mojang.serialization;

/** A serialized form; the stand-in only has JSON ({@link JsonOps}). */
public interface DynamicOps<T> {
}
