// Stand-in for Minecraft 1.20.1's NativeImage: a decoded image in memory with per-pixel access.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    // Pixels row by row, packed as ABGR (alpha in the top byte) like the real class; null once closed.
    private int[] pixels;

    private NativeImage(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    // read: decodes a PNG (or any format javax.imageio knows) and closes the stream.
    public static NativeImage m_85058_(InputStream stream) throws IOException {
        BufferedImage image;
        try (stream) {
            image = ImageIO.read(stream);
        }
        if (image == null) {
            throw new IOException("Could not decode image");
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = image.getRGB(x, y);
                int red = (argb >>> 16) & 0xFF;
                int blue = argb & 0xFF;
                pixels[y * width + x] = (argb & 0xFF00FF00) | (blue << 16) | red;
            }
        }
        return new NativeImage(width, height, pixels);
    }

    // getWidth
    public int m_84982_() {
        return this.width;
    }

    // getHeight
    public int m_85084_() {
        return this.height;
    }

    // getPixelRGBA: despite the name the value is packed ABGR, as in the real class.
    public int m_84985_(int x, int y) {
        if (this.pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        if (x < 0 || y < 0 || x >= this.width || y >= this.height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + this.width + ", " + this.height + ")");
        }
        return this.pixels[y * this.width + x];
    }

    @Override
    public void close() {
        this.pixels = null;
    }
}
