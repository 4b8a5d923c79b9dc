// Stand-in for the ESL server's print batch: named print requests for a printer of a host, with
// the state and date the sticker service gives it. The text argument the web application always
// leaves empty is kept as given.
package se.tortevio.serverapi.print;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.enums.PrintState;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PrintBatch {

    private Integer batchId;
    private String batchName;
    private String hostName;
    private String printerName;
    private int startPosition;
    private String extra;
    private List<PrintRequest> requests = new ArrayList<>();
    private PrintState printingStatus;
    private Date date;

    public PrintBatch(int batchId, String batchName, String hostName, String printerName, int startPosition, String extra, List<PrintRequest> requests) {
        this(batchId, batchName, hostName, printerName, startPosition, extra, requests, null, null);
    }

    public PrintBatch(String batchName, String hostName, String printerName, int startPosition, List<PrintRequest> requests) {
        this(null, batchName, hostName, printerName, startPosition, "", requests, null, null);
    }

    /** The model of all requests, or id 0 when they are of several models. */
    public ConfigId getModelId() {
        return requests.stream().map(PrintRequest::getModelId).distinct().count() == 1 ? requests.get(0).getModelId() : new ConfigId(0);
    }

    public int getNoOfOverlays() {
        return requests.stream().mapToInt(PrintRequest::getNumOfCopies).sum();
    }
}
