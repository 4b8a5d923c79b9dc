/*
 * Lombok-generated data holder that pairs a number string with a default key code string.
 */
package se.tortevio.web.util;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class NumKeyCodeDigits {

    private String number;
    private String defaultKeyCode;
}
