// Stand-in for Fabric API's KeyBindingHelper: the registered key bindings, which the stand-in client presses.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    public static final List<class_304> KEYS = new CopyOnWriteArrayList<>();

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        // Keeps duplicates; Fabric API throws when a binding or its translation key is registered
        // twice.
        KEYS.add(keyBinding);
        return keyBinding;
    }
}
