// Stand-in for the ESL server's item on a poster screen: the item id, whether the poster shows it,
// and the item's properties as the poster shows them.
package se.tortevio.basesupport.pojo.poster;

import java.util.Map;

import lombok.Data;

@Data
public class PosterItem {

    private String itemId;
    private boolean visible;
    private boolean hasError;
    private Map<String, String> itemProperties;
}
