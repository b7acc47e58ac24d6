// Stand-in for Minecraft's PermissionSet: what a player's permissions() answers.
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(Permission permission);
}
