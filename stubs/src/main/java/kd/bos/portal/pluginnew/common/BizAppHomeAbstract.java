// Stand-in of the host platform: base of app home page plug-ins; records the keys it listens to.
package kd.bos.portal.pluginnew.common;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public abstract class BizAppHomeAbstract extends AbstractFormPlugin implements ClickListener {

    protected final Log logger = LogFactory.getLog(getClass());

    private final List<String> clickListenerKeys = new ArrayList<>();
    private final List<String> itemClickListenerKeys = new ArrayList<>();

    public IPageCache getPageCache() {
        return getView().getService(IPageCache.class);
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            clickListenerKeys.add(key.toLowerCase());
        }
    }

    public void addItemClickListeners(String... keys) {
        for (String key : keys) {
            itemClickListenerKeys.add(key.toLowerCase());
        }
    }

    public List<String> getClickListenerKeys() {
        return clickListenerKeys;
    }

    public List<String> getItemClickListenerKeys() {
        return itemClickListenerKeys;
    }

    protected void knowledgeSearch() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    protected abstract IFormView getCurrentView();

    protected abstract String getBillFormId();

    protected abstract void showHotQuestion(Object result, String entityUrl);
}
