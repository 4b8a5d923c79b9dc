// Stand-in for the ESL server's poster switcher: rules that pick a design by how many items a poster
// shows.
package se.tortevio.basesupport.pojo.poster.template;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PosterSwitcher extends PosterTemplateBase {

    private List<PosterSwitcherRule> templateRules;
}
