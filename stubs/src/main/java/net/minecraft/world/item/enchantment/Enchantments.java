// Stand-in for Minecraft's Enchantments: only the key DeepIn reads.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    public static final ResourceKey<Enchantment> EFFICIENCY =
            ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace("efficiency"));

    private Enchantments() {}
}
