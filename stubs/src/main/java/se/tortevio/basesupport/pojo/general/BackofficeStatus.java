// Stand-in for the ESL server's back-office status: one page of the back-office updates, newest first.
package se.tortevio.basesupport.pojo.general;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class BackofficeStatus {
    private int pageNo;
    private int pages;
    private List<UpdateStatus> updates;
}
