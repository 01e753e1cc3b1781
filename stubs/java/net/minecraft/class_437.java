// Stand-in for Minecraft's Screen: a title and the widgets it adds, drawn in order; mouse clicks go to the widget under the mouse, drags to the one clicked last.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789, field_22790;
    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    public class_2561 method_25440() { return field_22785; }
    public List<class_339> children() { return List.copyOf(children); }
    protected void method_25426() { }
    protected <T extends class_339> T method_37063(T child) { children.add(child); return child; }
    protected void method_37067() { children.clear(); }
    public void method_25420(class_332 context) { context.method_25294(0, 0, field_22789, field_22790, 0xFF202028); }
    public void method_25419() { field_22787.method_1507(null); }
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) { return focused != null && focused.method_25403(mouseX, mouseY, button, dragX, dragY); }

    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_37067();
        method_25426();
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 child : children()) child.method_25394(context, mouseX, mouseY, delta);
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 child : children()) {
            if (child.method_25402(mouseX, mouseY, button)) {
                focused = child;
                return true;
            }
        }
        return false;
    }

    /** The widget whose message reads as given, as a player finds it by its label. */
    public <T extends class_339> T widget(Class<T> type, String label) {
        return children.stream().filter(type::isInstance).map(type::cast).filter(child -> child.method_25369().getString().equals(label)).findFirst().orElseThrow(() -> new IllegalStateException("No " + label + " on " + field_22785.getString()));
    }

    /** A left click on the middle of the widget that reads as given. */
    public void click(String label) {
        class_339 widget = widget(class_339.class, label);
        method_25402(widget.method_46426() + widget.field_22758 / 2.0, widget.method_46427() + widget.field_22759 / 2.0, 0);
    }
}
