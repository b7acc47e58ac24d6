// Stand-in for Minecraft's Abilities: only the flag DeepIn reads.
package net.minecraft.world.entity.player;

public final class Abilities {
    public boolean instabuild;
}
