// Stand-in for the ESL server's ESL model: a layout of a product, with its link positions and
// information views.
package se.tortevio.eslconfig.configpojo;

import java.util.List;
import java.util.Set;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;
import lombok.ToString;
import se.tortevio.serverapi.ec.ConfigId;

@Data
@ToString(of = "name")
public class ESLModel {

    private final ConfigId id;
    private final String name;
    private final boolean isDefault;
    private final Set<Integer> linkPositions;
    private final List<ESLView> infoViews;
    @JsonIgnore
    private ESLProduct product;

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isMultiItemSupported() {
        return linkPositions.size() > 1;
    }
}
