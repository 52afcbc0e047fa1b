/*
 * Stand-in for the TurboJPEG JNI wrapper, whose native library can't be had here: the same call,
 * encoded in Java with javax.imageio.
 */
package com.telverel.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class TurboJpegJni {
    /** TurboJPEG's pixel formats that this app passes. */
    public static final int TJPF_GRAY = 6;
    public static final int TJPF_RGBA = 7;

    /**
     * Encodes width x height pixels of src in pixelFormat at quality (1-100) into dst. Returns the
     * JPEG's size in dst, or -1 for another pixel format, or a JPEG larger than dstSize.
     */
    public static int EncodeJpeg(int width, int height, int pixelFormat, byte[] src, int quality, byte[] dst, int dstSize) {
        BufferedImage image;
        if (pixelFormat == TJPF_GRAY) {
            image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
            image.getRaster().setDataElements(0, 0, width, height, Arrays.copyOf(src, width * height));
        } else if (pixelFormat == TJPF_RGBA) {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int[] rgb = new int[width * height];
            for (int i = 0; i < rgb.length; i++)
                rgb[i] = (src[i * 4] & 0xff) << 16 | (src[i * 4 + 1] & 0xff) << 8 | (src[i * 4 + 2] & 0xff);
            image.setRGB(0, 0, width, height, rgb, 0, width);
        } else {
            return -1;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        try {
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality / 100f);
            MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(jpeg);
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
            out.close();
        } catch (IOException e) {
            return -1;
        } finally {
            writer.dispose();
        }
        if (jpeg.size() > dstSize)
            return -1;
        System.arraycopy(jpeg.toByteArray(), 0, dst, 0, jpeg.size());
        return jpeg.size();
    }
}
