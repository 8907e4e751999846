// Stand-in of the Brigadier API for this project (see README): only what the mod calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
