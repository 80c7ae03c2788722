// Stand-in for Minecraft 1.20.1's FriendlyByteBuf: a netty ByteBuf (every ByteBuf call goes to the
// wrapped buffer) plus the game's encodings for strings, enums and UUIDs.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FriendlyByteBuf extends WrappedByteBuf {
    // The longest string, in chars, that readUtf accepts by default.
    private static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    // writeUtf: length in bytes as a VarInt, then the UTF-8 bytes
    public FriendlyByteBuf m_130070_(String text) {
        if (text.length() > MAX_STRING_LENGTH) {
            // The game throws netty's EncoderException here, and DecoderException when reading;
            // this stub throws IllegalArgumentException.
            throw new IllegalArgumentException("String of " + text.length() + " chars is over " + MAX_STRING_LENGTH);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > MAX_STRING_LENGTH * 3) {
            throw new IllegalArgumentException("String of " + bytes.length + " bytes is over " + MAX_STRING_LENGTH * 3);
        }
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    // readUtf
    public String m_130277_() {
        int length = readVarInt();
        if (length < 0 || length > MAX_STRING_LENGTH * 3 || length > readableBytes()) {
            throw new IllegalArgumentException("Bad string length " + length + " (" + readableBytes() + " bytes readable)");
        }
        String text = toString(readerIndex(), length, StandardCharsets.UTF_8);
        skipBytes(length);
        if (text.length() > MAX_STRING_LENGTH) {
            throw new IllegalArgumentException("String of " + text.length() + " chars is over " + MAX_STRING_LENGTH);
        }
        return text;
    }

    // writeEnum: the ordinal as a VarInt
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        writeVarInt(value.ordinal());
        return this;
    }

    // readEnum
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    // writeUUID: most then least significant bits
    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    // readUUID
    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    // Seven bits per byte, low bits first; the high bit marks that more bytes follow.
    private void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    private int readVarInt() {
        int value = 0;
        int shift = 0;
        byte current;
        do {
            current = readByte();
            value |= (current & 0x7F) << shift;
            shift += 7;
            if (shift > 35) {
                throw new RuntimeException("VarInt too big");
            }
        } while ((current & 0x80) != 0);
        return value;
    }
}
