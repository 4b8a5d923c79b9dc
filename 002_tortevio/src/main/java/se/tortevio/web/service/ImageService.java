/*
 * Reads image files from the file service by name after a path check on that name. A name is
 * refused if it is absolute, contains a colon or has a ".." segment. Refused and missing images
 * are both logged and returned as null.
 */
package se.tortevio.web.service;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.file.FileService;
import se.tortevio.basesupport.pojo.file.FileContentWrapper;
import se.tortevio.basesupport.pojo.file.FileType;

@Service
public class ImageService {

    private static final Logger log = LogManager.getLogger(ImageService.class);
    private final FileService fileService;

    @Autowired
    public ImageService( FileService fileService ) {
        this.fileService = fileService;
    }


    /**
     * Returns null with the same log line whether the name was refused or the file was not found,
     * so callers cannot tell the two apart.
     */
    public FileContentWrapper getImage( String fileName ) {

        // Only names relative to the image folder that do not step out of it are looked up
        if( !isRelativeInsideFolder( fileName ) ) {
            log.info( "I70099 : Image does not exist '" + fileName + "'" );
            return null;
        }
        FileContentWrapper file = fileService.getFile( FileType.Image, fileName );

        if( file == null ) {
            log.info( "I70099 : Image does not exist '" + fileName + "'" );
        }

        return file;
    }


    /**
     * Examples: "a/b.png" passes, while "/x.png", "C:x.png" and "a/ .. /b.png" fail, since
     * segments are split on either slash and trimmed. A null name throws NullPointerException.
     */
    private static boolean isRelativeInsideFolder( String fileName ) {
        if( fileName.startsWith( "/" ) || fileName.startsWith( "\\" ) || fileName.contains( ":" ) ) {
            return false;
        }
        for( String part : fileName.split( "[/\\\\]" ) ) {
            if( part.trim().equals( ".." ) ) {
                return false;
            }
        }
        return true;
    }


}
