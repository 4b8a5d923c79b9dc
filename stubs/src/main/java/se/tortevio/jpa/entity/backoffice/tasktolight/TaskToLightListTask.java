// Stand-in for the ESL server's task-to-light task: the item property whose value staff check for
// each item of the list.
package se.tortevio.jpa.entity.backoffice.tasktolight;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import se.tortevio.basesupport.pojo.prc.ItemPropertyId;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TaskToLightListTask {

    private Long id;
    private ItemPropertyId property;
}
