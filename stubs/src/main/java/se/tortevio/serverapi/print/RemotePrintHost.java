// Stand-in for the ESL server's print settings of a host as the print configuration page edits
// them: the host, the link department its links go to, its printer, sticker size and ESL model.
package se.tortevio.serverapi.print;

import lombok.Data;
import se.tortevio.commons.web.PrintHostConfiguration;
import se.tortevio.commons.web.PrintModelConfiguration;
import se.tortevio.commons.web.StickerSize;

@Data
public class RemotePrintHost implements PrintHostConfiguration, PrintModelConfiguration {

    private String hostName;
    private String linkDepartment;
    private String printer;
    private StickerSize stickerSize;
    private int modelId;

    @Override
    public RemotePrintHost getRemoteObject() {
        return this;
    }
}
