// Stand-in for the ESL server's pick list: an order whose items are picked for collection at the
// pick-up time. Pick lists reach the server from outside (data file pickLists.json).
package se.tortevio.jpa.entity.backoffice.picklist;

import java.util.Date;
import java.util.Map;

import lombok.Data;

@Data
public class PickList {

    private Long id;
    private String name;
    private PickListStatus status;
    private Date created;
    private Date pickUpTime;
    private Map<String, Integer> items;
}
