// Stand-in for Minecraft's ResourceKey: only what DeepIn and the stand-ins call.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** The id of an entry in a named registry. */
public record ResourceKey<T>(Identifier registry, Identifier location) {
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new ResourceKey<>(registry.location(), location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier location) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("root"), location);
    }
}
