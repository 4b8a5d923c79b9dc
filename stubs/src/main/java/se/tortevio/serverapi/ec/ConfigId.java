// Stand-in for the ESL server's id of an ESL model configuration; equal by id.
package se.tortevio.serverapi.ec;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConfigId {

    private int id;
}
