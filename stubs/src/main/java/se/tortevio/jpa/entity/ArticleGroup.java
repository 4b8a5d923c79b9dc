// Stand-in for the ESL server's article group: the items whose property has one value, the labels
// they have, and where the group sits on the store drawing (stored text).
package se.tortevio.jpa.entity;

import lombok.Data;

@Data
public class ArticleGroup {
    private Long id;
    private String propertyName;
    private String name;
    private Integer numberOfLabels;
    private String position;
    private String shape;
}
