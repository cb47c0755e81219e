package com.selnedor.game.util;

import java.nio.ByteBuffer;

/**
 * Pixels of an image for native code. format 1 is A8R8G8B8, 4 bytes per pixel.
 */
public final class ImageBuffer {

    public final int width;
    public final int height;
    public final int format;
    public final byte[] data;

    public ImageBuffer(int width, int height, int format, byte[] data) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.data = data;
    }

    /**
     * Takes the whole buffer from its start, whatever its position after being filled.
     */
    public ImageBuffer(int width, int height, int format, ByteBuffer buffer) {
        this(width, height, format, new byte[buffer.capacity()]);
        ByteBuffer pixels = buffer.duplicate();
        pixels.clear();
        pixels.get(data);
    }

    /**
     * A 0x0 image without pixels.
     */
    static public ImageBuffer empty() {
        return new ImageBuffer(0, 0, 0, new byte[0]);
    }
}
