// Stand-in for the ESL server's task-to-light item: an item of a list with its state and one value
// per task, keyed by the task's id.
package se.tortevio.jpa.entity.backoffice.tasktolight;

import java.util.Date;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TaskToLightListItem {

    private String itemId;
    private TaskToLightListStatus status;
    private Date statusUpdatedTime;
    private Map<Long, String> taskValues;
    @JsonIgnore
    private TaskToLightList taskToLightList;
}
