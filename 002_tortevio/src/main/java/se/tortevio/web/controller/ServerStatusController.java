/*
 * Serves a status snapshot of the server under /serverstatus and generates reports by name on
 * request. getStatus gathers the version, basic counters, the last back-office import, poster
 * connection counts, item counts, report names and the latest run of each scheduled job, each from
 * its own injected service. It wraps them in private holder classes whose getters and
 * @ConstructorProperties give the response body its property names. Without the central-monitor
 * license feature it fetches only the version and basic status, and returns placeholder values in
 * place of everything else.
 */
package se.tortevio.web.controller;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.Remote.RemoteScheduledJobRecord;
import se.tortevio.basesupport.pojo.general.BasicServerStatus;
import se.tortevio.basesupport.pojo.general.SystemVersion;
import se.tortevio.basesupport.pojo.general.UpdateStatus;
import se.tortevio.basesupport.pojo.poster.PosterConfiguration;
import se.tortevio.esl.backoffice.BackOfficeService;
import se.tortevio.esl.item.ItemService;
import se.tortevio.esl.server.BasicServerStatusService;
import se.tortevio.job.scheduler.JobScheduler;
import se.tortevio.license.LicenseFeature;
import se.tortevio.poster.PosterConfigurationService;
import se.tortevio.report.ReportException;
import se.tortevio.report.ReportService;
import se.tortevio.util.VersionUtil;
import se.tortevio.web.service.LicenseService;

@Controller
@RequestMapping("/serverstatus")
public class ServerStatusController {

    private static final Logger log = LogManager.getLogger(ServerStatusController.class);
    private final LicenseService licenseService;
    private final BasicServerStatusService basicServerStatusService;
    private final ReportService reportService;
    private final PosterConfigurationService posterConfigService;
    private final ItemService itemService;
    private final BackOfficeService backOfficeService;
    private final VersionUtil versionUtil;
    private final JobScheduler jobScheduler;

    /**
     * All eight collaborators arrive through this constructor and are held in final fields, so
     * each request reuses the same service instances.
     */
    @Autowired
    public ServerStatusController(LicenseService licenseService, BasicServerStatusService basicServerStatusService, ReportService reportService,
            PosterConfigurationService posterConfigService, ItemService itemService, BackOfficeService backOfficeService,
            VersionUtil versionUtil, JobScheduler jobScheduler) {
        this.licenseService = licenseService;
        this.basicServerStatusService = basicServerStatusService;
        this.reportService = reportService;
        this.posterConfigService = posterConfigService;
        this.itemService = itemService;
        this.backOfficeService = backOfficeService;
        this.versionUtil = versionUtil;
        this.jobScheduler = jobScheduler;
    }

    @RequestMapping("")
    @ResponseBody
    public ServerStatus getStatus() {
        // Both lookups run before the license check, so they happen on both paths, but only the
        // version reaches the unlicensed response.
        BasicServerStatus basicServerStatus = basicServerStatusService.getBasicServerStatus();
        SystemVersion systemVersion = versionUtil.getSystemVersion();

        if (licenseService.hasFeature(LicenseFeature.FEATURE_CENTRAL_MONITOR)) {
            List<String> reportNames = reportService.getReportNames();
            return new ServerStatus(systemVersion, basicServerStatus, getPfiStatus(), getPosterStatus(), getItemStatus(), reportNames, getScheduledJobStatus());
        }
        // Appends the missing-license text to the build number so a client reading only the
        // version still sees it; this changes the SystemVersion object that versionUtil returned.
        systemVersion.setBuildNumber(systemVersion.getBuildNumber() + " CENTRAL MONITOR LICENSE MISSING");
        // Placeholders use -1 for counts that were not read, and the same empty PfiStatus that
        // getPfiStatus returns when no import exists. Poster failures are 0 and the report and job
        // lists are empty.
        return new ServerStatus(systemVersion, new BasicServerStatus(-1, -1, -1, -1, -1, -1, -1, -1, -1), new PfiStatus("", null, null, 0, 0, 0),
                new PosterStatus(-1, 0), new ItemStatus(-1, -1), new ArrayList<String>(), new ArrayList<ScheduledJobStatus>());
    }

    /**
     * The report name comes from the last path segment, e.g. /serverstatus/generateReport/daily
     * passes "daily".
     */
    @RequestMapping("/generateReport/{reportName}")
    @ResponseBody
    public ReportResult generateReport(@PathVariable("reportName") String reportName) {
        // Stays null when generation throws ReportException, so the response then carries a null
        // resultName instead of an error; other exception types are not caught here.
        String resultName = null;
        try {
            resultName = reportService.generateReportUsingDefaultLocale(reportName);
        } catch (ReportException e) {
            log.warn("L45063 : Error genereting report, reason: " + e.getMessage(), e);
        }

        return new ReportResult(resultName);
    }

    private PfiStatus getPfiStatus() {
        UpdateStatus updateStatus = backOfficeService.getLastUpdateStatus();
        // A null status means there is no import to describe, so the dates are null and every
        // count is 0.
        if (updateStatus == null) {
            return new ServerStatusController.PfiStatus("", null, null, 0, 0, 0);
        }

        Date lastImportStart = updateStatus.getStartProcessingDate();
        Date lastImportEnd = updateStatus.getEndProcessingDate();
        return new ServerStatusController.PfiStatus(updateStatus.getMessageFilename(), lastImportStart, lastImportEnd, updateStatus.getNoOfESLsAffected(),
                updateStatus.getNoOfItemUpdates(), updateStatus.getNoOfOKESLs());
    }

    /**
     * Counts poster configurations by status. Any status other than CONNECTED or FAILED is
     * ignored, so three posters that are CONNECTED, FAILED and some other status give connected 1
     * and failed 1.
     */
    private PosterStatus getPosterStatus() {
        int connected = 0;
        int failed = 0;
        List<PosterConfiguration> posters = posterConfigService.getAllPosterConfigurations();
        for (PosterConfiguration p : posters) {
            switch (p.getStatus()) {
                case CONNECTED:
                    connected++;
                    break;
                case FAILED:
                    failed++;
                    break;

                default:
                    break;
            }
        }
        return new PosterStatus(connected, failed);
    }

    private ItemStatus getItemStatus() {
        // Two separate service calls, so the total and the linked count are read at slightly
        // different moments.
        int itemsCount = this.itemService.getItemsCount();
        int numberOfLinkedItems = this.itemService.getNumberOfLinkedItems();
        return new ItemStatus(itemsCount, numberOfLinkedItems);
    }

    private List<ScheduledJobStatus> getScheduledJobStatus() {
        List<RemoteScheduledJobRecord> jobHistory = jobScheduler.getScheduledJobHistory();
        // Sorts the history in place, newest start first, so the list must be mutable and every
        // record needs a start date. The following toMap groups runs by job name and, on a
        // duplicate name, keeps the run with the later start. For runs of one job starting at 2000
        // ms and 1000 ms, the merge keeps 2000; when the start times are equal it keeps the second
        // run.
        jobHistory.sort((o1, o2) -> Long.compare(o2.getStartDate().getTime(), o1.getStartDate().getTime()));

        // keep only the latest run of each job
        Map<String, ScheduledJobStatus> scheduledJobStatus = jobHistory.stream().map(j -> new ScheduledJobStatus(j.getJobName(), j.getStatus(), j.getJobType(),
                j.getStartDate(), j.getEndDate())).collect(Collectors.toMap(j -> j.getName(), j -> j,
                        (j1, j2) -> (j1.getStartTime().getTime() - j2.getStartTime().getTime()) > 0 ? j1 : j2));

        // The map has no defined order, so the surviving runs are copied out and then sorted by
        // job name with String.compareTo, which is case-sensitive.
        List<ScheduledJobStatus> ret = new ArrayList<>(scheduledJobStatus.values());
        ret.sort((o1, o2) -> o1.getName().compareTo(o2.getName()));
        return ret;
    }

    /**
     * Response holder for getStatus. Its getters are not called from this file; they give the
     * serialised body its property names.
     */
    @SuppressWarnings("unused")
    private class ServerStatus {

        private SystemVersion systemVersion;
        private BasicServerStatus basicServerStatus;
        private PfiStatus pfiStatus;
        private PosterStatus posterStatus;
        private ItemStatus itemStatus;
        private List<String> reportNames;
        private List<ScheduledJobStatus> scheduledJobStatus;

        @ConstructorProperties({ "systemVersion", "basicServerStatus", "pfiStatus", "posterStatus", "itemStatus", "reportNames", "scheduledJobStatus" })
        public ServerStatus(SystemVersion systemVersion, BasicServerStatus basicServerStatus, PfiStatus pfiStatus, PosterStatus posterStatus,
                ItemStatus itemStatus, List<String> reportNames, List<ScheduledJobStatus> scheduledJobStatus) {
            this.systemVersion = systemVersion;
            this.basicServerStatus = basicServerStatus;
            this.pfiStatus = pfiStatus;
            this.posterStatus = posterStatus;
            this.itemStatus = itemStatus;
            this.reportNames = reportNames;
            this.scheduledJobStatus = scheduledJobStatus;
        }

        public SystemVersion getSystemVersion() {
            return systemVersion;
        }

        public BasicServerStatus getBasicServerStatus() {
            return basicServerStatus;
        }

        public PfiStatus getPfiStatus() {
            return pfiStatus;
        }

        public PosterStatus getPosterStatus() {
            return posterStatus;
        }

        public ItemStatus getItemStatus() {
            return itemStatus;
        }

        public List<String> getReportNames() {
            return reportNames;
        }

        public List<ScheduledJobStatus> getScheduledJobStatus() {
            return scheduledJobStatus;
        }
    }

    /**
     * Summary of the last back-office import; the dates are null and the counts are 0 when there
     * was no import or no license.
     */
    @SuppressWarnings("unused")
    private class PfiStatus {
        private String messageFilename;
        private Date lastImportStart;
        private Date lastImportEnd;
        private long eslsAffected;
        private long itemUpdates;
        private long eslsOk;

        @ConstructorProperties({ "messageFilename", "lastImportStart", "lastImportEnd", "eslsAffected", "itemUpdates", "eslsOk" })
        public PfiStatus(String messageFilename, Date lastImportStart, Date lastImportEnd, long eslsAffected, long itemUpdates, long eslsOk) {
            this.messageFilename = messageFilename;
            this.lastImportStart = lastImportStart;
            this.lastImportEnd = lastImportEnd;
            this.eslsAffected = eslsAffected;
            this.itemUpdates = itemUpdates;
            this.eslsOk = eslsOk;
        }

        public String getMessageFilename() {
            return messageFilename;
        }

        public Date getLastImportStart() {
            return lastImportStart;
        }

        public Date getLastImportEnd() {
            return lastImportEnd;
        }

        public long getEslsAffected() {
            return eslsAffected;
        }

        public long getItemUpdates() {
            return itemUpdates;
        }

        public long getEslsOk() {
            return eslsOk;
        }

    }

    /**
     * Poster connection counts; the getter name makes the serialised property "conected".
     * Unlicensed responses carry -1 in it.
     */
    @SuppressWarnings("unused")
    private class PosterStatus {
        private int conected;
        private int failed;

        @ConstructorProperties({ "conected", "failed" })
        public PosterStatus(int conected, int failed) {
            this.conected = conected;
            this.failed = failed;
        }

        public int getConected() {
            return conected;
        }

        public int getFailed() {
            return failed;
        }
    }

    /**
     * Item totals as read from ItemService, or -1 in both fields when the license is missing.
     */
    @SuppressWarnings("unused")
    private class ItemStatus {
        private int numberOfItems;
        private int linkedItems;

        @ConstructorProperties({ "numberOfItems", "linkedItems" })
        public ItemStatus(int numberOfItems, int linkedItems) {
            this.numberOfItems = numberOfItems;
            this.linkedItems = linkedItems;

        }

        public int getNumberOfItems() {
            return numberOfItems;
        }

        public int getLinkedItems() {
            return linkedItems;
        }
    }

    /**
     * Carries the name returned by report generation, which is null when generation failed.
     */
    @SuppressWarnings("unused")
    private class ReportResult {
        private String resultName;

        @ConstructorProperties("resultName")
        public ReportResult(String resultName) {
            this.resultName = resultName;
        }

        public String getResultName() {
            return resultName;
        }
    }

    /**
     * Latest run of one scheduled job. getName and getStartTime are also used by
     * getScheduledJobStatus to group and merge runs.
     */
    private class ScheduledJobStatus {
        private String name;
        private String status;
        private String type;
        private Date startTime;
        private Date endTime;

        @ConstructorProperties({ "name", "status", "type", "startTime", "endTime" })
        public ScheduledJobStatus(String name, String status, String type, Date startTime, Date endTime) {
            this.name = name;
            this.status = status;
            this.type = type;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getType() {
            return type;
        }

        public Date getStartTime() {
            return startTime;
        }

        public Date getEndTime() {
            return endTime;
        }
    }

}
