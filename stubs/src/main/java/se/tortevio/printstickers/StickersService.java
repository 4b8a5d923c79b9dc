// Stand-in for the ESL server's sticker printing: print batches kept in memory, their print
// requests numbered as they are saved; a print is not sent to any printer but written to the log
// with its host and printer, and its batch is marked printed.
package se.tortevio.printstickers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

import se.tortevio.Remote.RemoteItem;
import se.tortevio.esl.item.ItemService;
import se.tortevio.serverapi.enums.PrintState;
import se.tortevio.serverapi.print.PrintBatch;
import se.tortevio.serverapi.print.PrintRequest;
import se.tortevio.serverapi.print.PrintResponse;

@Service
public class StickersService {

    private static final Logger log = LogManager.getLogger(StickersService.class);

    private final Map<Integer, PrintBatch> batches = new TreeMap<>();
    private final ItemService items;
    private int nextId = 1;
    private int nextRequestId = 1;

    public StickersService(ItemService items) {
        this.items = items;
    }

    public synchronized void savePrintBatch(PrintBatch batch) throws PrintStickersException {
        PrintBatch stored = batch.getBatchId() == null ? null : batches.get(batch.getBatchId());
        if (stored == null && (batch.getRequests() == null || batch.getRequests().isEmpty())) {
            throw new PrintStickersException("A print batch needs at least one print request");
        }
        if (batch.getRequests() != null) {
            batch.getRequests().stream().filter(r -> r.getRequestId() == 0).forEach(r -> r.setRequestId(nextRequestId++));
        }
        if (stored == null) {
            batch.setBatchId(nextId++);
            batch.setPrintingStatus(PrintState.SAVED);
            batch.setDate(new Date());
            batches.put(batch.getBatchId(), batch);
        } else if (batch.getRequests() != null) {
            stored.setRequests(new ArrayList<>(batch.getRequests()));
        }
        if (stored != null && batch.getBatchName() != null && !batch.getBatchName().isEmpty()) {
            stored.setBatchName(batch.getBatchName());
        }
    }

    /**
     * Prints a new batch, kept for reprint when saved, or a stored one again by its id, saving
     * its changes first when asked to.
     */
    public synchronized void printStickers(PrintBatch batch, boolean save) throws PrintStickersException {
        PrintBatch stored = batch.getBatchId() == null ? null : batches.get(batch.getBatchId());
        if (stored == null || save) {
            savePrintBatch(batch);
            stored = batches.get(batch.getBatchId());
        }
        stored.setPrintingStatus(PrintState.PRINTED);
        log.info("Print batch {} '{}' printed on host '{}', printer '{}'", stored.getBatchId(), stored.getBatchName(), batch.getHostName(), batch.getPrinterName());
        if (!save && batch == stored) {
            batches.remove(stored.getBatchId());
        }
    }

    public synchronized Collection<PrintBatch> getAllPrintBatchDetails() {
        return new ArrayList<>(batches.values());
    }

    public synchronized List<PrintResponse> getPrintBatchInfo(int batchId) {
        PrintBatch batch = batches.get(batchId);
        if (batch == null) {
            return new ArrayList<>();
        }
        return batch.getRequests().stream().map(r -> {
            RemoteItem item = items.getItemRemote(r.getItemId().getItemId());
            return new PrintResponse(r, item == null ? "" : item.getItemName());
        }).collect(Collectors.toList());
    }

    public synchronized void deletePrintRequests(List<PrintRequest> requests) {
        Set<Integer> ids = requests.stream().map(PrintRequest::getRequestId).collect(Collectors.toSet());
        batches.values().forEach(b -> b.getRequests().removeIf(r -> ids.contains(r.getRequestId())));
    }

    public synchronized void deletePrintBatches(List<Integer> batchIds) {
        batchIds.forEach(batches::remove);
    }
}
