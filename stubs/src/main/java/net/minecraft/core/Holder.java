// Stand-in for Minecraft's Holder: only what DeepIn and the stand-ins call.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** A registry entry together with its key. */
public interface Holder<T> {
    T value();

    boolean is(ResourceKey<T> key);

    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
        @Override
        public boolean is(ResourceKey<T> other) {
            return key.equals(other);
        }
    }
}
