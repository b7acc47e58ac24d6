// Stand-in for Minecraft's BeaconBlockEntity: its pyramid level and effects are set directly.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;

public final class BeaconBlockEntity extends BlockEntity {
    private int levels;
    private Holder.Reference<MobEffect> primary;
    private Holder.Reference<MobEffect> secondary;

    public BeaconBlockEntity(BlockPos pos) {
        super(pos);
    }

    public void setLevels(int levels) {
        this.levels = levels;
    }

    public void setEffects(Holder.Reference<MobEffect> primary, Holder.Reference<MobEffect> secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    /** Levels, then each chosen effect's id as a string. */
    public CompoundTag saveWithFullMetadata(RegistryAccess registries) {
        // This stub writes only levels and effects, while Minecraft's full-metadata save also adds
        // the block entity's id and position.
        CompoundTag tag = new CompoundTag();
        tag.putInt("Levels", levels);
        if (primary != null) tag.putString("primary_effect", primary.key().location().toString());
        if (secondary != null) tag.putString("secondary_effect", secondary.key().location().toString());
        return tag;
    }
}
