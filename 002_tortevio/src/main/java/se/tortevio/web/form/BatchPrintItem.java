/*
 * Lombok bean for one row of a batch print: selection flag, request and item identity, model,
 * location and copy count.
 */
package se.tortevio.web.form;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BatchPrintItem {

	private boolean selected;
	private int requestId;
	private String itemId;
	private String itemName;
	private String model;
	private String plLocation;
	private int copies;
}
