// Stand-in for Minecraft's MobEffect: a plain marker value.
package net.minecraft.world.effect;

/**
 * This stub is an empty marker, while Minecraft's MobEffect carries a category and a colour.
 */
public final class MobEffect {
}
