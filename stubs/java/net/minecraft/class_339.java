// Stand-in for Minecraft's ClickableWidget: a box with a message; rendering draws it, a left click inside it is a click.
package net.minecraft;

public abstract class class_339 {
    private final int x, y;
    protected final int field_22758, field_22759;
    private class_2561 message;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public class_2561 method_25369() { return message; }
    public void method_25355(class_2561 message) { this.message = message; }
    public boolean method_25361(double mouseX, double mouseY) { return mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759; }
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) { method_48579(context, mouseX, mouseY, delta); }
    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);
    protected void onClick() { }
    /**
     * Always false here; the game's widget handles a left-button drag and returns true.
     */
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    protected abstract void method_47399(class_6382 output);
    protected void method_37021(class_6382 output) { }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        // No active or visible check and no click sound, both of which the game's widget has.
        if (button != 0 || !method_25361(mouseX, mouseY)) return false;
        onClick();
        return true;
    }

    protected void drawBox(class_332 context, int fill, int border) {
        context.method_25294(x, y, x + field_22758, y + field_22759, border);
        context.method_25294(x + 1, y + 1, x + field_22758 - 1, y + field_22759 - 1, fill);
    }
}
