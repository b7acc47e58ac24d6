// Stand-in for Minecraft's Block: only what DeepIn and the stand-ins call.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

/** A block type with its one state. */
public final class Block {
    /** Block update flags: tell the neighbours and send the change to clients. */
    public static final int UPDATE_ALL = 3;

    private final Identifier id;
    private final BlockState defaultState;

    public Block(Identifier id, int lightBlock) {
        this.id = id;
        this.defaultState = new BlockState(this, lightBlock);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
