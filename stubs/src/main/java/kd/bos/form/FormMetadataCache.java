// Stand-in of the host platform: form configurations by form number.
package kd.bos.form;

public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
