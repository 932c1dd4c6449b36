/*
 * Part of the replacement shop server, which stands in for the shop's server (its image host): it draws the
 * product, banner and avatar pictures as plain solid-colour PNGs, the colour taken from the image path.
 */
package ru.cylalio.stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class Placeholders {

    private static final int SIZE = 240;

    private final Map<Integer, byte[]> cache = new HashMap<>();

    /** A solid PNG in the colour given as "rrggbb", or null when the text is no such colour. */
    synchronized byte[] png(String rrggbb) {
        int rgb;
        try {
            if (rrggbb.length() != 6) return null;
            rgb = Integer.parseInt(rrggbb, 16);
        } catch (NumberFormatException e) {
            return null;
        }
        byte[] bytes = cache.get(rgb);
        if (bytes == null) {
            BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new Color(rgb));
            g.fillRect(0, 0, SIZE, SIZE);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            bytes = out.toByteArray();
            cache.put(rgb, bytes);
        }
        return bytes;
    }
}
