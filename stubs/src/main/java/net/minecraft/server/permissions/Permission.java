// Stand-in for Minecraft's permission check: the operator level a permission needs.
package net.minecraft.server.permissions;

public record Permission(int level) {
}
