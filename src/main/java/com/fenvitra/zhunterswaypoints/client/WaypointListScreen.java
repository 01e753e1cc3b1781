/*
 * Lists every private and team waypoint, six per page, and each row has edit, visibility and
 * delete buttons; two further buttons create a waypoint and hide or show all of them. refresh
 * clears all widgets and rebuilds them from the current lists, and it runs again after a deletion
 * or a page change so the rows match the data. Render recomputes the same page slice to draw color
 * swatches under the widgets and eye icons over them, so both methods depend on the same sort and
 * page arithmetic.
 */
package com.fenvitra.zhunterswaypoints.client;

import com.fenvitra.zhunterswaypoints.Waypoint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class WaypointListScreen extends class_437 {
    private final class_437 parent;
    /**
     * Zero-based page index; refresh clamps it when entries disappear.
     */
    private int page;

    public WaypointListScreen(class_437 parent) {
        super(class_2561.method_43471("screen.zhunters_waypoints.list.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        refresh();
    }

    public void refresh() {
        // refresh is public, so it may be called before the screen is set up; it does nothing
        // then.
        if (field_22787 == null) {
            return;
        }
        ZHuntersWaypointsClient.ensureLoaded();
        this.method_37067();
        int centerX = field_22789 / 2;
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.zhunters_waypoints.list.new_waypoint"), button -> field_22787.method_1507(new WaypointEditScreen(this)))
                .method_46434(centerX - 145, 48, 168, 24).method_46431());
        // The label reflects the hide state at build time; this button does not call refresh, so
        // the label changes on the next rebuild.
        method_37063(class_4185.method_46430(class_2561.method_43471(ZHuntersWaypointsClient.areAllWaypointsHidden() ? "screen.zhunters_waypoints.list.show_hud" : "screen.zhunters_waypoints.list.hide_all"), button -> ZHuntersWaypointsClient.toggleAllWaypoints())
                .method_46434(centerX + 29, 48, 116, 24).method_46431());
        List<Waypoint> allWaypoints = getAllWaypoints();
        // Index of the last page: 13 waypoints give (13-1)/6 = 2, so pages 0..2; an empty list
        // gives 0.
        int maxPage = Math.max(0, (allWaypoints.size() - 1) / 6);
        page = Math.min(page, maxPage);
        int start = page * 6;
        for (int i = start; i < Math.min(start + 6, allWaypoints.size()); i++) {
            Waypoint waypoint = allWaypoints.get(i);
            // Rows start at y 84 and step by 32, each 24 tall.
            int y = 84 + (i - start) * 32;
            String prefix = waypoint.team() ? class_2561.method_43471("screen.zhunters_waypoints.scope.team").getString() : class_2561.method_43471("screen.zhunters_waypoints.scope.personal").getString();
            method_37063(class_4185.method_46430(class_2561.method_43470(ZHuntersWaypointsClient.iconGlyph(waypoint.icon()) + "  " + prefix + "  •  " + waypoint.name()), button -> field_22787.method_1507(new WaypointEditScreen(this, waypoint)))
                    .method_46434(centerX - 145, y, 204, 24).method_46431());
            // Blank-labeled button; render draws the eye icon over it after super.
            method_37063(class_4185.method_46430(class_2561.method_43473(), button -> ZHuntersWaypointsClient.toggleWaypointVisibility(waypoint.id()))
                    .method_46434(centerX + 65, y, 34, 24).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("✕"), button -> {
                // Rebuilds right away so the row disappears and an emptied last page is clamped
                // back.
                ZHuntersWaypointsClient.removeLocal(waypoint);
                refresh();
            }).method_46434(centerX + 105, y, 40, 24).method_46431());
        }
        if (page > 0) {
            method_37063(class_4185.method_46430(class_2561.method_43470("‹"), button -> {
                page--;
                refresh();
            }).method_46434(centerX - 68, field_22790 - 42, 60, 22).method_46431());
        }
        if (page < maxPage) {
            method_37063(class_4185.method_46430(class_2561.method_43470("›"), button -> {
                page++;
                refresh();
            }).method_46434(centerX + 8, field_22790 - 42, 60, 22).method_46431());
        }
    }

    private List<Waypoint> getAllWaypoints() {
        List<Waypoint> waypoints = new ArrayList<>();
        waypoints.addAll(ZHuntersWaypointsClient.PRIVATE);
        waypoints.addAll(ZHuntersWaypointsClient.TEAM);
        // false sorts before true, so personal waypoints come first, then each group by name
        // ignoring case; sorting a fresh copy leaves the stored lists in their order.
        waypoints.sort(Comparator.comparing(Waypoint::team).thenComparing(Waypoint::name, String.CASE_INSENSITIVE_ORDER));
        return waypoints;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context);
        int centerX = field_22789 / 2;
        context.method_25294(centerX - 170, 18, centerX + 170, field_22790 - 14, 0xEE10141B);
        context.method_25294(centerX - 170, 18, centerX + 170, 21, 0xFF6C63FF);
        context.method_27534(field_22793, field_22785, centerX, 29, 0xFFFFFF);
        context.method_27534(field_22793, class_2561.method_43471("screen.zhunters_waypoints.list.subtitle"), centerX, field_22790 - 58, 0xFFAEB7C6);
        List<Waypoint> allWaypoints = getAllWaypoints();
        int start = page * 6;
        for (int i = start; i < Math.min(start + 6, allWaypoints.size()); i++) {
            Waypoint waypoint = allWaypoints.get(i);
            int y = 84 + (i - start) * 32;
            // Color swatch left of each row, with alpha forced to FF so the color is opaque.
            context.method_25294(centerX - 154, y + 5, centerX - 149, y + 19, 0xFF000000 | waypoint.color());
        }
        // Widgets draw between the swatches and the eye icons, so the eyes appear on top of the
        // blank buttons.
        super.method_25394(context, mouseX, mouseY, delta);
        for (int i = start; i < Math.min(start + 6, allWaypoints.size()); i++) {
            Waypoint waypoint = allWaypoints.get(i);
            int y = 84 + (i - start) * 32;
            drawEyeIcon(context, centerX + 82, y + 12, ZHuntersWaypointsClient.isWaypointHidden(waypoint.id()));
        }
    }

    /**
     * Draws the eye from filled rectangles around the given center: an outline with a pupil when
     * visible, and a flat line with short marks below it when hidden.
     */
    private void drawEyeIcon(class_332 context, int centerX, int centerY, boolean hidden) {
        int color = 0xFFFFFFFF;
        if (hidden) {
            context.method_25294(centerX - 6, centerY, centerX + 7, centerY + 1, color);
            context.method_25294(centerX - 5, centerY + 1, centerX - 3, centerY + 2, color);
            context.method_25294(centerX + 3, centerY + 1, centerX + 5, centerY + 2, color);
            context.method_25294(centerX - 2, centerY + 1, centerX - 1, centerY + 3, color);
            context.method_25294(centerX + 1, centerY + 1, centerX + 2, centerY + 3, color);
        } else {
            context.method_25294(centerX - 4, centerY - 4, centerX + 5, centerY - 3, color);
            context.method_25294(centerX - 6, centerY - 2, centerX - 4, centerY + 2, color);
            context.method_25294(centerX + 4, centerY - 2, centerX + 6, centerY + 2, color);
            context.method_25294(centerX - 4, centerY + 2, centerX + 5, centerY + 3, color);
            context.method_25294(centerX - 1, centerY - 2, centerX + 2, centerY + 2, color);
        }
    }

    @Override
    public void method_25419() {
        // Closing returns to the parent screen.
        field_22787.method_1507(parent);
    }
}
