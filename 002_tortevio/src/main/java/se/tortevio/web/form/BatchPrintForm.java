/*
 * Lombok bean holding one batch's id and name, chosen ESL model and printer, a lookup text, an
 * edit flag and its item rows.
 */
package se.tortevio.web.form;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BatchPrintForm {

	private Integer batchId;
	private String batchName;
	private String eslModel;
	private String printer;
	private String itemIdOrEsl;
	private boolean editFlag;

	private List<BatchPrintItem> batchPrintItems;
}
