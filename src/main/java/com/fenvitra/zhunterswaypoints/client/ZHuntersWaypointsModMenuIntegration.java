/*
 * Registers with Mod Menu so that its config entry opens ZHuntersWaypointsConfigScreen, which
 * receives the parent screen through the constructor reference.
 */
package com.fenvitra.zhunterswaypoints.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;
import com.fenvitra.zhunterswaypoints.client.config.ZHuntersWaypointsConfigScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ZHuntersWaypointsModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ZHuntersWaypointsConfigScreen::new;
    }
}
