// Stand-in for the ESL server's ESL catalogue: three products (segment labels, graphic labels
// with two link positions and information views, poster screens) with their models and the ESL
// type numbers found in ESL barcodes (characters 13 to 16).
package se.tortevio.pricerlabel.plproductmanagement;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.error.ESLTypeNotSupportedException;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.commons.enums.EslDisplayType;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.eslconfig.configpojo.ESLType;
import se.tortevio.eslconfig.configpojo.ESLView;
import se.tortevio.serverapi.ec.ConfigId;

@Service
public class ESLConfigurationService {

    private final List<ESLProduct> products = Arrays.asList(
            new ESLProduct(1, "Segment label", EslDisplayType.SEGMENT, Arrays.asList(
                    model(1, "Segment S", true, 1), model(2, "Segment L", false, 1)), 1001),
            new ESLProduct(2, "Graphic label", EslDisplayType.DM, Arrays.asList(
                    model(3, "Graphic M", true, 2, 2, 3), model(4, "Graphic L", false, 1, 2)), 2001),
            new ESLProduct(3, "Poster", EslDisplayType.POSTER, Arrays.asList(model(5, "Poster screen", true, 1)), 3001));

    /** Models whose layout has an overlay to print. */
    private final Set<Integer> overlayModels = new TreeSet<>(Arrays.asList(1, 3));

    private static ESLModel model(int id, String name, boolean isDefault, int positions, Integer... registers) {
        Set<Integer> linkPositions = new TreeSet<>();
        for (int i = 0; i < positions; i++) {
            linkPositions.add(i);
        }
        return new ESLModel(new ConfigId(id), name, isDefault, linkPositions,
                Arrays.stream(registers).map(ESLView::new).collect(Collectors.toList()));
    }

    public long getConfigVersion() {
        return 1;
    }

    public List<ESLProduct> getAllProducts() {
        return Collections.unmodifiableList(products);
    }

    public List<ESLModel> getAllModels() {
        return products.stream().flatMap(p -> p.getAllModels().stream()).collect(Collectors.toList());
    }

    public ESLModel getModel(ConfigId id) {
        return getAllModels().stream().filter(m -> m.getId().equals(id)).findFirst().orElse(null);
    }

    public boolean modelHasOverlay(ConfigId id) {
        return overlayModels.contains(id.getId());
    }

    public Map<Integer, ESLType> getEslTypeIdToESLType() {
        Map<Integer, ESLType> types = new HashMap<>();
        products.forEach(p -> p.getConnectedEslTypesImmutable().forEach(t -> types.put(t.getEslTypeId(), t)));
        return types;
    }

    public ESLType getType(int eslTypeId) {
        return getEslTypeIdToESLType().get(eslTypeId);
    }

    public ESLProduct getProduct(ValidESLBarcode barcode) throws ESLTypeNotSupportedException {
        ESLType type = getType(barcode.getPLTypeId());
        if (type == null) {
            throw new ESLTypeNotSupportedException("No product has the ESL type of " + barcode);
        }
        return type.getProduct();
    }

    public boolean hasIRKeyConfig() {
        return true;
    }
}
