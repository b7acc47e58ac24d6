// Stand-in for Minecraft's ItemStack: only what DeepIn and the stand-ins call.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.state.BlockState;

/** One item with its data components; a null item is the empty stack. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public boolean isEmpty() {
        return item == null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(DataComponentType<T> type, T defaultValue) {
        return (T) components.getOrDefault(type, defaultValue);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    /** Adds or replaces one enchantment level. */
    public void enchant(ResourceKey<Enchantment> enchantment, int level) {
        ItemEnchantments enchantments = new ItemEnchantments(getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
        // This stub sets the level outright, while Minecraft keeps the higher of the old and new
        // levels.
        enchantments.set(new Holder.Reference<>(enchantment, new Enchantment()), level);
        set(DataComponents.ENCHANTMENTS, enchantments);
    }

    /** The item's own speed; the empty hand mines at 1. */
    public float getDestroySpeed(BlockState state) {
        // This stub ignores the block state, while Minecraft asks the item, whose speed can depend
        // on the block.
        return item == null ? 1.0f : item.destroySpeed();
    }
}
