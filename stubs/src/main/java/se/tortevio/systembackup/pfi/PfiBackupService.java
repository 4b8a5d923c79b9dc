// Stand-in for the ESL server's PFI backup, a server job that writes the item data and/or the links
// to a price file. No file is written here: each request is recorded, and the status tells what the
// last backup covered.
package se.tortevio.systembackup.pfi;

import org.springframework.stereotype.Service;

@Service
public class PfiBackupService {

    public enum Status {
        NONE, ITEMS, LINKS, ITEMS_AND_LINKS
    }

    private Status status = Status.NONE;

    public synchronized void createPfiBackup(boolean items, boolean links) {
        status = items && links ? Status.ITEMS_AND_LINKS : items ? Status.ITEMS : links ? Status.LINKS : Status.NONE;
    }

    public synchronized Status getStatus() {
        return status;
    }
}
