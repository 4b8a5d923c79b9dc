// Stand-in for the ESL server's stored sticker size.
package se.tortevio.jpa.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import se.tortevio.Remote.Remotable;
import se.tortevio.serverapi.print.RemoteStickerSize;

@Data
@AllArgsConstructor
public class StickerSize implements Remotable<RemoteStickerSize> {

    private int id;
    private String name;

    @Override
    public RemoteStickerSize getRemoteObject() {
        return new RemoteStickerSize(id, name);
    }
}
