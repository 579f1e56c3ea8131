/*
 * Implements IDataAccessor over HTTP. Each operation becomes a GET or POST to a base address plus
 * an action path, with a key query parameter made from the API key and the file path. Uploads post
 * the base64 form of the text's Cp1250 bytes. Downloads read the body as UTF-8, and DownloadFile
 * also decodes base64 back into Cp1250 text. Every request builds and closes its own client with
 * 60-second timeouts. The birobox.address system property, when set, replaces the base address.
 */
package si.valrinia.POS_local.data;

import android.util.Base64;

import com.dropbox.core.DbxException;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

import si.valrinia.POS_local.GGlobals;

public class BiroboxDataAccessor implements IDataAccessor {

    /**
     * Static, so the address picked by the latest constructor call applies to every instance.
     */
    private static String ADDRESS = "https://next1.dataserver.example/api/data/";
    private String apiKey;

    public BiroboxDataAccessor(String key, IDataAccessorCaller idac){
        apiKey = key;
        idac.onDataAccessorInstantiationCompleted(this);
        // GGlobals.IS_PRODUCTION selects which of the two servers the requests go to.
        if(GGlobals.IS_PRODUCTION){
            ADDRESS = "https://next1.dataserver.example/api/data/";
        }
        else{
            ADDRESS = "https://next4.dataserver.example/api/data/";
        }

    }


    public void CreateFolder(String path) throws Exception {
    }

    public void UploadWithOverwrite(String path, String text) throws Exception {
        // FixPath encodes every slash, so the whole key/path string travels as one query value.
        // Key "abc" and path "dir/a b.txt" give key=abc%2Fdir%2Fa%20b.txt.
        Post("post?key=" + FixPath(apiKey + "/" + path), text);
    }

    public void UploadWithoutOverwrite(String path, String text) throws Exception {
    }


    public void UploadWithoutOverwriteHrvoslog(String path, String text) throws Exception {
        // The server must answer with the exact body "Success"; any other body is thrown back
        // inside the exception message.
        String response = Post("post/hrvoslog?key=" + FixPath(apiKey + "/" + path), text);
        if(!response.equals("Success"))
            throw new Exception("Upload eslog call failed! " + response);
    }

    public void Delete(String path) throws Exception {
        // The response body is read but not checked.
        FetchString("delete?key=" + FixPath(apiKey + "/" + path));
    }

    public ArrayList<String> Search(String path, String pattern) throws Exception {
        // The pattern is appended as one more path segment. The body is parsed as a JSON array of
        // names after the missing-key check.
        String json = FetchString("search?key=" + FixPath(apiKey + "/" + path + "/" + pattern));
        checkIfNotExistsException(json);
        return new Gson().fromJson(json, new ArrayList<String>().getClass());
    }

    public String DownloadFile(String path) throws Exception {
        String entity = FetchString("get?key=" + FixPath(apiKey + "/" + path));
        checkIfNotExistsException(entity);
        //Decode base64 to cp1250
        byte[] decoded = Base64.decode(entity, Base64.DEFAULT);
        // The server sends base64; decoding it and reading the bytes as Cp1250 mirrors the
        // encoding done in Post.
        return new String(decoded, "Cp1250");
    }
    public String DownloadBase64(String path)throws Exception {
        // Unlike DownloadFile, the body is returned still base64-encoded.
        String entity = FetchString("getbin?key=" + FixPath(apiKey + "/" + path));
        checkIfNotExistsException(entity);
        return entity;
    }

    public String DownloadTouchscreen(String path)throws Exception {
        String entity = FetchString("get/touchscreen?key=" + FixPath(apiKey + "/" + path));
        checkIfNotExistsException(entity);
        return entity;
    }
    public boolean FileExists(String path) throws DbxException {
        return false;
    }
    public void AppendTextToFile(String path, String text) throws Exception {
    }

    private String Post(String uri, String data) throws IOException {

        CloseableHttpClient httpClient = createHttpClient();

        // The system property is read on every request, so changing it takes effect on the next
        // call.
        HttpPost request = new HttpPost(System.getProperty("birobox.address", ADDRESS) + uri);

        //Encode to base64
        String encoded = Base64.encodeToString(data.getBytes("Cp1250"), Base64.DEFAULT);

        StringEntity params = new StringEntity(encoded);
        request.setEntity(params);

        HttpResponse response = httpClient.execute(request);

        if(response != null){
            HttpEntity entity = response.getEntity();

            int statusCode = response.getStatusLine().getStatusCode();
            // Only 5xx statuses throw. Other statuses, including 4xx, return their body as if it
            // were data, and callers detect errors by its text. The client is closed on both
            // paths.
            if (statusCode >= 500 && statusCode < 600) {
                httpClient.close();
                throw new IOException("Internal server error " +  response.getStatusLine().getReasonPhrase());
            }
            else{
                String body = IOUtils.toString(entity.getContent(), "UTF-8");
                httpClient.close();
                return body;
            }
        }

        // Reached only when execute returns no response.
        return null;
    }

    private String FetchString(String uri) throws   Exception {
        CloseableHttpClient httpClient = createHttpClient();

        HttpGet request = new HttpGet(System.getProperty("birobox.address", ADDRESS) + uri);
        HttpResponse response = httpClient.execute(request);

        if(response != null){
            HttpEntity entity = response.getEntity();

            // No status check here: error bodies come back as normal strings and are caught by
            // checkIfNotExistsException.
            String body = IOUtils.toString(entity.getContent(), "UTF-8");
            httpClient.close();
            return body;
        }

        return null;
    }

    private String FixPath(String path) {
        //Fix for //
        String fixed = path.replace("\\\\", "/").replace("//", "/").replace("\\", "/");
        //Hyperlink standards
        fixed = fixed.replace("/", "%2F").replace(" ", "%20").replace("+", "%2B");
        return fixed;
    }

    private CloseableHttpClient createHttpClient() {
        // The value of 60 becomes 60000 ms each for connecting, waiting for a pooled connection
        // and reading from the socket.
        int maxTimeOut = 60; //Seconds
        return createHttpClient(maxTimeOut);
    }

    private CloseableHttpClient createHttpClient(int maxTimeOut) {
        //Modify timeout
        RequestConfig requestConfig = RequestConfig.custom()
                //Seconds to milliseconds
                .setConnectTimeout(maxTimeOut * 1000)
                .setConnectionRequestTimeout(maxTimeOut * 1000)
                .setSocketTimeout(maxTimeOut * 1000).build();

        return HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build();
    }

    private void checkIfNotExistsException(String body) throws Exception {
        if(!body.isEmpty()){
            // Only the first 50 characters are searched, so the message must appear near the start
            // of the body.
            if (body.substring(0, Math.min(50, body.length())).contains("The root directory of this key does not exist")){
                throw new KeyDoesntExistException("The root directory of this key does not exist");
            }
        }
        // An empty body passes both checks and is returned to the caller.
        if(body.startsWith("Could not find file")) {
            throw new KeyDoesntExistException("Could not find file");
        }
    }
}
