// Stand-in of the host platform: turns a stored file's path into its download URL on the domain URL setting.
package kd.bos.fileservice.extension;

import kd.bos.url.UrlService;

public class FileServiceExt {

    /** A full URL is returned as it is; a path gives domain + "/attachment/download.do?path=/..."; null when the domain URL is unset. */
    public String getRealPath(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String domain = UrlService.getDomainContextUrl();
        if (domain == null) {
            return null;
        }
        if (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        return domain + "/attachment/download.do?path=" + (path.startsWith("/") ? path : "/" + path);
    }
}
