// Stand-in for Minecraft's RegistryAccess: a plain token handed to saveWithFullMetadata.
package net.minecraft.core;

public final class RegistryAccess {
    public static final RegistryAccess INSTANCE = new RegistryAccess();

    private RegistryAccess() {}
}
