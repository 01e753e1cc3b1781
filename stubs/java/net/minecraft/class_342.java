// Stand-in for Minecraft's TextFieldWidget: its text (at most 32 characters unless set otherwise) and a listener told of every change.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> listener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    public String method_1882() { return text; }
    public void method_1863(Consumer<String> listener) { this.listener = listener; }
    @Override protected void method_47399(class_6382 output) { method_37021(output); }

    public void method_1852(String text) {
        // Takes any text; the game's field first checks the text against its text predicate and
        // ignores text that fails it.
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (listener != null) listener.accept(this.text);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) method_1852(text);
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        drawBox(context, 0xFF000000, 0xFFA0A0A0);
        context.method_27535(textRenderer, class_2561.method_43470(text), method_46426() + 4, method_46427() + (field_22759 - 8) / 2, 0xE0E0E0);
    }
}
