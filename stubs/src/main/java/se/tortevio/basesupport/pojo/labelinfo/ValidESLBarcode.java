// Stand-in for the ESL server's checked ESL barcode: one capital letter and 16 digits, the ESL
// type number at characters 13 to 16.
package se.tortevio.basesupport.pojo.labelinfo;

import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;

public class ValidESLBarcode extends ESLBarcode {

    public ValidESLBarcode(String barcode) throws InvalidBarcodeException {
        super(barcode);
        if (!isValidPLBarcode(barcode)) {
            throw new InvalidBarcodeException("Invalid ESL barcode: " + barcode);
        }
    }

    public ValidESLBarcode(ESLBarcode barcode) throws InvalidBarcodeException {
        this(barcode.getBarcode());
    }

    public static boolean isValidPLBarcode(String barcode) {
        return barcode != null && barcode.matches("[A-Z]\\d{16}");
    }

    public int getPLTypeId() {
        return Integer.parseInt(getBarcode().substring(12, 16));
    }
}
