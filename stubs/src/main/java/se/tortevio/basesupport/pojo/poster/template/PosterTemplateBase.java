// Stand-in for the ESL server's poster template: a design or a switcher, with its id, name, whether
// it is offered to the user, and the id of the ESL model of the same name.
package se.tortevio.basesupport.pojo.poster.template;

import lombok.Data;

@Data
public abstract class PosterTemplateBase {

    private Integer id;
    private String name;
    private boolean displayed;
    private Integer modelId;
}
