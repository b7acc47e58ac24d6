// Stand-in for Minecraft's ItemEnchantments: enchantment levels of one stack.
package net.minecraft.world.item.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Set;

import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(null);

    private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels = new Object2IntLinkedOpenHashMap<>();

    public ItemEnchantments(ItemEnchantments copyOf) {
        if (copyOf != null) levels.putAll(copyOf.levels);
    }

    /**
     * This stub changes the map in place, while Minecraft's ItemEnchantments is immutable and is
     * changed through its Mutable builder.
     */
    public void set(Holder<Enchantment> enchantment, int level) {
        levels.put(enchantment, level);
    }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
        return levels.object2IntEntrySet();
    }
}
