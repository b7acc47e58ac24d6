/*
 * Wraps the game and registry calls the mod needs in small static helpers, so callers such as
 * PresetManager work with plain ids, levels and players instead of component, registry and effect
 * APIs. The class keeps no state. Most methods forward to one platform call and turn absent
 * results into null or 0.
 */
package com.obnevik.deepin;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public final class VersionBridge {
    private VersionBridge() {
    }

    /**
     * Reads the stack's enchantment component, using an empty set when it is absent, and returns
     * the level of the Efficiency entry. A stack without Efficiency gives 0.
     */
    public static int efficiencyLevel(ServerLevel level, ItemStack stack) {
        ItemEnchantments enchantments = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
            if (entry.getKey().is(Enchantments.EFFICIENCY)) {
                return entry.getIntValue();
            }
        }
        return 0;
    }

    /**
     * A state counts as blocking when its light-block value reaches 15, the highest light-block
     * value.
     */
    public static boolean blocksBeaconLight(ServerLevel level, BlockPos pos, BlockState state) {
        return state.getLightBlock() >= 15;
    }

    public static BlockEntity beaconBlockEntity(ServerLevel level, BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    /**
     * Returns null both for text that is not a valid identifier and for a valid identifier with no
     * registered item.
     */
    public static Item itemById(String id) {
        Identifier identifier = Identifier.tryParse(id);
        if (identifier == null) return null;
        return BuiltInRegistries.ITEM.get(identifier).map(Holder.Reference::value).orElse(null);
    }

    /**
     * Same lookup as itemById, against the block registry.
     */
    public static Block blockById(String id) {
        Identifier identifier = Identifier.tryParse(id);
        if (identifier == null) return null;
        return BuiltInRegistries.BLOCK.get(identifier).map(Holder.Reference::value).orElse(null);
    }

    /**
     * Serializes the beacon with its id and position included, using the level's registry access.
     */
    public static CompoundTag saveBeaconNbt(BeaconBlockEntity beacon, ServerLevel level) {
        return beacon.saveWithFullMetadata(level.registryAccess());
    }

    /**
     * A missing "Levels" tag reads as 0, and negative stored values are raised to 0.
     */
    public static int beaconLevel(CompoundTag nbt) {
        return Math.max(0, nbt.getIntOr("Levels", 0));
    }

    /**
     * Returns null when the key is absent or does not hold a string.
     */
    public static String tagString(CompoundTag nbt, String key) {
        return nbt.getString(key).orElse(null);
    }

    /** The highest block y of the world (getMaxBuildHeight before 1.21.2). */
    public static int maxY(Level level) {
        return level.getMaxY();
    }

    /**
     * Passing false means an unloaded chunk returns null rather than being loaded or generated.
     */
    public static ChunkAccess getFullChunk(ServerLevel level, int chunkX, int chunkZ) {
        return level.getChunk(chunkX, chunkZ, ChunkStatus.FULL, false);
    }

    public static boolean isGameMaster(ServerPlayer player) {
        return player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    public static ServerPlayer commandSourcePlayer(CommandSourceStack source) {
        // Returns null for sources that are not a player, such as the server console.
        return source.getPlayer() instanceof ServerPlayer player ? player : null;
    }

    public static MobEffectInstance hasteEffect(ServerPlayer player) {
        return player.getEffect(MobEffects.HASTE);
    }

    public static boolean hasHasteEffect(ServerPlayer player) {
        return player.hasEffect(MobEffects.HASTE);
    }

    public static void removeHasteEffect(ServerPlayer player) {
        player.removeEffect(MobEffects.HASTE);
    }

    /**
     * Duration and amplifier are passed through unchanged; callers supply values already within
     * their own limits.
     */
    public static MobEffectInstance newHasteEffect(int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        return new MobEffectInstance(MobEffects.HASTE, duration, amplifier, ambient, visible, showIcon);
    }

    public static ResourceKey<Level> dimensionKey(String namespace, String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath(namespace, path));
    }

    /**
     * true sends the message to the action bar above the hotbar instead of chat.
     */
    public static void sendActionBar(ServerPlayer player, String message) {
        player.displayClientMessage(Component.literal(message), true);
    }
}
