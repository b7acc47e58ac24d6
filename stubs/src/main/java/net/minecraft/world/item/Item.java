// Stand-in for Minecraft's Item: only what DeepIn and the stand-ins call.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

/** An item type with the destroy speed it mines at. */
public final class Item {
    private final Identifier id;
    private final float destroySpeed;

    public Item(Identifier id, float destroySpeed) {
        this.id = id;
        this.destroySpeed = destroySpeed;
    }

    /**
     * This stub gives one speed for every block, while Minecraft's items ask the block state.
     */
    public float destroySpeed() {
        return destroySpeed;
    }

    public String getDescriptionId() {
        return "item." + id.namespace() + "." + id.path();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
