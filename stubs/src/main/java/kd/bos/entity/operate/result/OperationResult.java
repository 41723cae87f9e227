// Stand-in of the host platform: the outcome of an operation, with its validation errors.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResult;

public class OperationResult {

    private final List<ValidateResult> errors = new ArrayList<>();
    private final List<Object> successPkIds = new ArrayList<>();
    private String message;

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public void addError(ValidateResult error) {
        errors.add(error);
        message = error.getMessage();
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public ValidateResultCollection getValidateResult() {
        return new ValidateResultCollection();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The validation errors of the operation. */
    public class ValidateResultCollection {
        public List<ValidateResult> getValidateErrors() {
            return errors;
        }
    }
}
