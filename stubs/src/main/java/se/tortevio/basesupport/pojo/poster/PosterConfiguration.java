// Stand-in for the ESL server's configuration of a poster screen.
package se.tortevio.basesupport.pojo.poster;

import java.util.Date;

import lombok.Data;

@Data
public class PosterConfiguration {

    private String alias;
    private String ipAddress;
    private Date lastContact;
    private PosterStatus status;
}
