// Stand-in of the host platform: base of app home page plug-ins; records the keys it listens to, finds knowledge articles.
package kd.bos.portal.pluginnew.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.bos.url.UrlService;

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

    /** Hands the knowledge articles of the current bill form (portal_knowledge records by formid) to showHotQuestion. */
    protected void knowledgeSearch() {
        String formId = getBillFormId();
        List<Map<String, Object>> articles = new ArrayList<>();
        for (DynamicObject r : Store.find("portal_knowledge", new QFilter[]{new QFilter("formid", "=", formId)})) {
            articles.add(r.getValues());
        }
        String domain = UrlService.getDomainContextUrl();
        showHotQuestion(articles, domain == null || formId == null || formId.isEmpty() ? null : domain + "/index.html?formId=" + formId);
    }

    protected abstract IFormView getCurrentView();

    protected abstract String getBillFormId();

    protected abstract void showHotQuestion(Object result, String entityUrl);
}
