/*
 * Wraps a list of item property rows so they bind as one form object.
 */
package se.tortevio.web.form;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ItemConfigForm {

	private List<ItemPropertyUI> itemProperties;
}
