// Stand-in for the ESL server's ESL type: the type number in an ESL barcode and its product.
package se.tortevio.eslconfig.configpojo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;

@Data
public class ESLType {

    private final int eslTypeId;
    @JsonIgnore
    private final ESLProduct product;
}
