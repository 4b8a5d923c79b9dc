// Stand-in for the ESL server's item id as given by a user or a file.
package se.tortevio.basesupport.pojo.iteminfo;

import lombok.Data;

@Data
public class ItemId {

    private final String itemId;
}
