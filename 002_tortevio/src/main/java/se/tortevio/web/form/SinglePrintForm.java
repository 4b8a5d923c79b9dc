/*
 * Lombok bean carrying the ESL model, printer and item-or-ESL text for one print.
 */
package se.tortevio.web.form;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SinglePrintForm {

	private String eslModel;
	private String printer;
	private String itemOrEsl;
}
