// Stand-in for the commercial library's QR code, drawn through ZXing.
package com.onbarcode.barcode;

import com.google.zxing.BarcodeFormat;

public class QRCode extends AbstractBarcode {

    public QRCode() {
        super(BarcodeFormat.QR_CODE);
    }
}
