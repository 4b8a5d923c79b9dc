// Stand-in for the ESL server's refusal of a link or unlink request, with its result code.
package se.tortevio.basesupport.pojo.exception;

import se.tortevio.basesupport.pojo.globalenum.ResultCode;

public class LinkError extends Exception {

    private final ResultCode errorCause;

    public LinkError(ResultCode errorCause) {
        super(errorCause.name());
        this.errorCause = errorCause;
    }

    public ResultCode getErrorCause() {
        return errorCause;
    }
}
