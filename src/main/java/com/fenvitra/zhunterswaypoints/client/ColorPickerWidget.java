/*
 * A circular hue and saturation wheel with a brightness strip below it. The colour is held as
 * three HSB floats and reported to the listener as a 24-bit RGB int after each change. Drawing
 * paints the wheel one pixel at a time at the current brightness, then a marker at the chosen hue
 * and saturation, a preview disc at the centre, and the strip with its marker. Mouse presses and
 * drags go through update, which turns the pointer position back into hue and saturation, or into
 * brightness.
 */
package com.fenvitra.zhunterswaypoints.client;

import java.awt.Color;
import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

@Environment(EnvType.CLIENT)
public class ColorPickerWidget extends class_339 {
    private static final int SLIDER_GAP = 8, SLIDER_HEIGHT = 8, PREVIEW_RADIUS = 13;
    private float hue, saturation, brightness;
    private final IntConsumer listener;

    public ColorPickerWidget(int x, int y, int diameter, int initial, IntConsumer listener) {
        // The second size is the diameter plus the gap and the strip height: for example, 100
        // gives 100 + 8 + 8 = 116.
        super(x, y, diameter, diameter + SLIDER_GAP + SLIDER_HEIGHT, class_2561.method_43471("screen.zhunters_waypoints.edit.color"));
        this.listener = listener;
        setColor(initial);
    }

    /**
     * HSBtoRGB sets the alpha byte, and the mask removes it so callers get 0xRRGGBB.
     */
    public int getColor() { return Color.HSBtoRGB(hue, saturation, brightness) & 0xFFFFFF; }

    public void setColor(int rgb) {
        // The listener is not notified here. For example, 0xFF0000 gives hue 0, saturation 1 and
        // brightness 1. A grey such as 0x808080 gives saturation 0 and hue 0.
        float[] hsb = Color.RGBtoHSB((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, null);
        hue = hsb[0]; saturation = hsb[1]; brightness = hsb[2];
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        int diameter = field_22758, radius = diameter / 2, cx = method_46426() + radius, cy = method_46427() + radius;
        for (int y = -radius; y <= radius; y++) {
            // Gives the half width of each row of the disc. For example, with radius 50 and y =
            // 30, sqrt(2500 - 900) = 40, so x runs from -40 to 40.
            int half = (int) Math.floor(Math.sqrt(Math.max(0, radius * radius - y * y)));
            for (int x = -half; x <= half; x++) {
                // These locals hide the fields, so drawing never changes the widget's own hue or
                // saturation.
                float saturation = Math.min(1F, (float) Math.sqrt(x * x + y * y) / radius);
                float hue = (float) (Math.atan2(y, x) / (Math.PI * 2D));
                // atan2 gives -π..π, which becomes -0.5..0.5 after dividing by 2π. Negative values
                // are moved into 0..1, so y = -1, x = 0 gives 0.75.
                if (hue < 0F) hue++;
                int color = Color.HSBtoRGB(hue, saturation, brightness);
                g.method_25294(cx + x, cy + y, cx + x + 1, cy + y + 1, 0xFF000000 | (color & 0xFFFFFF));
            }
        }
        // The marker sits at most radius - 3 from the centre, so it stays inside the wheel when
        // saturation is 1.
        int markerRadius = Math.round(saturation * (radius - 3));
        double angle = hue * Math.PI * 2D;
        int markerX = cx + Math.round((float) Math.cos(angle) * markerRadius);
        int markerY = cy + Math.round((float) Math.sin(angle) * markerRadius);
        drawCircle(g, markerX, markerY, 5, 0xFFFFFFFF);
        drawCircle(g, markerX, markerY, 3, 0xFF000000 | getColor());
        drawCircle(g, cx, cy, PREVIEW_RADIUS + 2, 0xFFFFFFFF);
        drawCircle(g, cx, cy, PREVIEW_RADIUS, 0xFF000000 | getColor());

        int sliderY = method_46427() + diameter + SLIDER_GAP;
        for (int x = 0; x < diameter; x++) {
            // Runs from 0 at the left pixel to 1 at the right one. Using at least 1 as the divisor
            // avoids dividing by zero when the diameter is 1.
            float value = x / (float) Math.max(1, diameter - 1);
            int color = Color.HSBtoRGB(hue, saturation, value);
            g.method_25294(method_46426() + x, sliderY, method_46426() + x + 1, sliderY + SLIDER_HEIGHT, 0xFF000000 | (color & 0xFFFFFF));
        }
        int sliderMarkerX = method_46426() + Math.round(brightness * (diameter - 1));
        g.method_25294(sliderMarkerX - 1, sliderY - 2, sliderMarkerX + 2, sliderY + SLIDER_HEIGHT + 2, 0xFFFFFFFF);

    }

    private void drawCircle(class_332 g, int cx, int cy, int radius, int color) {
        for (int y = -radius; y <= radius; y++) {
            int half = (int) Math.floor(Math.sqrt(Math.max(0, radius * radius - y * y)));
            // Each row of the circle is filled as a single one-pixel-high rectangle.
            g.method_25294(cx - half, cy + y, cx + half + 1, cy + y + 1, color);
        }
    }

    private void update(double mouseX, double mouseY) {
        int diameter = field_22758, radius = diameter / 2;
        double cx = method_46426() + radius, cy = method_46427() + radius;
        int sliderY = method_46427() + diameter + SLIDER_GAP;
        // Any point at or below 3 pixels above the strip sets brightness, even beside the wheel.
        // The value is clamped, so pointers beyond either end give 0 or 1.
        if (mouseY >= sliderY - 3) {
            brightness = clamp((float) ((mouseX - method_46426()) / Math.max(1, diameter - 1)));
            listener.accept(getColor());
            return;
        }
        double dx = mouseX - cx, dy = mouseY - cy;
        double distance = Math.sqrt(dx * dx + dy * dy);
        // Points inside the square around the wheel but outside the circle change nothing and do
        // not notify the listener.
        if (distance > radius) return;
        saturation = clamp((float) (distance / radius));
        hue = (float) (Math.atan2(dy, dx) / (Math.PI * 2D));
        if (hue < 0) hue++;
        listener.accept(getColor());
    }

    private float clamp(float value) { return Math.max(0F, Math.min(1F, value)); }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A press is taken only for button 0 and only where method_25361 accepts the position.
        // Drags do not check this, so dragging off the wheel still updates the colour, while the
        // wheel ignores points outside the circle.
        if (button != 0 || !method_25361(mouseX, mouseY)) return false;
        update(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button != 0) return false;
        update(mouseX, mouseY);
        return true;
    }

    @Override
    protected void method_47399(class_6382 output) {
        method_37021(output);
    }

}
