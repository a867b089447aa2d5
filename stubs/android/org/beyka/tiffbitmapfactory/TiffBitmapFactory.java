// Stand-in for TiffBitmapFactory of org.beyka (Android TIFF decoder, not served on Maven Central),
// with only the members the app calls. It decodes with the pure-Java mil.nga:tiff reader
// (uncompressed, LZW, Deflate and PackBits TIFFs in grey, palette, RGB or RGBA); any other file
// answers as a failed decode (null).
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.util.List;

import mil.nga.tiff.FileDirectory;
import mil.nga.tiff.Rasters;
import mil.nga.tiff.TIFFImage;
import mil.nga.tiff.TiffReader;

public class TiffBitmapFactory {

    public static class Options {
        /** Only fill the out fields; decodeFile then returns null. */
        public boolean inJustDecodeBounds;
        /** The directory (page) to decode. */
        public int inDirectoryNumber;
        /** Keep every n-th pixel in both directions. */
        public int inSampleSize = 1;
        /** Bytes the decoder may use; a larger bitmap is not decoded. */
        public long inAvailableMemory = 8000 * 8000;
        public int outWidth;
        public int outHeight;
        public int outDirectoryCount;
    }

    public static Bitmap decodeFile(File file, Options options) {
        try {
            TIFFImage image = TiffReader.readTiff(file);
            List<FileDirectory> directories = image.getFileDirectories();
            options.outDirectoryCount = directories.size();
            FileDirectory directory = directories.get(options.inDirectoryNumber);
            options.outWidth = directory.getImageWidth().intValue();
            options.outHeight = directory.getImageHeight().intValue();
            if (options.inJustDecodeBounds) return null;

            int sample = Math.max(1, options.inSampleSize);
            int width = (options.outWidth + sample - 1) / sample;
            int height = (options.outHeight + sample - 1) / sample;
            if ((long) width * height * 4 > options.inAvailableMemory) return null;

            Rasters rasters = directory.readRasters();
            int max = (1 << directory.getMaxBitsPerSample()) - 1;
            Integer photometric = directory.getPhotometricInterpretation();
            List<Integer> colorMap = directory.getColorMap();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    Number[] px = rasters.getPixel(x * sample, y * sample);
                    pixels[y * width + x] = toColor(px, max, photometric == null ? 1 : photometric, colorMap);
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    private static int toColor(Number[] px, int max, int photometric, List<Integer> colorMap) {
        if (photometric == 3 && colorMap != null) {
            // palette: red, green and blue tables of 16-bit values one after the other
            int index = px[0].intValue();
            int size = colorMap.size() / 3;
            return Color.rgb(colorMap.get(index) >> 8, colorMap.get(size + index) >> 8,
                    colorMap.get(2 * size + index) >> 8);
        }
        if (px.length >= 3) {
            int alpha = px.length >= 4 ? scale(px[3], max) : 255;
            return Color.argb(alpha, scale(px[0], max), scale(px[1], max), scale(px[2], max));
        }
        int grey = scale(px[0], max);
        if (photometric == 0) grey = 255 - grey; // white is zero
        return Color.rgb(grey, grey, grey);
    }

    private static int scale(Number value, int max) {
        return max <= 0 ? 0 : (int) (value.doubleValue() * 255 / max);
    }
}
