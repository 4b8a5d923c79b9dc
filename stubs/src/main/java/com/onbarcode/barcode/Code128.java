// Stand-in for the commercial library's Code 128 barcode, drawn through ZXing; the text line
// under the bars is not drawn.
package com.onbarcode.barcode;

import com.google.zxing.BarcodeFormat;

import lombok.Setter;

@Setter
public class Code128 extends AbstractBarcode {

    private boolean showText;

    public Code128() {
        super(BarcodeFormat.CODE_128);
    }
}
