// Stand-in of the host platform: a stored attachment's key and file path.
package kd.bos.servicehelper;

public class AttachmentDto {

    private long attPk;
    private String resourcePath;

    public long getAttPk() {
        return attPk;
    }

    public void setAttPk(long attPk) {
        this.attPk = attPk;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }
}
