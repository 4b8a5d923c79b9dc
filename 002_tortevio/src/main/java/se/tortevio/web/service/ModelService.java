/*
 * Contract for looking up ESL models by barcode compatibility or by int or ConfigId id, listing
 * products, checking IR key configuration and grouping models by ESL type id.
 */
package se.tortevio.web.service;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.serverapi.ec.ConfigId;

public interface ModelService {

    List<ESLModel> getCompatibleModels( String barcode );
    ESLModel getModelById( int id );
    ESLModel getModelById( ConfigId id );

    Collection<ESLProduct> getAllProducts();


    boolean hasIRKeyConfig();

    Map<Integer,List<ESLModel>> getEslTypeIdToEslModels();
}
