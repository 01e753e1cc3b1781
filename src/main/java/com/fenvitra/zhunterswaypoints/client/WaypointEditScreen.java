/*
 * Builds a form for creating or editing one waypoint: its name, coordinates, personal or team
 * scope, a color set by wheel or RGB fields, and an icon. The init pass sizes a panel from the
 * window using a clamped scale factor and lays out every widget inside it. It prefills from the
 * edited waypoint or, for a new one, from the player's position. The color wheel and the three RGB
 * fields share the color field and keep each other in step through two update methods guarded by
 * updatingRgb. Saving builds a new Waypoint, drops the old one when editing, hands the result to
 * the team or private store and returns to the parent screen.
 */
package com.fenvitra.zhunterswaypoints.client;

import com.fenvitra.zhunterswaypoints.Waypoint;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class WaypointEditScreen extends class_437 {
    /**
     * Icon ids offered as buttons, laid out two per row in this order; the first entry, "diamond",
     * is also the constructor's fallback.
     */
    private static final List<String> ICONS = List.of("diamond", "star", "home", "flag", "portal", "mine", "danger", "camp");

    private final class_437 parent;
    /**
     * Waypoint being edited, or null when creating; it picks the title and the prefill source, and
     * decides whether save reuses the id, owner and team name.
     */
    private final Waypoint old;
    private class_342 name;
    private class_342 x;
    private class_342 y;
    private class_342 z;
    private class_342 red;
    private class_342 green;
    private class_342 blue;
    private ColorPickerWidget colorPicker;
    private boolean team;
    /**
     * Set while updateRgbFields writes the three fields, so that their change listeners do not
     * parse the same value back into color and the picker.
     */
    private boolean updatingRgb;
    /**
     * Packed 0xRRGGBB with no alpha; for the default 0x55FFFF, red is 85 and green and blue are
     * 255.
     */
    private int color;
    private String icon;
    /**
     * Panel bounds and label anchors are computed in init and read by render, so render depends on
     * init having run.
     */
    private int panelLeft;
    private int panelRight;
    private int panelTop;
    private int panelBottom;
    private int colorLabelY;
    private int colorLabelCenterX;
    private int iconLabelY;
    private int iconLabelCenterX;

    WaypointEditScreen(class_437 parent) {
        this(parent, null);
    }

    WaypointEditScreen(class_437 parent, Waypoint waypoint) {
        super(class_2561.method_43471(waypoint == null ? "screen.zhunters_waypoints.edit.new_title" : "screen.zhunters_waypoints.edit.edit_title"));
        this.parent = parent;
        this.old = waypoint;
        this.team = waypoint != null && waypoint.team();
        this.color = waypoint == null ? 0x55FFFF : waypoint.color();
        // A missing or blank icon falls back to "diamond", so icon is never null or blank here.
        this.icon = waypoint == null || waypoint.icon() == null || waypoint.icon().isBlank() ? "diamond" : waypoint.icon();
    }

    @Override
    protected void method_25426() {
        // Fits a 360x390 design panel with 8 px spare on each side, clamped to 0.68..1.0; a
        // 300-px-tall window gives (300-16)/390 ≈ 0.728, so the panel becomes 284 px tall.
        float scaleX = (field_22789 - 16) / 360f;
        float scaleY = (field_22790 - 16) / 390f;
        float uiScale = Math.max(0.68f, Math.min(1.0f, Math.min(scaleX, scaleY)));

        int panelWidth = scaled(360, uiScale);
        int panelHeight = scaled(390, uiScale);
        // Below the 0.68 floor the scaled panel could be larger than the window, so it is also
        // capped at the window size minus 8.
        panelWidth = Math.min(panelWidth, field_22789 - 8);
        panelHeight = Math.min(panelHeight, field_22790 - 8);
        panelLeft = (field_22789 - panelWidth) / 2;
        panelRight = panelLeft + panelWidth;
        panelTop = (field_22790 - panelHeight) / 2;
        panelBottom = panelTop + panelHeight;

        int margin = scaled(16, uiScale);
        int gap = scaled(8, uiScale);
        int smallGap = scaled(4, uiScale);
        int fieldHeight = Math.max(18, scaled(22, uiScale));
        int contentLeft = panelLeft + margin;
        int contentWidth = panelWidth - margin * 2;
        int nameY = panelTop + scaled(45, uiScale);
        int coordinatesY = panelTop + scaled(82, uiScale);
        int scopeY = panelTop + scaled(116, uiScale);
        colorLabelY = panelTop + scaled(148, uiScale);
        int colorTop = panelTop + scaled(164, uiScale);
        // Three coordinate fields share the width with two gaps between them; integer division can
        // leave up to 2 px unused on the right.
        int coordinateWidth = (contentWidth - gap * 2) / 3;

        this.name = createField(contentLeft, nameY, contentWidth, class_2561.method_43471("screen.zhunters_waypoints.edit.name").getString(), fieldHeight);
        this.x = createField(contentLeft, coordinatesY, coordinateWidth, "X", fieldHeight);
        this.y = createField(contentLeft + coordinateWidth + gap, coordinatesY, coordinateWidth, "Y", fieldHeight);
        this.z = createField(contentLeft + (coordinateWidth + gap) * 2, coordinatesY, coordinateWidth, "Z", fieldHeight);

        // For a new waypoint with no player, nothing is filled in; the empty coordinates then fail
        // to parse in save.
        if (old != null) {
            name.method_1852(old.name());
            x.method_1852(formatCoordinate(old.x()));
            y.method_1852(formatCoordinate(old.y()));
            z.method_1852(formatCoordinate(old.z()));
        } else if (field_22787.field_1724 != null) {
            name.method_1852(class_2561.method_43471("screen.zhunters_waypoints.edit.default_name").getString());
            x.method_1852(formatCoordinate(field_22787.field_1724.method_23317()));
            y.method_1852(formatCoordinate(field_22787.field_1724.method_23318()));
            z.method_1852(formatCoordinate(field_22787.field_1724.method_23321()));
        }
        method_37063(name);
        method_37063(x);
        method_37063(y);
        method_37063(z);

        int halfButtonWidth = (contentWidth - gap) / 2;
        // The scope button flips team and relabels itself; the choice lives in the team field, not
        // in the widget.
        method_37063(class_4185.method_46430(scopeText(), button -> {
            team = !team;
            button.method_25355(scopeText());
        }).method_46434(contentLeft, scopeY, halfButtonWidth, fieldHeight).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.zhunters_waypoints.edit.use_current_position"), button -> useCurrentPosition())
                .method_46434(contentLeft + halfButtonWidth + gap, scopeY, halfButtonWidth, fieldHeight).method_46431());

        int wheelSize = scaled(104, uiScale);
        int rgbFieldWidth = Math.max(34, scaled(42, uiScale));
        int rgbLabelWidth = scaled(10, uiScale);
        int rgbAreaWidth = rgbLabelWidth + smallGap + rgbFieldWidth;
        int leftAreaWidth = wheelSize + gap + rgbAreaWidth;
        int iconX = contentLeft + leftAreaWidth + gap;
        int iconAreaWidth = contentLeft + contentWidth - iconX;
        // If the icon column would be narrower than 88 design units, the wheel gives up the
        // shortage, though never shrinking below 72 units, and the positions are recomputed; at
        // that floor the icon area can still stay narrower.
        if (iconAreaWidth < scaled(88, uiScale)) {
            int shortage = scaled(88, uiScale) - iconAreaWidth;
            wheelSize = Math.max(scaled(72, uiScale), wheelSize - shortage);
            leftAreaWidth = wheelSize + gap + rgbAreaWidth;
            iconX = contentLeft + leftAreaWidth + gap;
            iconAreaWidth = contentLeft + contentWidth - iconX;
        }
        colorLabelCenterX = contentLeft + leftAreaWidth / 2;
        iconLabelCenterX = iconX + iconAreaWidth / 2;

        int wheelX = contentLeft;
        int rgbLabelX = wheelX + wheelSize + gap;
        int rgbX = rgbLabelX + rgbLabelWidth + smallGap;
        // Wheel changes write color and push it into the RGB fields; updateRgbFields returns early
        // until those fields exist.
        colorPicker = method_37063(new ColorPickerWidget(wheelX, colorTop, wheelSize, color, value -> {
            color = value;
            updateRgbFields();
        }));
        // RGB rows step at least one field height plus a small gap, and the group is centered
        // vertically against the wheel when it is shorter than the wheel.
        int rgbStep = Math.max(fieldHeight + smallGap, scaled(31, uiScale));
        int rgbGroupHeight = fieldHeight + rgbStep * 2;
        int rgbStartY = colorTop + Math.max(0, (wheelSize - rgbGroupHeight) / 2);
        this.red = createField(rgbX, rgbStartY, rgbFieldWidth, "R", fieldHeight);
        this.green = createField(rgbX, rgbStartY + rgbStep, rgbFieldWidth, "G", fieldHeight);
        this.blue = createField(rgbX, rgbStartY + rgbStep * 2, rgbFieldWidth, "B", fieldHeight);
        // Three characters are enough for 0..255; a typed 999 is clamped to 255 when parsed.
        red.method_1880(3);
        green.method_1880(3);
        blue.method_1880(3);
        red.method_1863(value -> updateColorFromRgb());
        green.method_1863(value -> updateColorFromRgb());
        blue.method_1863(value -> updateColorFromRgb());
        method_37063(red);
        method_37063(green);
        method_37063(blue);
        // Fills the RGB fields from the starting color now that they exist.
        updateRgbFields();

        iconLabelY = colorLabelY;
        int iconColumns = 2;
        int iconGap = Math.max(2, scaled(4, uiScale));
        int iconButtonWidth = Math.max(28, (iconAreaWidth - iconGap) / iconColumns);
        int iconButtonHeight = Math.max(18, scaled(22, uiScale));
        // Ceiling division: 8 icons in 2 columns give 4 rows.
        int iconRows = (ICONS.size() + iconColumns - 1) / iconColumns;
        int iconGridHeight = iconRows * iconButtonHeight + (iconRows - 1) * iconGap;
        int iconStartY = colorTop + Math.max(0, (wheelSize - iconGridHeight) / 2);
        for (int i = 0; i < ICONS.size(); i++) {
            String iconId = ICONS.get(i);
            int column = i % iconColumns;
            int row = i / iconColumns;
            int buttonX = iconX + column * (iconButtonWidth + iconGap);
            int buttonY = iconStartY + row * (iconButtonHeight + iconGap);
            method_37063(class_4185.method_46430(class_2561.method_43470(ZHuntersWaypointsClient.iconGlyph(iconId)), button -> icon = iconId)
                    .method_46434(buttonX, buttonY, iconButtonWidth, iconButtonHeight).method_46431());
        }

        int pickerBottom = colorTop + wheelSize + scaled(16, uiScale);
        int iconsBottom = iconStartY + iconGridHeight;
        // Action buttons go below whichever ends lower, the picker block or the icon grid, but are
        // pulled up so they stay inside the panel's bottom margin.
        int actionY = Math.max(pickerBottom, iconsBottom) + scaled(8, uiScale);
        int actionHeight = Math.max(18, scaled(22, uiScale));
        int bottomMargin = scaled(8, uiScale);
        if (actionY + actionHeight + bottomMargin > panelBottom) {
            actionY = panelBottom - actionHeight - bottomMargin;
        }
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> save())
                .method_46434(contentLeft, actionY, halfButtonWidth, actionHeight).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> method_25419())
                .method_46434(contentLeft + halfButtonWidth + gap, actionY, halfButtonWidth, actionHeight).method_46431());
    }

    /**
     * Scales a design length and rounds it, never going below 1, so no size or gap collapses to
     * zero; 16 at 0.7 gives 11.
     */
    private int scaled(int value, float scale) {
        return Math.max(1, Math.round(value * scale));
    }

    private class_342 createField(int x, int y, int width, String hint, int height) {
        return new class_342(field_22793, x, y, width, height, class_2561.method_43470(hint));
    }

    private class_2561 scopeText() {
        return class_2561.method_43471(team ? "screen.zhunters_waypoints.scope.team" : "screen.zhunters_waypoints.scope.personal");
    }

    private String formatCoordinate(double value) {
        // Locale.ROOT keeps a dot as decimal separator whatever the user's locale; one decimal
        // place, so 12.36 becomes "12.4".
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * With no player the fields are left as they are.
     */
    private void useCurrentPosition() {
        if (field_22787.field_1724 == null) {
            return;
        }
        x.method_1852(formatCoordinate(field_22787.field_1724.method_23317()));
        y.method_1852(formatCoordinate(field_22787.field_1724.method_23318()));
        z.method_1852(formatCoordinate(field_22787.field_1724.method_23321()));
    }

    private void updateRgbFields() {
        if (red == null || green == null || blue == null) {
            return;
        }
        updatingRgb = true;
        // Unpacks each byte; 0x55FFFF gives 85, 255 and 255.
        red.method_1852(Integer.toString((color >> 16) & 0xFF));
        green.method_1852(Integer.toString((color >> 8) & 0xFF));
        blue.method_1852(Integer.toString(color & 0xFF));
        updatingRgb = false;
    }

    private void updateColorFromRgb() {
        if (updatingRgb || red == null || green == null || blue == null) {
            return;
        }
        try {
            // A negative entry such as -5 parses and is clamped to 0.
            int r = clampRgb(Integer.parseInt(red.method_1882()));
            int g = clampRgb(Integer.parseInt(green.method_1882()));
            int b = clampRgb(Integer.parseInt(blue.method_1882()));
            // Repacks the channels; 85, 255 and 255 give 0x55FFFF.
            color = (r << 16) | (g << 8) | b;
            if (colorPicker != null) {
                colorPicker.setColor(color);
            }
        } catch (NumberFormatException ignored) {
            // The color changes only once all three fields hold valid numbers.
        }
    }

    private int clampRgb(int value) {
        return Math.max(0, Math.min(255, value));
    }

    private void save() {
        try {
            // A new waypoint gets a random id and the player's UUID as owner, so saving a new one
            // needs a player; an edit keeps its id, owner and team name.
            UUID id = old == null ? UUID.randomUUID() : old.id();
            UUID owner = old == null ? field_22787.field_1724.method_5667() : old.owner();
            String teamName = old == null ? "" : old.teamName();
            // The dimension is always taken from the currently loaded world, not from the old
            // waypoint; a blank name falls back to the default name.
            Waypoint waypoint = new Waypoint(id, name.method_1882().isBlank() ? class_2561.method_43471("screen.zhunters_waypoints.edit.default_name").getString() : name.method_1882(), field_22787.field_1687.method_27983().method_29177().toString(), parseCoordinate(x), parseCoordinate(y), parseCoordinate(z), color, team, owner, teamName, icon);
            // The old entry is removed only after every parse has succeeded, so a bad coordinate
            // leaves the stored waypoint untouched.
            if (old != null) {
                ZHuntersWaypointsClient.removeLocal(old);
            }
            if (team) {
                ZHuntersWaypointsClient.saveTeamOptimistic(waypoint);
            } else {
                ZHuntersWaypointsClient.savePrivateWaypoint(waypoint);
            }
            field_22787.method_1507(parent);
        } catch (Exception exception) {
            name.method_1852(class_2561.method_43471("screen.zhunters_waypoints.edit.invalid_coordinates").getString());
        }
    }

    private double parseCoordinate(class_342 field) {
        // A comma becomes a dot, so "12,5" parses as 12.5; empty or other text throws
        // NumberFormatException, which save catches.
        return Double.parseDouble(field.method_1882().replace(',', '.'));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Background, panel, accent strip and labels are drawn before super so the widgets appear
        // on top; field labels sit 10 px above their fields.
        this.method_25420(context);
        context.method_25294(panelLeft, panelTop, panelRight, panelBottom, 0xEE10141B);
        context.method_25294(panelLeft, panelTop, panelRight, panelTop + 3, 0xFF6C63FF);
        context.method_27534(field_22793, field_22785, field_22789 / 2, panelTop + 10, 0xFFFFFF);
        context.method_27535(field_22793, class_2561.method_43471("screen.zhunters_waypoints.edit.name"), name.method_46426(), name.method_46427() - 10, 0xAEB7C6);
        context.method_27535(field_22793, class_2561.method_43470("X"), x.method_46426(), x.method_46427() - 10, 0xAEB7C6);
        context.method_27535(field_22793, class_2561.method_43470("Y"), y.method_46426(), y.method_46427() - 10, 0xAEB7C6);
        context.method_27535(field_22793, class_2561.method_43470("Z"), z.method_46426(), z.method_46427() - 10, 0xAEB7C6);
        context.method_27534(field_22793, class_2561.method_43471("screen.zhunters_waypoints.edit.marker_color"), colorLabelCenterX, colorLabelY, 0xAEB7C6);
        // red is null until init runs, so the RGB and icon labels are skipped before layout
        // exists.
        if (red != null) {
            // R, G and B are centered 12 px left of the fields and 7 px down, so they line up with
            // the field text.
            int labelX = red.method_46426() - 12;
            context.method_27534(field_22793, class_2561.method_43470("R"), labelX, red.method_46427() + 7, 0xAEB7C6);
            context.method_27534(field_22793, class_2561.method_43470("G"), labelX, green.method_46427() + 7, 0xAEB7C6);
            context.method_27534(field_22793, class_2561.method_43470("B"), labelX, blue.method_46427() + 7, 0xAEB7C6);
            context.method_27534(field_22793, class_2561.method_43471("screen.zhunters_waypoints.edit.icons"), iconLabelCenterX, iconLabelY, 0xAEB7C6);
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        // Closing returns to the parent screen without saving anything.
        field_22787.method_1507(parent);
    }
}
