// Stand-in for the ESL server's login domain configuration: its id and domain name.
package se.tortevio.esl.usermanagement.providers;

import lombok.Data;

@Data
public abstract class ProviderConfiguration {
    private Long id;
    private String domain;
}
