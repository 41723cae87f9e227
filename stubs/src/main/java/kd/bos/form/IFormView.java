// Stand-in of the host platform: a form's view, as the plug-ins see it.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    <T> T getControl(String key);

    FormShowParameter getFormShowParameter();

    String getPageId();

    String getEntityId();

    <T> T getService(Class<T> type);

    IDataModel getModel();

    void showMessage(String message);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void openUrl(String url);

    Object invokeOperation(String operationKey);

    void addClientCallBack(String name);

    void setVisible(Boolean visible, String... keys);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    IFormView getMainView();

    IFormView getParentView();

    IFormView getViewNoPlugin(String pageId);

    void showForm(FormShowParameter parameter);

    void close();
}
