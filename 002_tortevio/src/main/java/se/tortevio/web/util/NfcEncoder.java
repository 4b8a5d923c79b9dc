/*
 * Turns a barcode of at least 17 characters, starting with a letter, into a ten-symbol code. It
 * does this by splitting the barcode into two numbers and writing each one as five symbols from a
 * 64-character alphabet, with the second part placed first.
 */
package se.tortevio.web.util;

public class NfcEncoder {

    private final String mapping = "MOS8H57iPcvXWalBDxeKAws61mNy0f2RnZJ-tL3b9QpdETFqIu_zgrCUoY4hVjkG";

    public String encode(String barcode) {
        barcode = barcode.toUpperCase();
        char firstChar = barcode.charAt(0);
        String middleDigits = barcode.substring(1, 8);
        String lastDigits = barcode.substring(8, 17);
        // The leading letter becomes its offset from 'A'. For example, "C1234567…" gives 2
        // followed by 1234567, which is the number 21234567.
        int convertedA = firstChar - 65;
        String firstPart = encodePart(Integer.parseInt(String.valueOf(convertedA)+middleDigits));
        String secondPart = encodePart(Integer.parseInt(lastDigits));
        return secondPart+firstPart;
    }

    // Encodes the id as five base-64 symbols, least significant first.
    private String encodePart(int id) {
        String result = "";
        // Five symbols cover values below 64^5, which is 1073741824; any higher digits are
        // dropped.
        for (int i=0; i<5; i++){
            int mod = id%64;
            result += this.mapping.charAt(mod);
            id = (id-mod)/64;
        }
        return result;
    }
}
