/*
 * Lombok bean describing one configurable item field: name, length limit, id, history and display
 * flags.
 */
package se.tortevio.web.form;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ItemPropertyUI {

	private String fieldName;
	private Integer maxLength;
	private int pfiId;
	/**
	 * Lombok names accessors of primitive is-prefixed booleans isPriceField() and setPriceField(),
	 * not isIsPriceField().
	 */
	private boolean isPriceField;
	private Integer history;
	private boolean isVisibleInWebGui;
	private boolean isVisibleInGui;
	private boolean isNumberCustomizable;
	private boolean isDateTime;
	private boolean isSystemDefault;
	private boolean isPosition;
}
