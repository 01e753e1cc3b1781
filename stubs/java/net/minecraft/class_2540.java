// Stand-in for Minecraft's PacketByteBuf over a Netty ByteBuf: UUIDs, var-ints, UTF-8 strings with a maximum length, and the plain values the mod writes.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) { this.buf = buf; }

    public class_2540 copy() { return new class_2540(buf.copy()); }
    public void writeInt(int value) { buf.writeInt(value); }
    public void writeDouble(double value) { buf.writeDouble(value); }
    public void writeBoolean(boolean value) { buf.writeBoolean(value); }
    public int readInt() { return buf.readInt(); }
    public double readDouble() { return buf.readDouble(); }
    public boolean readBoolean() { return buf.readBoolean(); }

    public void method_10797(UUID uuid) {
        buf.writeLong(uuid.getMostSignificantBits());
        buf.writeLong(uuid.getLeastSignificantBits());
    }

    public UUID method_10790() { return new UUID(buf.readLong(), buf.readLong()); }

    public void method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = buf.readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public void method_10788(String text, int maxLength) {
        // Throws IllegalArgumentException here, where the game throws Netty's EncoderException, so
        // code catching that type does not catch this.
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        buf.writeBytes(bytes);
    }

    public String method_10800(int maxLength) {
        int length = method_10816();
        // Both length checks throw IllegalStateException here; the game throws Netty's
        // DecoderException for a string that is too long.
        if (length > maxLength * 4) throw new IllegalStateException("String too long (" + length + " bytes, max " + maxLength * 4 + ")");
        String text = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (text.length() > maxLength) throw new IllegalStateException("String too long (" + text.length() + " characters, max " + maxLength + ")");
        return text;
    }
}
