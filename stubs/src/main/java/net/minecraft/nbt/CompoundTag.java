// Stand-in for Minecraft's CompoundTag: only what DeepIn and the stand-ins call.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/** Named int and string values. */
public final class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public int getIntOr(String key, int defaultValue) {
        return values.get(key) instanceof Integer value ? value : defaultValue;
    }

    public Optional<String> getString(String key) {
        return values.get(key) instanceof String value ? Optional.of(value) : Optional.empty();
    }
}
