// Stand-in for the ESL server's article group configuration: the item property the groups follow.
package se.tortevio.jpa.entity;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ArticleGroupConfiguration {
    private Long id;
    private String propertyName;
}
