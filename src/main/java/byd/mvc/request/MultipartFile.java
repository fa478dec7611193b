/*
 * Wraps one Commons FileUpload FileItem, exposing its form field name, the client's bare file
 * name, its content type, size and stream, and saving it to a file.
 */
package byd.mvc.request;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;

public class MultipartFile {

    private FileItem fileItem;
    private long size;

    public MultipartFile(FileItem item) {
        this.fileItem = item;
        // The size is read once, at construction.
        this.size = fileItem.getSize();
    }

    public String getName() {
        return this.fileItem.getFieldName();
    }

    public String getOriginalFilename() {
        String fullFileName = this.fileItem.getName();
        if (fullFileName == null) {
            return "";
        }
        // The last "/" is tried first and "\\" only when there is none. "C:\\docs\\a.txt" gives
        // "a.txt", while "a/b\\c" gives "b\\c".
        int pos = fullFileName.lastIndexOf("/");
        if (pos == -1) {
            pos = fullFileName.lastIndexOf("\\");
        }
        if (pos != -1) {
            return fullFileName.substring(pos + 1);
        }
        return fullFileName;
    }

    public String getContentType() {
        return fileItem.getContentType();
    }

    public long getSize() {
        return size;
    }

    public InputStream getInputStream() throws IOException {
        return fileItem.getInputStream();
    }

    public void saveTo(String path) throws Exception {
        File file = new File(path);
        // Missing parent directories are created before FileItem.write stores the file.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        fileItem.write(file);
    }
}
