// Stand-in for Minecraft's KeyBinding: a named key that counts its presses until they are read.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private int timesPressed;

    public class_304(String translationKey, int code, String category) { this.translationKey = translationKey; }

    public String translationKey() { return translationKey; }
    public void press() { timesPressed++; }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}
