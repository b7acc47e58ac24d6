// Stand-in for Minecraft's BuiltInRegistries: items and blocks read from stub-registry.txt.
package net.minecraft.core.registries;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);

    static {
        // Lines: "item <path> <destroy speed>" or "block <path> [light block]"; each block also
        // gets its block item.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BuiltInRegistries.class.getResourceAsStream("/stub-registry.txt"), StandardCharsets.UTF_8))) {
            // Unlike Minecraft, whose built-in registries are filled in code, this stub takes
            // entries only from this resource, so any id it does not list is absent.
            for (String line; (line = reader.readLine()) != null; ) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 2 || parts[0].startsWith("#")) continue;
                Identifier id = Identifier.withDefaultNamespace(parts[1]);
                if (parts[0].equals("item")) {
                    ITEM.register(id, new Item(id, Float.parseFloat(parts[2])));
                } else {
                    BLOCK.register(id, new Block(id, parts.length > 2 ? Integer.parseInt(parts[2]) : 15));
                    ITEM.register(id, new Item(id, 1.0f));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private BuiltInRegistries() {}
}
