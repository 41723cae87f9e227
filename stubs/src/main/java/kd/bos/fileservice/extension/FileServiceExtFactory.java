// Stand-in of the host platform: gives the file service extensions.
package kd.bos.fileservice.extension;

public class FileServiceExtFactory {

    private static final FileServiceExt ATTACH = new FileServiceExt();
    private static final FileServiceExt DEFAULT = new FileServiceExt();

    public static FileServiceExt getAttachFileServiceExt() {
        return ATTACH;
    }

    public static FileServiceExt getDefaultFileServiceExt() {
        return DEFAULT;
    }
}
