// Stand-in for Minecraft's BlockState: only what DeepIn and the stand-ins call.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/** A block's state with how much light it blocks (0 to 15). */
public record BlockState(Block block, int lightBlock) {
    public Block getBlock() {
        return block;
    }

    public int getLightBlock() {
        return lightBlock;
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
