/*
 * Exposes backup information as JSON under api/backup: a list of history entries from PrcService,
 * and the current backup status from BackupStatusHandler wrapped in PFIBackupStatus. Creating a
 * PFI type is the one call that changes anything. It goes through the same handler and then
 * answers with a fresh status, so the client sees the new state without a second request.
 */
package se.tortevio.web.controller.api;

import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.basesupport.pojo.prc.PrcHistory;
import se.tortevio.prc_new.PrcService;
import se.tortevio.web.handlers.BackupStatusHandler;
import se.tortevio.web.util.PFIBackupStatus;

@Controller
@RequestMapping("api/backup")
public class BackupController {
    private static final Logger log = LogManager.getLogger(BackupController.class);

    private final PrcService prcService;

    private final BackupStatusHandler backupStatusHandler;

    @Autowired
    public BackupController(PrcService prcService, BackupStatusHandler backupStatusHandler) {
        this.prcService = prcService;
        this.backupStatusHandler = backupStatusHandler;
    }

    @GetMapping(value = "/prc-history")
    @ResponseBody
    @Secured("ROLE_PAGE_VERSIONS")
    public List<PrcHistory> getPrcHistory() {
        return prcService.getHistory();
    }

    @GetMapping(value = "/backup-status")
    @ResponseBody
    @Secured("ROLE_PAGE_ADVANCED")
    public PFIBackupStatus backupStatus(Locale locale) {
        return new PFIBackupStatus(backupStatusHandler.getBackupStatus(locale));
    }

    /**
     * The .+ pattern lets the path value keep its dots, so a type such as a.b reaches the handler
     * whole instead of being cut at the last dot.
     */
    @GetMapping(value = "/create-pfi-type/{type:.+}")
    @ResponseBody
    @Secured("ROLE_PAGE_ADVANCED")
    public PFIBackupStatus createPFIType(@PathVariable String type, Locale locale) {
        backupStatusHandler.createPFIType(type);
        // Status is read only after the create call returns, so the response reflects the state
        // that the create produced.
        return new PFIBackupStatus(backupStatusHandler.getBackupStatus(locale));
    }
}
