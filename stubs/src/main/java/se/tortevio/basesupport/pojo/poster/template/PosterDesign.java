// Stand-in for the ESL server's poster design: the page the editor makes, kept as its content.
package se.tortevio.basesupport.pojo.poster.template;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PosterDesign extends PosterTemplateBase {

    private String content;
}
