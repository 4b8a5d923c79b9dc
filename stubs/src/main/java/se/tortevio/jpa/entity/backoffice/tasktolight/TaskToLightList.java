// Stand-in for the ESL server's task-to-light list: items whose labels light up so that staff do
// the list's tasks on them.
package se.tortevio.jpa.entity.backoffice.tasktolight;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TaskToLightList {

    private Long id;
    private String name;
    private TaskToLightListStatus status;
    private Date created;
    private List<TaskToLightListTask> tasks;
    private List<TaskToLightListItem> items;
}
