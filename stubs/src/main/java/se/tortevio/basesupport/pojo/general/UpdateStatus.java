// Stand-in for the ESL server's record of one back-office update (an imported price file), as read
// from backOfficeUpdates.json.
package se.tortevio.basesupport.pojo.general;

import java.util.Date;

import lombok.Data;

@Data
public class UpdateStatus {
    private String messageFilename;
    private Date startProcessingDate;
    private Date endProcessingDate;
    private long noOfESLsAffected;
    private long noOfItemUpdates;
    private long noOfOKESLs;
}
