// Stand-in for Minecraft's Enchantment: a plain marker value.
package net.minecraft.world.item.enchantment;

public final class Enchantment {
}
