/*
 * Declares the path-based operations on the store: create folders; write, append and search text;
 * download it as text, base64 or touchscreen data; check that a file exists; and delete. Every
 * method may throw, so callers must handle failure on each call.
 */
package si.valrinia.POS_local.data;

import java.util.ArrayList;

/**
 * File store rooted at the folder of one data access credential.
 */
public interface IDataAccessor {
    void CreateFolder(String path) throws Exception;
    void UploadWithOverwrite(String path, String text) throws Exception;
    void UploadWithoutOverwrite(String path, String text) throws Exception;
    void UploadWithoutOverwriteHrvoslog(String path, String text) throws Exception;
    void Delete(String path) throws Exception;
    ArrayList<String> Search(String path, String pattern) throws Exception;
    String DownloadFile(String path) throws Exception;
    String DownloadBase64(String path) throws Exception;
    String DownloadTouchscreen(String path) throws Exception;
    boolean FileExists(String path) throws Exception;
    void AppendTextToFile(String path, String text) throws Exception;
}
