// Stand-in for the ESL server's job scheduler: keeps the scheduled jobs in memory and records each
// run in the job history; it starts no timers and commands no device.
package se.tortevio.job.scheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.stereotype.Service;

import se.tortevio.Remote.RemoteSchedulableJob;
import se.tortevio.Remote.RemoteScheduledJob;
import se.tortevio.Remote.RemoteScheduledJobRecord;

@Service
public class JobScheduler {

    private static final String[] TYPES = {"BackupData", "RefreshDMScreen", "ShowViewSmartTag"};

    private final Map<Integer, RemoteScheduledJob> jobs = new TreeMap<>();
    private final List<RemoteScheduledJobRecord> history = new ArrayList<>();
    private int nextId = 1;

    public List<RemoteSchedulableJob> getAllSchedulableJobs() {
        List<RemoteSchedulableJob> types = new ArrayList<>();
        for (String type : TYPES) {
            types.add(new RemoteSchedulableJob(type, true));
        }
        return types;
    }

    public synchronized List<RemoteScheduledJob> getAllScheduledJobs() {
        return new ArrayList<>(jobs.values());
    }

    public synchronized List<RemoteScheduledJobRecord> getScheduledJobHistory() {
        return new ArrayList<>(history);
    }

    public synchronized RemoteScheduledJob getScheduledJob(Integer id) {
        return jobs.get(id);
    }

    public synchronized void removeScheduledJob(Integer id) {
        jobs.remove(id);
    }

    /**
     * Stores the job, as a new one when it has no id; a job of an unknown type is refused. A job
     * without start date starts now and runs at once.
     */
    public synchronized boolean scheduleJob(RemoteScheduledJob job) {
        if (!Arrays.asList(TYPES).contains(job.getType())) {
            return false;
        }
        if (job.getId() == null) {
            job.setId(nextId++);
        }
        jobs.put(job.getId(), job);
        if (job.getStartDate() == null) {
            job.setStartDate(new Date());
            runJobImmediately(job.getId());
        }
        return true;
    }

    public synchronized void runJobImmediately(Integer id) {
        RemoteScheduledJob job = jobs.get(id);
        if (job == null) {
            throw new IllegalArgumentException("No scheduled job " + id);
        }
        Date start = new Date();
        job.setLastRun(start);
        history.add(new RemoteScheduledJobRecord(id, job.getName(), job.getType(), start, new Date(), "Finished"));
    }
}
