// Stand-in for the ESL server's task-to-light lists: read at start from the data file
// taskToLightLists.json, plus the lists made by merchandising guidance, kept in memory.
package se.tortevio.tasktolight;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.springframework.beans.support.PropertyComparator;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.util.R3ServerFileUtil;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightList;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightListItem;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightListStatus;

@Service
public class TaskToLightService {

    private final Map<Long, TaskToLightList> lists = new TreeMap<>();
    private long nextId = 1;

    public TaskToLightService() {
        for (TaskToLightList list : R3ServerFileUtil.readDataFile("taskToLightLists.json", TaskToLightList.class)) {
            saveTaskToLightList(list);
        }
    }

    public synchronized Page<TaskToLightList> getTaskToLightLists(Pageable pageable, TaskToLightListStatus status) {
        Comparator<TaskToLightList> order = (a, b) -> 0;
        for (Sort.Order o : pageable.getSort()) {
            order = order.thenComparing(new PropertyComparator<>(o.getProperty(), false, o.isAscending()));
        }
        List<TaskToLightList> found = lists.values().stream().filter(l -> status == null || l.getStatus() == status)
                .sorted(order).collect(Collectors.toList());
        int from = (int) Math.min(pageable.getOffset(), found.size());
        return new PageImpl<>(found.subList(from, Math.min(from + pageable.getPageSize(), found.size())), pageable, found.size());
    }

    public synchronized TaskToLightList getTaskToLightList(Long id) {
        return lists.get(id);
    }

    public synchronized void removeTaskToLightList(Long id) {
        lists.remove(id);
    }

    /**
     * Stores the list, under a new id when it has none, and links its items to it.
     */
    public synchronized void saveTaskToLightList(TaskToLightList list) {
        if (list.getId() == null) {
            list.setId(nextId);
        }
        nextId = Math.max(nextId, list.getId() + 1);
        for (TaskToLightListItem item : list.getItems()) {
            item.setTaskToLightList(list);
        }
        lists.put(list.getId(), list);
    }
}
