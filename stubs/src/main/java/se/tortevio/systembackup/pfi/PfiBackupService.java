// Stand-in for the ESL server's PFI backup: writes the items and/or the links to a backup file in
// <home>/R3Server/pfi, one line each, and keeps the result files by id; the status tells what the
// last backup covered.
package se.tortevio.systembackup.pfi;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.Remote.RemoteItem;
import se.tortevio.basesupport.util.R3ServerFileUtil;
import se.tortevio.esl.item.ItemService;
import se.tortevio.pricerlabel.service.PricerLabelService;

@Service
public class PfiBackupService {

    public enum Status {
        NONE, ITEMS, LINKS, ITEMS_AND_LINKS
    }

    @Autowired
    private ItemService items;
    @Autowired
    private PricerLabelService labels;

    private Status status = Status.NONE;
    private final List<Map<String, Object>> results = new ArrayList<>();

    public synchronized void createPfiBackup(boolean withItems, boolean withLinks) {
        List<String> lines = new ArrayList<>();
        if (withItems) {
            for (RemoteItem item : items.getAllItems()) {
                lines.add("ITEM " + new TreeMap<>(item.getItemProperties()));
            }
        }
        if (withLinks) {
            labels.getLabels().forEach(label -> label.getLinks().forEach((order, itemId) -> lines.add("LINK " + label.getBarcode() + " " + order + " " + itemId)));
        }
        status = withItems && withLinks ? Status.ITEMS_AND_LINKS : withItems ? Status.ITEMS : withLinks ? Status.LINKS : Status.NONE;
        File file = new File(R3ServerFileUtil.R3Folder.PRICER_HOME.getFolder(), "R3Server/pfi/backup_" + (results.size() + 1) + ".txt");
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        results.add(Map.of("id", results.size() + 1, "resultFilePath", file.getPath()));
    }

    public synchronized Status getStatus() {
        return status;
    }

    public synchronized List<Map<String, Object>> getResults() {
        return new ArrayList<>(results);
    }
}
