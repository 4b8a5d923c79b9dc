// Stand-in for the ESL server's switcher rule: from this many shown items on, the design with this id.
package se.tortevio.basesupport.pojo.poster.template;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PosterSwitcherRule {

    private int threshold;
    private Integer templateId;
}
