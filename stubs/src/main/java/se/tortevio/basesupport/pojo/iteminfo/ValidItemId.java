// Stand-in for the ESL server's item id of a link: the master item id the ESL shows.
package se.tortevio.basesupport.pojo.iteminfo;

import lombok.Data;

@Data
public class ValidItemId {

    private final String masterId;
}
