// Stand-in for the ESL server's scheduled job: a job type scheduled with a name, a start, a
// frequency, a duration and extra parameters.
package se.tortevio.Remote;

import java.util.Date;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class RemoteScheduledJob {

    private Integer id;
    private String name;
    private String type;
    private boolean enabled;
    private Date startDate;
    private Frequency frequency;
    private Integer durationInMinutes;
    private Map<String, String> extraParameters;
    private Date lastRun;
    private Date nextRun;
    private boolean executing;

    public abstract static class Frequency {
    }

    @Data
    @AllArgsConstructor
    public static class FrequencyInterval extends Frequency {
        private int intervalInMinutes;
    }

    @Data
    public static class FrequencyDaily extends Frequency {
    }

    @Data
    @AllArgsConstructor
    public static class FrequencyMonthly extends Frequency {
        private String[] daysInMonth;
    }

    @Data
    public static class FrequencyOnce extends Frequency {
    }

    @Data
    @AllArgsConstructor
    public static class FrequencyWeekly extends Frequency {
        private Integer[] daysInWeek;
    }
}
