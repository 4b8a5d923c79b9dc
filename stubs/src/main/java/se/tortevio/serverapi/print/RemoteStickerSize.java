// Stand-in for the ESL server's sticker size as the web application shows it.
package se.tortevio.serverapi.print;

import lombok.AllArgsConstructor;
import lombok.Data;
import se.tortevio.commons.web.StickerSize;

@Data
@AllArgsConstructor
public class RemoteStickerSize implements StickerSize {

    private int id;
    private String name;
}
