// Stand-in of the host platform: a form's view; it holds its controls, model and page cache, and records what it is told.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;

public class FormView implements IFormView {

    /** The session's open views by page id. */
    private static final Map<String, IFormView> VIEWS = new LinkedHashMap<>();

    private final FormShowParameter showParameter = new FormShowParameter();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final PageCache pageCache = new PageCache();
    private String pageId;
    private String entityId;
    private IDataModel model;
    private IFormView mainView;
    private IFormView parentView;

    public final List<String> messages = new ArrayList<>();
    public final List<String> tips = new ArrayList<>();
    public final List<String> successes = new ArrayList<>();
    public final List<String> errors = new ArrayList<>();
    public final List<String> openedUrls = new ArrayList<>();
    public final List<String> invokedOperations = new ArrayList<>();
    public final List<String> clientCallBacks = new ArrayList<>();
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    public final List<Object[]> clientActions = new ArrayList<>();
    public final Map<String, Boolean> visible = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    public boolean closed;

    public FormView(String formId) {
        showParameter.setFormId(formId);
        this.entityId = formId;
        this.pageId = formId + "-" + Store.newId();
        this.model = new DataModel(new DynamicObject(formId));
        VIEWS.put(pageId, this);
    }

    public static IFormView find(String pageId) {
        return VIEWS.get(pageId);
    }

    public void addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    public void setPageId(String pageId) {
        VIEWS.remove(this.pageId);
        this.pageId = pageId;
        VIEWS.put(pageId, this);
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setMainView(IFormView mainView) {
        this.mainView = mainView;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    public PageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public <T> T getService(Class<T> type) {
        if (type == IPageCache.class) {
            return type.cast(pageCache);
        }
        if (type == IClientViewProxy.class) {
            return type.cast(new IClientViewProxy() {
                @Override
                public void setEntryProperty(String key, String property, Object value) {
                    clientActions.add(new Object[]{"setEntryProperty", key, property, value});
                }

                @Override
                public void addAction(String name, Object value) {
                    clientActions.add(new Object[]{name, value});
                }
            });
        }
        return null;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public void showMessage(String message) {
        messages.add(message);
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        successes.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        errors.add(message);
    }

    @Override
    public void openUrl(String url) {
        openedUrls.add(url);
    }

    @Override
    public Object invokeOperation(String operationKey) {
        invokedOperations.add(operationKey);
        return null;
    }

    @Override
    public void addClientCallBack(String name) {
        clientCallBacks.add(name);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key, metadata);
    }

    @Override
    public IFormView getMainView() {
        return mainView;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return find(pageId);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void close() {
        closed = true;
        VIEWS.remove(pageId);
    }
}
