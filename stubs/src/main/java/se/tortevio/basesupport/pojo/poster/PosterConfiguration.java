// Stand-in for the ESL server's poster screen record: its barcode, alias, state, address, version and
// last contact, and whether it must load its page again.
package se.tortevio.basesupport.pojo.poster;

import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;

@Data
@NoArgsConstructor
public class PosterConfiguration {

    private ValidESLBarcode hwid;
    private String alias;
    private PosterStatus status = PosterStatus.DISCOVERED;
    private String ipAddress;
    private Date lastContact;
    private String posterVersion;
    private boolean posterReloadNeeded;

    public PosterConfiguration(String hwid) throws InvalidBarcodeException {
        this.hwid = new ValidESLBarcode(hwid);
    }
}
