// Stand-in of the host platform: a business rule's unchecked exception.
package kd.bos.exception;

public class KDBizException extends KDException {

    public KDBizException(String message) {
        super(message);
    }

    /** The code's message, with the arguments formatted into its {0}, {1}... */
    public KDBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, java.text.MessageFormat.format(String.valueOf(errorCode.getMessage()), args));
    }
}
