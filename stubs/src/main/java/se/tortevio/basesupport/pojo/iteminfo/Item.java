// Stand-in for the ESL server's item record, as found by its item id.
package se.tortevio.basesupport.pojo.iteminfo;

import java.util.Map;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class Item {

    private final Map<String, String> values;
}
