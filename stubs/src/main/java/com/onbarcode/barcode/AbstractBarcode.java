// Stand-in for the commercial barcode drawing library the web application names: it draws the
// same barcodes through ZXing.
package com.onbarcode.barcode;

import java.awt.Color;
import java.awt.image.BufferedImage;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import lombok.Setter;

@Setter
public abstract class AbstractBarcode {

    private final BarcodeFormat format;
    private String data;
    private int barcodeWidth;
    private int barcodeHeight;
    private boolean autoResize;
    private Color backColor = Color.WHITE;
    private Color foreColor = Color.BLACK;

    protected AbstractBarcode(BarcodeFormat format) {
        this.format = format;
    }

    /** Draws the data at the given size (autoResize) or at the code's own smallest size. */
    public BufferedImage drawBarcode() throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(data, format, autoResize ? barcodeWidth : 0, autoResize ? barcodeHeight : 0);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, (matrix.get(x, y) ? foreColor : backColor).getRGB());
            }
        }
        return image;
    }
}
