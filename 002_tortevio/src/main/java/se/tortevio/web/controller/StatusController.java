/*
 * Serves the store status views: a simple page with the licensed update-speed label and a week of
 * daily back-office statistics, an advanced page with planned item updates per day and backup job
 * history, and JSON endpoints for server status, workload and the update times within one day.
 * advanced() reloads the planned-updates list into a controller field and sums it per date for the
 * page. updateDetails() then filters that same list by one date. Both the simple page and the
 * workload endpoint classify the licensed speed the same way: Long.MAX_VALUE is ultra, 50 or below
 * is slow, anything else is fast.
 */
package se.tortevio.web.controller;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.Remote.RemoteScheduledJobRecord;
import se.tortevio.basesupport.pojo.general.BackofficeStatus;
import se.tortevio.esl.backoffice.BackOfficeStatisticsService;
import se.tortevio.esl.item.ItemService;
import se.tortevio.esl.server.ServerStatusService;
import se.tortevio.infrastructure.InfrastructureService;
import se.tortevio.job.scheduler.JobScheduler;
import se.tortevio.web.service.LicenseService;
import se.tortevio.web.util.CachingRmiMessageSource;

@Controller
@RequestMapping("/status")
public class StatusController {

	/**
	 * Each row holds a formattable date/time at index 0 and a Number count at index 1; the field
	 * lives on the controller, so it keeps whatever list was loaded last.
	 */
	private List<Object[]> plannedItemUpdates;

	private final CachingRmiMessageSource messageSource;
	private final LicenseService licenseService;
	private final JobScheduler jobScheduler;
	private final InfrastructureService infrastructureService;
	private final BackOfficeStatisticsService backOfficeStatisticsService;
	private final ServerStatusService serverStatusService;
    private final ItemService itemService;

	@Autowired
	public StatusController(CachingRmiMessageSource messageSource, LicenseService licenseService,
			JobScheduler jobScheduler, InfrastructureService infrastructureService, BackOfficeStatisticsService backOfficeStatisticsService,
			ServerStatusService serverStatusService, ItemService itemService) {
		this.messageSource = messageSource;
		this.licenseService = licenseService;
		this.jobScheduler = jobScheduler;
		this.infrastructureService = infrastructureService;
		this.backOfficeStatisticsService = backOfficeStatisticsService;
		this.serverStatusService = serverStatusService;
        this.itemService = itemService;
	}

	@RequestMapping("/simple")
	@Secured("ROLE_PAGE_STATUS_SIMPLE")
	public String simple(Model model, Locale locale) throws RemoteException {
		setCurrentSpeedLimit(model, locale);
		setItemUpdatesModel(model);
		return "StatusSimple";
	}

	/**
	 * Starts from "fast" and overrides it, so a speed of 51 stays fast, 50, 0 or a negative value
	 * becomes slow, and only exactly Long.MAX_VALUE becomes ultra; the label is resolved for the
	 * request locale.
	 */
	private void setCurrentSpeedLimit(Model model, Locale locale) throws RemoteException {
		String property = "status.simple.speed.fast";
		long speed = licenseService.getLicensedUpdateSpeed();
		
		if (speed == Long.MAX_VALUE) {
			property = "status.simple.speed.ultra";
		} else if (speed <= 50) {
			property = "status.simple.speed.slow";
		}
		
		model.addAttribute("currentSpeedLimit", messageSource.getMessage(property, null, locale));
	}
	
    @RequestMapping("/advanced")
    @Secured("ROLE_TASK_STATUS_ADVANCED")
    public String advanced(Model model) throws RemoteException {
		// Reloaded on every advanced page load so the summed model and later updateDetails calls
		// reflect current data.
		plannedItemUpdates = itemService.getDelayedUpdatesGroupedByDate();
        setPlannedItemUpdatesModel(model);
        List<RemoteScheduledJobRecord> scheduledJobHistory = jobScheduler.getScheduledJobHistory();
        List<RemoteScheduledJobRecord> backupJobs = new ArrayList<>();
        // Keeps only records whose job type is exactly "BackupData"; calling equals on the literal
        // means a null job type is simply skipped.
        for (RemoteScheduledJobRecord job : scheduledJobHistory) {
            if ("BackupData".equals(job.getJobType())) {
                backupJobs.add(job);
            }
        }
        model.addAttribute("backupJobs", backupJobs);
        return "StatusAdvanced";
    }

	@RequestMapping("/system")
	@Secured("ROLE_TASK_STATUS_SYSTEM")
	public String system() {
		return "StatusSystem";
	}

	/**
	 * pageNo defaults to 0 when the request omits it.
	 */
	@RequestMapping("/statusMap")
	@ResponseBody
	@Secured("ROLE_USER")
	public BackofficeStatus getStatus(@RequestParam(required = false, defaultValue = "0") int pageNo) throws RemoteException {
		return serverStatusService.getBackOfficeStatus(pageNo);
	}

	@RequestMapping("/simple/workload")
	@ResponseBody
	@Secured("ROLE_USER")
	public String getWorkload() throws RemoteException {
		// READY is returned whenever no transmitter group is transmitting, regardless of license;
		// otherwise the thresholds match setCurrentSpeedLimit.
		if (infrastructureService.isAnyTrxGroupTransmitting()) {
			long speed = licenseService.getLicensedUpdateSpeed();

			if (speed == Long.MAX_VALUE) {
				return "ULTRA";
			} else if (speed <= 50) {
				return "SLOW";
			} else {
				return "FAST";
			}
		} else {
			return "READY";
		}
	}

	/**
	 * The date must be given as yyyy-MM-dd; each matching row becomes a pair of its HH:mm:ss time
	 * and its count, and a date with no rows gives an empty list.
	 */
	@RequestMapping("/advanced/updateDetails")
	@ResponseBody
	@Secured("ROLE_USER")
	public List<Object[]> updateDetails(@RequestParam String date) throws RemoteException {
		
		// Before any advanced page load, the delayed updates are read here.
		if (plannedItemUpdates == null) {
			plannedItemUpdates = itemService.getDelayedUpdatesGroupedByDate();
		}
		ArrayList<Object[]> updates = new ArrayList<>();
		for (Object[] update : plannedItemUpdates) {
			// Day boundaries follow the JVM default time zone, the same as the summing in
			// setPlannedItemUpdatesModel, so dates shown on the page match the keys accepted here.
			String shortDate = new SimpleDateFormat("yyyy-MM-dd").format(update[0]);
			if (shortDate.equals(date)) {
				Object[] entry = new Object[]{
						new SimpleDateFormat("HH:mm:ss").format(update[0]),
						update[1]};
				updates.add(entry);
			}
		}

		return updates;
	}
	
	private void setItemUpdatesModel(Model model) throws RemoteException {
		// Subtracting seven days keeps the current time of day, so the window starts exactly one
		// week before this moment.
		Calendar previousWeek = Calendar.getInstance();
		previousWeek.add(Calendar.DATE, -7);
		model.addAttribute("itemUpdatesList", backOfficeStatisticsService.getBackOfficeDailyStatisticsSince(previousWeek));
	}

	/**
	 * Two rows on the same day with counts 3 and 5 become one entry of 8; the TreeMap keeps keys
	 * in ascending order, and yyyy-MM-dd text sorts chronologically.
	 */
	private void setPlannedItemUpdatesModel(Model model) throws RemoteException {
        TreeMap<String, Long> map = new TreeMap<>();
		for (Object[] update : plannedItemUpdates) {
			String date = new SimpleDateFormat("yyyy-MM-dd").format(update[0]);
			// Casting through Number accepts any numeric type the service returns, such as Long or
			// BigInteger.
			long records = ((Number)update[1]).longValue();
			if (map.containsKey(date)) {
				map.put(date, map.get(date) + records);
			} else {
				map.put(date, records);
			}
		}

		model.addAttribute("plannedUpdatesList", map);
	}

}
