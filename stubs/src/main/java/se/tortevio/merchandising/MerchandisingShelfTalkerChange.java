// Stand-in for the ESL server's record of an item whose shelf talker changed: the item, whether it
// is linked to a label, and its new property values. Read from the data file merchandisingChanges.json.
package se.tortevio.merchandising;

import java.util.Map;

import lombok.Data;

@Data
public class MerchandisingShelfTalkerChange {

    private String itemId;
    private boolean linked;
    private Map<String, String> values;
    private boolean listed;
}
