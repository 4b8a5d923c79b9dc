// Stand-in for the ESL server's job history entry: one run of a scheduled job.
package se.tortevio.Remote;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class RemoteScheduledJobRecord {

    private Integer jobId;
    private String jobName;
    private String jobType;
    private Date startDate;
    private Date endDate;
    private String status;
}
