// Stand-in for the ESL server's merchandising guidance: the changed items read at start from the
// data file merchandisingChanges.json, and the task-to-light lists made from them.
package se.tortevio.merchandising;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.util.R3ServerFileUtil;
import se.tortevio.esl.item.itemproperty.ItemPropertyService;
import se.tortevio.jpa.entity.backoffice.merchandising.MerchandisingNewListInformation;
import se.tortevio.jpa.entity.backoffice.merchandising.MerchandisingNewListInformation.GenerationType;
import se.tortevio.jpa.entity.backoffice.merchandising.MerchandisingNewListInformation.LinkFilter;
import se.tortevio.jpa.entity.backoffice.merchandising.NoItemsHasChangedException;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightList;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightListItem;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightListStatus;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightListTask;
import se.tortevio.tasktolight.TaskToLightService;

@Service
public class MerchandisingListService {

    private final List<MerchandisingShelfTalkerChange> changes = R3ServerFileUtil.readDataFile("merchandisingChanges.json", MerchandisingShelfTalkerChange.class);

    @Autowired
    private TaskToLightService taskToLightService;

    @Autowired
    private ItemPropertyService itemPropertyService;

    /**
     * The changes not yet put on a list.
     */
    public synchronized List<MerchandisingShelfTalkerChange> getMerchandisingShelfTalkerChanges() {
        return changes.stream().filter(c -> !c.isListed()).collect(Collectors.toList());
    }

    /**
     * Makes a list of the changed items that fit, with one task per chosen item property.
     */
    public synchronized void createMerchandisingList(MerchandisingNewListInformation info) throws NoItemsHasChangedException {
        List<MerchandisingShelfTalkerChange> chosen = changes.stream()
                .filter(c -> info.getGenerationType() == GenerationType.ALL_CHANGES || !c.isListed())
                .filter(c -> info.getLinkFilter() == null || info.getLinkFilter() == LinkFilter.ALL || (info.getLinkFilter() == LinkFilter.LINKED) == c.isLinked())
                .limit(info.getMaxNumItems()).collect(Collectors.toList());
        if (chosen.isEmpty()) {
            throw new NoItemsHasChangedException();
        }
        List<TaskToLightListTask> tasks = new ArrayList<>();
        for (String property : info.getItemProperties() == null ? List.<String>of() : info.getItemProperties()) {
            if (!property.isEmpty()) {
                tasks.add(new TaskToLightListTask(tasks.size() + 1L, itemPropertyService.getProperty(property).getId()));
            }
        }
        List<TaskToLightListItem> items = new ArrayList<>();
        for (MerchandisingShelfTalkerChange change : chosen) {
            TaskToLightListItem item = new TaskToLightListItem();
            item.setItemId(change.getItemId());
            item.setStatus(TaskToLightListStatus.NEW);
            item.setTaskValues(new HashMap<>());
            tasks.forEach(t -> item.getTaskValues().put(t.getId(), change.getValues().get(t.getProperty().getName())));
            items.add(item);
            change.setListed(true);
        }
        TaskToLightList list = new TaskToLightList();
        list.setName(info.getName());
        list.setStatus(TaskToLightListStatus.NEW);
        list.setCreated(new Date());
        list.setTasks(tasks);
        list.setItems(items);
        taskToLightService.saveTaskToLightList(list);
    }
}
