// Stand-in for the ESL server's transferable item: its property values by property name, among
// them ITEMID and ITEM_NAME.
package se.tortevio.Remote;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RemoteItem {

    private Map<String, String> itemProperties = new HashMap<>();

    public String getItemId() {
        return itemProperties.get("ITEMID");
    }

    public String getItemName() {
        return itemProperties.get("ITEM_NAME");
    }
}
