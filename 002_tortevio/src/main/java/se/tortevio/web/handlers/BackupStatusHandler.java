/*
 * Spring component that starts a PFI backup from a button value and reports the current backup
 * status as localized text. createPFIType maps one of three button values onto the two boolean
 * flags passed to the backup service. getBackupStatus builds a message key from the service's
 * current status and looks it up in the locale's message map.
 */
package se.tortevio.web.handlers;

import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import se.tortevio.systembackup.pfi.PfiBackupService;
import se.tortevio.web.service.MessageResourceService;

@Component
public class BackupStatusHandler {

    private static final Logger log = LogManager.getLogger(BackupStatusHandler.class);

    private final PfiBackupService pfiBackupService;
    private final MessageResourceService messageService;

    @Autowired
    public BackupStatusHandler(PfiBackupService pfiBackupService, MessageResourceService messageService) {
        this.pfiBackupService = pfiBackupService;
        this.messageService = messageService;
    }

    /**
     * Matching ignores case, so "createpfi_items" also calls createPfiBackup(true, false); a value
     * matching none of the three starts no backup, and a null value throws NullPointerException.
     */
    public void createPFIType(String buttonValue) {
        if (buttonValue.equalsIgnoreCase("createPFI_BOTH")) {
            pfiBackupService.createPfiBackup(true, true);
        }
        if (buttonValue.equalsIgnoreCase("createPFI_ITEMS")) {
            pfiBackupService.createPfiBackup(true, false);
        }
        if (buttonValue.equalsIgnoreCase("createPFI_LINKS")) {
            pfiBackupService.createPfiBackup(false, true);
        }
    }
    
    public String getBackupStatus(Locale locale) {
    	Map<String, String> allMessages = messageService.getAllMessages(locale);
    	// For example, a status of X gives the key reloadSystem.backupstatus.X; when the locale's
    	// messages have no such key, the map returns null.
    	return allMessages.get("reloadSystem.backupstatus." + pfiBackupService.getStatus());
    }
}
