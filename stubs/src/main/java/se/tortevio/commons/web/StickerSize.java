// Stand-in for the ESL server's size of sticker a printer prints on.
package se.tortevio.commons.web;

public interface StickerSize {

    int getId();
}
