// Stand-in of the host platform: the file service, files kept in the folder named by setting fileservice.root.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileService {

    /** The file at this path under the root; null when the root is unset or there is no such file. */
    public InputStream getInputStream(String path) {
        String root = System.getProperty("fileservice.root");
        if (root == null || path == null) {
            return null;
        }
        Path file = file(root, path);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            return Files.newInputStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the content to this path under the root, folders made as needed, a file there replaced (stand-in's own). */
    public void save(String path, InputStream in) {
        String root = System.getProperty("fileservice.root");
        if (root == null) {
            throw new IllegalStateException("setting fileservice.root is not set");
        }
        Path file = file(root, path);
        try (in) {
            Files.createDirectories(file.getParent());
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path file(String root, String path) {
        return Paths.get(root, path.startsWith("/") ? path.substring(1) : path);
    }
}
