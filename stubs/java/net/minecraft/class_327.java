// Stand-in for Minecraft's TextRenderer: an AWT font about as large as the game's.
package net.minecraft;

import java.awt.Font;
import java.awt.font.FontRenderContext;

public class class_327 {
    final Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 9);

    public int method_1727(String text) { return (int) Math.ceil(font.getStringBounds(text, new FontRenderContext(null, true, true)).getWidth()); }
}
