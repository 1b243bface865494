// Stand-in for Minecraft's image: pixels in memory (ABGR ints, as the game keeps them), read from and written to PNG.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Reads a PNG; the stream is closed. */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage image;
        try (in) {
            image = ImageIO.read(in);
        }
        if (image == null) throw new IOException("Not an image");
        NativeImage result = new NativeImage(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < result.height; y++) {
            for (int x = 0; x < result.width; x++) result.m_84988_(x, y, swap(image.getRGB(x, y)));
        }
        return result;
    }

    public int m_84982_() { return width; }
    public int m_85084_() { return height; }
    public int m_84985_(int x, int y) { return pixels[y * width + x]; }
    public void m_84988_(int x, int y, int abgr) { pixels[y * width + x] = abgr; }

    public void m_85066_(Path file) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, swap(m_84985_(x, y)));
        }
        if (!ImageIO.write(image, "png", file.toFile())) throw new IOException("No PNG writer");
    }

    /** ARGB and ABGR differ by the red and blue bytes, so one swap converts either way. */
    private static int swap(int color) {
        return (color & 0xFF00FF00) | ((color >> 16) & 0xFF) | ((color & 0xFF) << 16);
    }

    /**
     * Does nothing here, whereas Minecraft's NativeImage frees its native pixel memory on close.
     */
    @Override
    public void close() {
    }
}
