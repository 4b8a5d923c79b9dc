// Stand-in for the ESL server's ESL barcode as typed or scanned, not yet checked.
package se.tortevio.basesupport.pojo.labelinfo;

import lombok.Data;

@Data
public class ESLBarcode {

    private final String barcode;

    @Override
    public String toString() {
        return barcode;
    }
}
