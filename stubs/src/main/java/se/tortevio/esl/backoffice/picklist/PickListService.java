// Stand-in for the ESL server's pick lists: read at start from the data file pickLists.json and
// kept in memory; it pages, filters, removes and counts them.
package se.tortevio.esl.backoffice.picklist;

import java.time.ZoneId;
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
import se.tortevio.jpa.entity.backoffice.picklist.PickList;
import se.tortevio.jpa.entity.backoffice.picklist.PickListStatistics;
import se.tortevio.jpa.entity.backoffice.picklist.PickListStatus;

@Service
public class PickListService {

    private final Map<Long, PickList> pickLists = new TreeMap<>();

    public PickListService() {
        for (PickList pickList : R3ServerFileUtil.readDataFile("pickLists.json", PickList.class)) {
            pickLists.put(pickList.getId(), pickList);
        }
    }

    public synchronized Page<PickList> getPickLists(Pageable pageable, PickListStatus status) {
        Comparator<PickList> order = (a, b) -> 0;
        for (Sort.Order o : pageable.getSort()) {
            order = order.thenComparing(new PropertyComparator<>(o.getProperty(), false, o.isAscending()));
        }
        List<PickList> found = pickLists.values().stream().filter(p -> status == null || p.getStatus() == status)
                .sorted(order).collect(Collectors.toList());
        int from = (int) Math.min(pageable.getOffset(), found.size());
        return new PageImpl<>(found.subList(from, Math.min(from + pageable.getPageSize(), found.size())), pageable, found.size());
    }

    public synchronized PickList getPickList(Long id) {
        return pickLists.get(id);
    }

    public synchronized void removePickList(Long id) {
        pickLists.remove(id);
    }

    public synchronized PickListStatistics getPickListStatistics() {
        Map<Integer, Long> distribution = new TreeMap<>();
        for (PickListStatistics.weekdays day : PickListStatistics.weekdays.values()) {
            distribution.put(day.ordinal(), 0L);
        }
        for (PickList pickList : pickLists.values()) {
            if (pickList.getPickUpTime() != null) {
                distribution.merge(pickList.getPickUpTime().toInstant().atZone(ZoneId.systemDefault()).getDayOfWeek().ordinal(), 1L, Long::sum);
            }
        }
        return new PickListStatistics(distribution);
    }
}
