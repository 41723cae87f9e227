// Stand-in of the host platform: builds a web-office page URL on the domain URL setting.
package kd.bos.mvc.form.helper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;

import kd.bos.url.UrlService;

public class WebOfficeBrowserHelper {

    /** domain + "/index.html?formId=...&params=<JSON>"; null when the domain URL is unset. */
    public static String buildUrl(WebOfficeBrowserParam param) {
        String domain = UrlService.getDomainContextUrl();
        if (domain == null) {
            return null;
        }
        if (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        StringBuilder url = new StringBuilder(domain).append("/index.html?formId=")
                .append(URLEncoder.encode(param.getFormId(), StandardCharsets.UTF_8));
        if (param.getParams() != null) {
            url.append("&params=").append(URLEncoder.encode(JSON.toJSONString(param.getParams()), StandardCharsets.UTF_8));
        }
        return url.toString();
    }
}
