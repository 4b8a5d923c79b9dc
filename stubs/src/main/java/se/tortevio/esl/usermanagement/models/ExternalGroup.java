// Stand-in for the ESL server's group found in a login domain's directory.
package se.tortevio.esl.usermanagement.models;

import lombok.Value;

@Value
public class ExternalGroup {
    String domain;
    String name;
}
