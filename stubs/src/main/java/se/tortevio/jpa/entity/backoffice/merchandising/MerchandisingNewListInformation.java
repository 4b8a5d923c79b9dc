// Stand-in for the ESL server's request for a new merchandising list: its name, which changed
// items it takes, at most how many, and the item properties that become its tasks.
package se.tortevio.jpa.entity.backoffice.merchandising;

import java.util.List;

import lombok.Data;

@Data
public class MerchandisingNewListInformation {

    public enum GenerationType {
        NEW_CHANGES, ALL_CHANGES
    }

    public enum LinkFilter {
        ALL, LINKED, NOT_LINKED
    }

    private String name;
    private GenerationType generationType;
    private LinkFilter linkFilter;
    private int maxNumItems;
    private List<String> itemProperties;
}
