// Stand-in for Minecraft's Permissions: only the permission DeepIn checks.
package net.minecraft.server.permissions;

public final class Permissions {
    /** Operator level 2, as for /gamemode. */
    public static final Permission COMMANDS_GAMEMASTER = new Permission(2);

    private Permissions() {}
}
