/*
 * Lombok bean for one batch in a reprint list: selection, id, name, print state, date, model and
 * overlay count.
 */
package se.tortevio.web.form;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.serverapi.enums.PrintState;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ReprintBatch {

	boolean selected;
	int batchId;
	String batchName;
	PrintState printStatus;
	Date date;
	String model;
	int noOfOverlays;
}
