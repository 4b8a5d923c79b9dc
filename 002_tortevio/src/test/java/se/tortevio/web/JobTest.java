/*
 * Drives the job-scheduling pages through MockMvc on a logged-in session. It creates a job from
 * the new-job form and reads it back from the overview model, then edits, copies, runs and removes
 * it. It also checks how form fields fold into stored schedule values and split back into the
 * form. Each step reads what earlier requests saved, so the steps within a test must run in order.
 * The second test changes a system parameter and sets it back to false in a finally block.
 */
package se.tortevio.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import se.tortevio.Remote.RemoteSchedulableJob;
import se.tortevio.Remote.RemoteScheduledJob;
import se.tortevio.Remote.RemoteScheduledJobRecord;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.dbaccess.util.SystemParameter;
import se.tortevio.web.controller.JobController.JobInstance;

class JobTest extends WebTestSupport {

    @Autowired
    private SystemParameter systemParameter;

    /**
     * Sends the request on the given session and returns the model of the resulting ModelAndView.
     * A handler that renders no view leaves getModelAndView null, so the call then throws.
     */
    private Map<String, Object> model(MockHttpServletRequestBuilder request, MockHttpSession session) throws Exception {
        return mvc.perform(request.session(session)).andReturn().getModelAndView().getModel();
    }

    @SuppressWarnings("unchecked")
    private RemoteScheduledJob job(MockHttpSession session, String name) throws Exception {
        // The cast is unchecked because model values are plain Objects. The lookup returns the
        // first job whose name matches, or null when none does; the removal check at the end of
        // the first test relies on that null.
        List<RemoteScheduledJob> jobs = (List<RemoteScheduledJob>) model(getControl("/job/overview"), session).get("scheduledJobs");
        return jobs.stream().filter(j -> j.getName().equals(name)).findFirst().orElse(null);
    }

    @Test
    @SuppressWarnings("unchecked")
    void jobIsScheduledEditedCopiedRunAndRemoved() throws Exception {
        MockHttpSession session = login();
        JobInstance fresh = (JobInstance) model(getControl("/job/new"), session).get("jobInstance");
        // A new form starts with today's date in yyyy-MM-dd and with the job enabled.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), fresh.getStartDate());
        assertTrue(fresh.isEnabled());

        // Saves a weekly job on days 2 and 4 lasting 2 h 15 min. A successful save redirects to
        // the overview with a query string, which the trailing ?* matches.
        mvc.perform(postControl("/job/save").session(session).param("name", "Weekly backup").param("type", "BackupData")
                        .param("enabled", "true").param("startDate", "2026-12-13").param("startTime", "02:30")
                        .param("frequencyType", "Weekly").param("frequencyDataWeekly.daysInWeek", "2", "4")
                        .param("durationHours", "2").param("durationMinutes", "15"))
                .andExpect(redirectedUrlPattern("/control/job/overview?*"));
        RemoteScheduledJob saved = job(session, "Weekly backup");
        // The two duration fields fold into minutes: 2 × 60 + 15 = 135.
        assertEquals(135, saved.getDurationInMinutes());
        // Start date and start time combine into one Date to the minute. Both sides are parsed in
        // the JVM's default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-13 02:30"), saved.getStartDate());

        // The edit form splits the stored values back out: the time string, the frequency type,
        // the day array in saved order, and the duration as hours and minutes.
        Map<String, Object> edit = model(getControl("/job/edit/{id}", saved.getId()), session);
        JobInstance form = (JobInstance) edit.get("jobInstance");
        assertEquals(saved.getId(), form.getId());
        assertEquals("02:30", form.getStartTime());
        assertEquals(JobInstance.FrequencyType.Weekly, form.getFrequencyType());
        assertArrayEquals(new Integer[] {2, 4}, form.getFrequencyDataWeekly().getDaysInWeek());
        assertEquals(List.of(2, 15), List.of(form.getDurationHours(), form.getDurationMinutes()));
        // The edit model also carries an executing flag, which is checked here before the run
        // further down.
        assertEquals(false, edit.get("executing"));

        // The copy action only needs a copy parameter to be present, so its value is empty. It
        // redirects to the copy page for the selected id.
        mvc.perform(postControl("/job/overview").session(session).param("copy", "").param("scheduledJobIds", saved.getId().toString()))
                .andExpect(redirectedUrlPattern("/control/job/copy/" + saved.getId() + "?*"));
        JobInstance copy = (JobInstance) model(getControl("/job/copy/{id}", saved.getId()), session).get("jobInstance");
        // The copied form has no id but keeps the original name.
        assertNull(copy.getId());
        assertEquals("Weekly backup", copy.getName());

        // Running by id redirects to the overview. The history list there then holds a record with
        // the job's name and type.
        mvc.perform(postControl("/job/run").session(session).param("jobId", saved.getId().toString()))
                .andExpect(redirectedUrlPattern("/control/job/overview?*"));
        Map<String, Object> overview = model(getControl("/job/overview"), session);
        List<RemoteScheduledJobRecord> history = (List<RemoteScheduledJobRecord>) overview.get("scheduledJobHistory");
        assertTrue(history.stream().anyMatch(r -> r.getJobName().equals("Weekly backup") && r.getJobType().equals("BackupData")));
        // The frequency column names the days the job holds.
        Map<Integer, String> days = (Map<Integer, String>) overview.get("daysInWeek");
        // The overview's daysInWeek map turns stored day numbers into names: the saved 2 and 4 map
        // to Monday and Wednesday.
        assertEquals(List.of("Monday", "Wednesday"), Arrays.stream(((RemoteScheduledJob.FrequencyWeekly) saved.getFrequency()).getDaysInWeek())
                .map(days::get).collect(Collectors.toList()));

        // No response is checked here; the removal is confirmed by the lookup returning null.
        mvc.perform(postControl("/job/overview").session(session).param("remove", "").param("scheduledJobIds", saved.getId().toString()));
        assertNull(job(session, "Weekly backup"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void formConversionsAndRefusals() throws Exception {
        MockHttpSession session = login();
        // An interval folds into minutes and splits back; a duration needs both parts.
        mvc.perform(postControl("/job/save").session(session).param("name", "Interval").param("type", "BackupData")
                .param("startDate", "2026-12-13").param("startTime", "06:00").param("frequencyType", "Interval")
                .param("frequencyDataInterval.hours", "1").param("frequencyDataInterval.minutes", "30").param("durationHours", "1"));
        // The interval fields fold into minutes: 1 × 60 + 30 = 90.
        RemoteScheduledJob interval = job(session, "Interval");
        assertEquals(90, ((RemoteScheduledJob.FrequencyInterval) interval.getFrequency()).getIntervalInMinutes());
        assertNull(interval.getDurationInMinutes());
        JobInstance form = (JobInstance) model(getControl("/job/edit/{id}", interval.getId()), session).get("jobInstance");
        // Editing splits 90 back into 1 hour and 30 minutes.
        assertEquals(List.of(1, 30), List.of(form.getFrequencyDataInterval().getHours(), form.getFrequencyDataInterval().getMinutes()));

        // Monthly days are sent and stored as strings, so the non-numeric entry "L" sits next to
        // day 1. Both come back in the order they were sent.
        mvc.perform(postControl("/job/save").session(session).param("name", "Monthly").param("type", "BackupData")
                .param("startDate", "2026-12-13").param("startTime", "06:00").param("frequencyType", "Monthly")
                .param("frequencyDataMonthly.daysInMonth", "1", "L"));
        form = (JobInstance) model(getControl("/job/edit/{id}", job(session, "Monthly").getId()), session).get("jobInstance");
        assertArrayEquals(new String[] {"1", "L"}, form.getFrequencyDataMonthly().getDaysInMonth());

        // A job the scheduler refuses is reported on the overview; a wrong date escapes as an error.
        mvc.perform(postControl("/job/save").session(session).param("name", "No type").param("type", "")
                        .param("startDate", "2026-12-13").param("startTime", "06:00").param("frequencyType", "Daily"))
                .andExpect(redirectedUrlPattern("/control/job/overview?message=job.overview.alert.failedToSaveJob*"));
        // A date in dd.MM.yyyy form fails to parse. The ParseException is not handled, so MockMvc
        // rethrows it wrapped, and the cause is checked. Nothing is saved under that name.
        Exception wrongDate = assertThrows(Exception.class, () -> mvc.perform(postControl("/job/save").session(session)
                .param("name", "Wrong date").param("type", "BackupData").param("startDate", "13.12.2026").param("startTime", "06:00")
                .param("frequencyType", "Daily")));
        assertTrue(wrongDate.getCause() instanceof ParseException);
        assertNull(job(session, "Wrong date"));

        // Two job types take their enabled flag from the settings.
        systemParameter.update(SystemParameters.SHOW_VIEW_SMARTTAG_ENABLE, "true");
        // The finally block always writes false back, whatever the value was before, so tests that
        // run later see the flag off.
        try {
            List<RemoteSchedulableJob> types = (List<RemoteSchedulableJob>) model(getControl("/job/overview"), session).get("jobTypes");
            Map<String, Boolean> enabled = new java.util.HashMap<>();
            // Indexes job types by type name. If two entries share a type, the later one wins.
            types.forEach(t -> enabled.put(t.getType(), t.isEnabled()));
            assertTrue(enabled.get("ShowViewSmartTag"));
            assertFalse(enabled.get("RefreshDMScreen"));
        } finally {
            systemParameter.update(SystemParameters.SHOW_VIEW_SMARTTAG_ENABLE, "false");
        }
    }
}
