/*
 * Spring MVC controller for the /job pages, limited to the ROLE_PAGE_JOB_CONFIG role, that lists,
 * creates, edits, copies, removes and runs scheduled jobs through the injected JobScheduler. Form
 * data moves as the nested JobInstance bean, which holds dates and times as strings and keeps one
 * sub-object per frequency kind. convertToRemoteScheduledJob turns that bean into a
 * RemoteScheduledJob for saving, and convertToJobInstance does the reverse for editing and
 * copying. The @ModelAttribute methods run before each handler and fill the model with job types
 * and dropdown choices.
 */
package se.tortevio.web.controller;

import java.beans.ConstructorProperties;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import lombok.Data;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.SchedulerException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

import se.tortevio.Remote.RemoteSchedulableJob;
import se.tortevio.Remote.RemoteScheduledJob;
import se.tortevio.Remote.RemoteScheduledJobRecord;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.job.scheduler.JobScheduler;
import se.tortevio.web.service.SystemParametersService;
import se.tortevio.web.service.UiConfigurationService;

@Controller
@RequestMapping("/job")
@Secured("ROLE_PAGE_JOB_CONFIG")
public class JobController {
    private static final Logger log = LogManager.getLogger(JobController.class);

    public JobController() {
    }

    /**
     * Set by field injection after the no-argument constructor runs, so it can be used only in a
     * Spring-managed instance.
     */
    @Autowired
    private JobScheduler jobScheduler;

    /**
     * Calls the scheduler on every request to this controller. It overwrites the enabled flag on
     * the returned objects for two type strings, using a UI configuration flag or a system
     * parameter. Every other type keeps the flag the scheduler returned.
     */
    @ModelAttribute("jobTypes")
    public List<RemoteSchedulableJob> getJobTypes() throws Exception {
        List<RemoteSchedulableJob> allSchedulableJobs = jobScheduler.getAllSchedulableJobs();
        for (RemoteSchedulableJob schedulableJob : allSchedulableJobs) {
            switch (schedulableJob.getType()) {
                case "RefreshDMScreen":
                    schedulableJob.setEnabled(UiConfigurationService.getInstance().getConfigurationBoolean(UiConfigurationEnum.ENABLE_REFRESH_DM_SCREEN));
                    break;
                case "ShowViewSmartTag":
                    // The parameter value is cast, so a stored value that is not a Boolean throws
                    // ClassCastException here.
                    schedulableJob.setEnabled((Boolean) SystemParametersService.getInstance().getSystemParameter(SystemParameters.SHOW_VIEW_SMARTTAG_ENABLE));
                    break;
            }
        }
        return allSchedulableJobs;
    }
    @ModelAttribute("frequencyTypes")
    public JobInstance.FrequencyType[] getFrequencyTypes() {
        return JobInstance.FrequencyType.values();
    }

    /**
     * Keys 0 to 23 in ascending order, held in a TreeMap, with labels such as "7h".
     */
    @ModelAttribute("hours")
    public Map<Integer, String> getHours() {
        Map<Integer, String> hours = new TreeMap<>();
        for (Integer i = 0; i < 24; i++) {
            hours.put(i, i.toString() + "h");
        }
        return hours;
    }

    /**
     * Steps by five, giving 12 entries from 0 to 55, so a minute value that is not a multiple of
     * five has no matching option.
     */
    @ModelAttribute("minutes")
    public Map<Integer, String> getMinutes() {
        Map<Integer, String> minutes = new TreeMap<>();
        for (Integer i = 0; i < 60; i+= 5) {
            minutes.put(i, i.toString() + "min");
        }
        return minutes;
    }

    /**
     * Keys are Calendar constants, where SUNDAY is 1 and MONDAY is 2. The LinkedHashMap keeps this
     * Monday-first insertion order, whereas a TreeMap would put Sunday first.
     */
    @ModelAttribute("daysInWeek")
    public Map<Integer, String> getDaysInWeek() {
        Map<Integer, String> daysInWeek = new LinkedHashMap<>();
        daysInWeek.put(Calendar.MONDAY, "Monday");
        daysInWeek.put(Calendar.TUESDAY, "Tuesday");
        daysInWeek.put(Calendar.WEDNESDAY, "Wednesday");
        daysInWeek.put(Calendar.THURSDAY, "Thursday");
        daysInWeek.put(Calendar.FRIDAY, "Friday");
        daysInWeek.put(Calendar.SATURDAY, "Saturday");
        daysInWeek.put(Calendar.SUNDAY, "Sunday");
        return daysInWeek;
    }

    /**
     * Keys are strings so the extra "L" entry (last day) fits beside "1" to "31", matching the
     * String[] in FrequencyDataMonthly. Insertion order keeps the days numeric, where sorting
     * strings would put "10" before "2".
     */
    @ModelAttribute("daysInMonth")
    public Map<String, String> getDaysInMonth() {
        Map<String, String> daysInMonth = new LinkedHashMap<>();
        for (Integer i = 1; i <= 31; i++) {
            daysInMonth.put(i.toString(), i.toString());
        }
        daysInMonth.put("L", "Last");
        return daysInMonth;
    }

    /**
     * The optional message is passed straight to the view. The save handler supplies it as a
     * message key when scheduling fails.
     */
    @RequestMapping(value = "/overview", method = RequestMethod.GET)
    public String handleRequestOverview(@RequestParam(value = "message", required = false) String message, Model model) throws RemoteException {
        List<RemoteScheduledJob> scheduledJobs = jobScheduler.getAllScheduledJobs();
        List<RemoteScheduledJobRecord> scheduledJobHistory = jobScheduler.getScheduledJobHistory();
        model.addAttribute("scheduledJobs", scheduledJobs);
        model.addAttribute("scheduledJobHistory", scheduledJobHistory);
        model.addAttribute("message", message);
        return "JobOverview";
    }

    /**
     * Matches only posts that carry the remove button. If no box was ticked, the array is null and
     * nothing is removed. Ids are removed one at a time, so an exception leaves the earlier
     * removals done and skips the rest.
     */
    @RequestMapping(value = "/overview", method = RequestMethod.POST, params = {"remove"})
    public String handleRequestRemove(@RequestParam(value = "scheduledJobIds", required = false) Integer[] scheduledJobIds) throws Exception {
        if (scheduledJobIds != null) {
            for (Integer scheduledJobId : scheduledJobIds) {
                jobScheduler.removeScheduledJob(scheduledJobId);
            }
        }

        return "redirect:/control/job/overview";
    }

    /**
     * Reads the same request parameter as remove, but binds it to a single id and turns the post
     * into a GET of the copy page.
     */
    @RequestMapping(value = "/overview", method = RequestMethod.POST, params = {"copy"})
    public String handleRequestCopy(@RequestParam(value = "scheduledJobIds", required = false) Integer scheduledJobId) throws RemoteException {
        return "redirect:/control/job/copy/" + scheduledJobId;
    }

    @RequestMapping("/copy/{copyId}")
    public String handleRequestCopy(@PathVariable("copyId") Integer copyId, Model model) throws Exception {
        RemoteScheduledJob remoteScheduledJob = jobScheduler.getScheduledJob(copyId);
        JobInstance jobInstance = convertToJobInstance(remoteScheduledJob);
        jobInstance.setId(null);
        model.addAttribute("jobInstance", jobInstance);

        return "JobInfo";
    }

    @RequestMapping(value = "/run", method = RequestMethod.POST, params = {"jobId"})
    public String runJob(@RequestParam("jobId") Integer jobId, Model model) throws Exception{
        log.debug("L45270 : Running job '{}'...", jobId);
        jobScheduler.runJobImmediately(jobId);
        return "redirect:/control/job/overview";
    }

    @RequestMapping(value = "/new")
    public String handleRequestNew(Model model) throws RemoteException {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
        Date now = new Date();

        JobInstance jobInstance = new JobInstance();
        jobInstance.setStartDate(dateFormatter.format(now));
        jobInstance.setStartTime(timeFormatter.format(now));
        jobInstance.setEnabled(true);
        model.addAttribute("jobInstance", jobInstance);
        return "JobInfo";
    }

    @RequestMapping(value = "/edit/{scheduledJobId}")
    public String handleRequestEdit(@PathVariable("scheduledJobId") int scheduledJobId, Model model) throws Exception {
        RemoteScheduledJob remoteScheduledJob = jobScheduler.getScheduledJob(scheduledJobId);
        JobInstance jobInstance = convertToJobInstance(remoteScheduledJob);

        model.addAttribute("jobInstance", jobInstance);
        model.addAttribute("executing", remoteScheduledJob.isExecuting());
        return "JobInfo";
    }

    @RequestMapping(value = "/save")
    public String handleRequestSave(JobInstance jobInstance) throws ParseException, SchedulerException {
        RemoteScheduledJob remoteScheduledJob = convertToRemoteScheduledJob(jobInstance);
        if (jobScheduler.scheduleJob(remoteScheduledJob)) {
            return "redirect:/control/job/overview";
        } else {
            return "redirect:/control/job/overview?message=job.overview.alert.failedToSaveJob";
        }

    }

    /**
     * A start date is parsed only when immediately is false; otherwise the date is left null. The
     * duration is set only when both hours and minutes are present, for example 2 h and 15 min
     * give 135; if either is null, the duration stays null. A null frequency type makes the switch
     * throw NullPointerException.
     */
    private RemoteScheduledJob convertToRemoteScheduledJob(JobInstance jobInstance) throws ParseException {
        Date startDate = null;
        if (!jobInstance.isImmediately()) {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The date and time strings are joined with a space to match "yyyy-MM-dd HH:mm". Text
            // that does not fit that pattern throws ParseException.
            startDate = dateFormatter.parse(jobInstance.getStartDate() + ' ' + jobInstance.getStartTime());
        }

        Integer durationInMinutes = null;
        if ((jobInstance.getDurationHours() != null) && (jobInstance.getDurationMinutes() != null)) {
            durationInMinutes = jobInstance.getDurationHours()*60 + jobInstance.getDurationMinutes();
        }

        RemoteScheduledJob.Frequency f = null;
        switch (jobInstance.getFrequencyType()) {
            case Interval:
                // Hours and minutes are unboxed Integers, so for Interval both must be set. For
                // example, 1 h 30 min gives 90.
                int intervalInMinutes = jobInstance.getFrequencyDataInterval().getHours()*60
                        + jobInstance.getFrequencyDataInterval().getMinutes();
                f = new RemoteScheduledJob.FrequencyInterval(intervalInMinutes);
                break;

            case Daily:
                f = new RemoteScheduledJob.FrequencyDaily();
                break;

            case Monthly:
                f = new RemoteScheduledJob.FrequencyMonthly(jobInstance.getFrequencyDataMonthly().getDaysInMonth());
                break;

            case Once:
                f = new RemoteScheduledJob.FrequencyOnce();
                break;

            case Weekly:
                // Reads the private field directly, which is allowed because the nested class
                // belongs to this class. The values are the Calendar weekday numbers offered by
                // daysInWeek.
                f = new RemoteScheduledJob.FrequencyWeekly(jobInstance.getFrequencyDataWeekly().daysInWeek);
                break;
        }

        // The id is null for new or copied jobs.
        return new RemoteScheduledJob(jobInstance.getId(), jobInstance.getName(),
                                      jobInstance.getType(), jobInstance.isEnabled(), startDate, f, durationInMinutes, jobInstance.getExtraParameters(),
                                      null, null, false
        );
    }

    /**
     * The reverse of convertToRemoteScheduledJob. immediately is always false because a stored job
     * is shown with its concrete start date, split into a date string and a time string. Minutes
     * are split back into hours and a remainder, so a duration of 135 becomes 2 and 15, and an
     * interval of 90 becomes 1 and 30. A frequency of any other subclass, or a null one, leaves
     * frequencyType null.
     */
    private JobInstance convertToJobInstance(RemoteScheduledJob remoteScheduledJob) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");

        JobInstance jobInstance = new JobInstance();
        jobInstance.setId(remoteScheduledJob.getId());
        jobInstance.setName(remoteScheduledJob.getName());
        jobInstance.setType(remoteScheduledJob.getType());
        jobInstance.setEnabled(remoteScheduledJob.isEnabled());
        jobInstance.setImmediately(false);

        jobInstance.setStartDate(dateFormatter.format(remoteScheduledJob.getStartDate()));
        jobInstance.setStartTime(timeFormatter.format(remoteScheduledJob.getStartDate()));

        jobInstance.setExtraParameters(remoteScheduledJob.getExtraParameters());

        if (remoteScheduledJob.getDurationInMinutes() != null) {
            jobInstance.setDurationHours(remoteScheduledJob.getDurationInMinutes() / 60);
            jobInstance.setDurationMinutes(remoteScheduledJob.getDurationInMinutes() % 60);
        }

        RemoteScheduledJob.Frequency f = remoteScheduledJob.getFrequency();
        if (f instanceof RemoteScheduledJob.FrequencyDaily) {
            jobInstance.setFrequencyType(JobInstance.FrequencyType.Daily);
        } else if (f instanceof RemoteScheduledJob.FrequencyInterval) {
            jobInstance.setFrequencyType(JobInstance.FrequencyType.Interval);
            RemoteScheduledJob.FrequencyInterval fi = (RemoteScheduledJob.FrequencyInterval) f;
            jobInstance.setFrequencyDataInterval(new JobInstance.FrequencyDataInterval(fi.getIntervalInMinutes() / 60, fi.getIntervalInMinutes() % 60));

        } else if (f instanceof RemoteScheduledJob.FrequencyMonthly) {
            jobInstance.setFrequencyType(JobInstance.FrequencyType.Monthly);
            RemoteScheduledJob.FrequencyMonthly fm = (RemoteScheduledJob.FrequencyMonthly) f;
            jobInstance.setFrequencyDataMonthly(new JobInstance.FrequencyDataMonthly(fm.getDaysInMonth()));

        } else if (f instanceof RemoteScheduledJob.FrequencyOnce) {
            jobInstance.setFrequencyType(JobInstance.FrequencyType.Once);
        } else if (f instanceof RemoteScheduledJob.FrequencyWeekly) {
            jobInstance.setFrequencyType(JobInstance.FrequencyType.Weekly);
            RemoteScheduledJob.FrequencyWeekly fw = (RemoteScheduledJob.FrequencyWeekly) f;
            jobInstance.setFrequencyDataWeekly(new JobInstance.FrequencyDataWeekly(fw.getDaysInWeek()));
        }

        return jobInstance;
    }

    @Data
    public static class JobInstance {
        private Integer id;
        private String name;
        private String type;
        private boolean enabled;

        private boolean immediately;
        private String startDate;
        private String startTime;

        private FrequencyType frequencyType;

        private FrequencyDataInterval frequencyDataInterval;
        private FrequencyDataWeekly frequencyDataWeekly;
        private FrequencyDataMonthly frequencyDataMonthly;

        private Integer durationHours;
        private Integer durationMinutes;

        private Map<String, String> extraParameters;

        public JobInstance() {
        }

        /**
         * Splits each comma-separated value into a set, so "a,b,a" becomes {a, b}. A null map or a
         * null value throws NullPointerException.
         */
        public Map<String, Set<String>> getExtraParameterValues() {
            return extraParameters.entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, e -> new HashSet<>(Arrays.asList(e.getValue().split(","))))
                    );
        }

        @Data
        public static class FrequencyDataWeekly {
            @ConstructorProperties("daysInWeek")
            public FrequencyDataWeekly(Integer[] daysInWeek) {
                this.daysInWeek = daysInWeek;
            }

            public FrequencyDataWeekly() {
            }

            private Integer[] daysInWeek;
        }

        @Data
        public static class FrequencyDataMonthly {
            private String[] daysInMonth;

            @ConstructorProperties("daysInMonth")
            public FrequencyDataMonthly(String[] daysInMonth) {
                this.daysInMonth = daysInMonth;
            }

            public FrequencyDataMonthly() {
            }
        }

        @Data
        public static class FrequencyDataInterval {
            private Integer hours;
            private Integer minutes;

            @ConstructorProperties({"hours", "minutes"})
            public FrequencyDataInterval(Integer hours, Integer minutes) {
                this.hours = hours;
                this.minutes = minutes;
            }

            public FrequencyDataInterval() {
            }
        }

        /**
         * The values feed the frequencyTypes dropdown, and the names must match the cases in both
         * conversion methods.
         */
        public enum FrequencyType {
            Once, Interval, Daily, Weekly, Monthly;
        }
    }
}
