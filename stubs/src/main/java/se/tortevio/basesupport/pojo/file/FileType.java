// Stand-in for the ESL server's kinds of stored files, each with its folder under the data folder.
package se.tortevio.basesupport.pojo.file;

public enum FileType {
    Image("R3Server/images"),
    PosterFont("poster/fonts");

    private final String folder;

    FileType(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }
}
