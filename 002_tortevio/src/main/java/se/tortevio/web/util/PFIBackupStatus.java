package se.tortevio.web.util;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The PFI backup status as the backup endpoints answer it: the status text in the user's language.
 */
@Getter
@AllArgsConstructor
public class PFIBackupStatus {
    /**
     * Jackson writes this through the getter as the single field "status".
     */
    private final String status;
}
