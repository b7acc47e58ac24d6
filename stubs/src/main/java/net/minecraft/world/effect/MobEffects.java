// Stand-in for Minecraft's MobEffects: only the effect DeepIn uses.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class MobEffects {
    /**
     * This stub builds the holder directly, while Minecraft registers it in the mob effect
     * registry.
     */
    public static final Holder.Reference<MobEffect> HASTE = new Holder.Reference<>(
            ResourceKey.create(Registries.MOB_EFFECT, Identifier.withDefaultNamespace("haste")), new MobEffect());

    private MobEffects() {}
}
