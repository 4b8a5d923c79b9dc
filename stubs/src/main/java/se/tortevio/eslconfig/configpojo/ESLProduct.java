// Stand-in for the ESL server's ESL product: its display kind, models and ESL types.
package se.tortevio.eslconfig.configpojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Data;
import lombok.ToString;
import se.tortevio.commons.enums.EslDisplayType;
import se.tortevio.serverapi.ec.ConfigId;

@Data
@ToString(of = "name")
public class ESLProduct {

    private final ConfigId id;
    private final String name;
    private final EslDisplayType displayType;
    private final List<ESLModel> allModels;
    private final List<ESLType> types = new ArrayList<>();

    public ESLProduct(int id, String name, EslDisplayType displayType, List<ESLModel> models, int... typeIds) {
        this.id = new ConfigId(id);
        this.name = name;
        this.displayType = displayType;
        this.allModels = models;
        models.forEach(m -> m.setProduct(this));
        for (int typeId : typeIds) {
            types.add(new ESLType(typeId, this));
        }
    }

    public boolean hasConnectedTypes() {
        return !types.isEmpty();
    }

    public List<ESLType> getConnectedEslTypesImmutable() {
        return Collections.unmodifiableList(types);
    }

    public ESLModel getDefaultModel() {
        return allModels.stream().filter(ESLModel::isDefault).findFirst().orElse(null);
    }
}
