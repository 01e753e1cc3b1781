// Stand-in for Mod Menu's config button: shows the modmenu entrypoint's config screen over the current screen.
package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

public final class ModMenu {
    public static void openConfigScreen(class_310 client) {
        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) client.method_1507(api.getModConfigScreenFactory().create(client.field_1755));
    }
}
