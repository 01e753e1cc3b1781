/*
 * Lets the user switch one option, whether death locations are marked, and save it. The
 * constructor copies the stored value into markDeathLocation. The toggle and defaults buttons
 * change only that copy and relabel the toggle through deathWaypointText. Only the Done button
 * writes the copy back to the shared config, saves it and closes the screen. Closing by any other
 * route returns to the parent screen without saving.
 */
package com.fenvitra.zhunterswaypoints.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class ZHuntersWaypointsConfigScreen extends class_437 {
    private final class_437 parent;
    private boolean markDeathLocation;
    private class_4185 deathWaypointButton;

    public ZHuntersWaypointsConfigScreen(class_437 parent) {
        super(class_2561.method_43471("screen.zhunters_waypoints.config.title"));
        this.parent = parent;
        this.markDeathLocation = ZHuntersWaypointsConfig.get().markDeathLocation;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        int centerX = this.field_22789 / 2;
        // Keeps the rows at least 50 from the top: a height of 240 gives 240 / 2 - 40 = 80, while
        // a height of 120 gives max(50, 20) = 50.
        int startY = Math.max(50, this.field_22790 / 2 - 40);
        this.deathWaypointButton = this.method_37063(class_4185.method_46430(this.deathWaypointText(), (button) -> {
            this.markDeathLocation = !this.markDeathLocation;
            button.method_25355(this.deathWaypointText());
        }).method_46434(centerX - 155, startY, 310, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.zhunters_waypoints.config.defaults"), (button) -> {
            this.markDeathLocation = true;
            // Relabels the toggle through the stored field, because the button passed to this
            // lambda is the defaults button itself.
            this.deathWaypointButton.method_25355(this.deathWaypointText());
        }).method_46434(centerX - 155, startY + 28, 100, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), (button) -> {
            ZHuntersWaypointsConfig config = ZHuntersWaypointsConfig.get();
            config.markDeathLocation = this.markDeathLocation;
            config.save();
            this.method_25419();
        }).method_46434(centerX - 50, startY + 28, 100, 20).method_46431());
    }

    private class_2561 deathWaypointText() {
        return class_2561.method_43469("screen.zhunters_waypoints.config.mark_death_location", class_2561.method_43471(this.markDeathLocation ? "options.on" : "options.off"));
    }

    @Override
    public void method_25419() {
        // Goes back to the parent without touching the config, so any toggles not confirmed with
        // Done are dropped.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }
}
