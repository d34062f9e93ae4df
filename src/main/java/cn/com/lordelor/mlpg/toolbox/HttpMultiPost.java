/*
 * Uploads one file as a multipart POST on an AsyncTask and reports start, progress and outcome to
 * an optional UploadListener. The constructor fixes the URL and creates the client, request and
 * context. setFilePath and setListener have to be called before execute, because doInBackground
 * reads filePath on the worker thread and onPreExecute already calls the listener. doInBackground
 * sends the entity, getResult turns the response into a code and stores a 200 body in the result
 * field, and onPostExecute chooses the callback from that field and the code. release aborts the
 * request and shuts the client's connection manager down.
 */
package cn.com.lordelor.mlpg.toolbox;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpMultiPost extends AsyncTask<String, Integer, Integer>
{
    final static String TAG = "HttpMultipartPost";
    /**
     * Every header ever passed to addHeader stays here, and each call writes all of them to the
     * request again.
     */
    private final Map<String, String> header = new HashMap<>();
    private HttpClient httpClient;
    private HttpPost httpPost;
    private HttpContext httpContext;
    private UploadListener listener;
    /**
     * Set from the entity's content length just before execute; the progress callback divides by
     * it.
     */
    private long totalSize;
    private String filePath;
    /**
     * Stays null unless a 200 response body was read in full; onPostExecute treats any non-null
     * value as success.
     */
    private Object result;

    public interface UploadListener
    {
        void onStart();

        void onLoading(int percent);

        void onSuccess(Object obj);

        void onFailure(int errorCode);

        void onCancel();
    }

    public void setFilePath(String path)
    {
        filePath = path;
    }

    public void setListener(UploadListener l)
    {
        listener = l;
    }

    public HttpMultiPost(String addrUrl)
    {
        httpClient = new DefaultHttpClient();
        httpPost = new HttpPost(addrUrl);
        httpPost.addHeader("charset", "UTF-8");
        httpContext = new BasicHttpContext();
    }

    /**
     * 添加请求头
     */
    public void addHeader(String key, String value)
    {
        // put replaces an earlier value for the same key, and setHeader replaces rather than adds,
        // so a key given twice ends up as one header with the newer value.
        header.put(key, value);

        Iterator<String> it = header.keySet().iterator();
        while (it.hasNext())
        {
            String key1 = it.next();
            httpPost.setHeader(key1, header.get(key1));

        }

    }

    /**
     * Once the connection manager is shut down the client cannot send again, and the task itself
     * can only run once, so this belongs at the end of an upload.
     */
    public void release()
    {
        httpPost.abort();
        httpClient.getConnectionManager().shutdown();
    }

    @Override
    protected void onPreExecute()
    {
        if (listener != null)
        {
            listener.onStart();
        }
    }

    @Override
    protected Integer doInBackground(String... params)
    {
        try
        {
            try
            {
                // Waits one second before building the entity. An interrupt (a cancel) ends the
                // task before anything is sent.
                Thread.sleep(1000L);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
                return -1;
            }
            MultipartEntityEx multipartContent = new MultipartEntityEx(
                    new MultipartEntityEx.ProgressListener()
                    {
                        public void transferred(long num)
                        {
                            // Turns the byte count num into a percent of totalSize: 250000 of
                            // 1000000 bytes gives (int)(0.25 * 100) = 25.
                            publishProgress((int) ((num / (float) totalSize) * 100));
                        }
                    });
            // We use FileBody to transfer an image
            multipartContent.addPart("photo_file", new FileBody(new File(filePath)));

            // Must run before execute so the progress callback divides by the real length rather
            // than the initial 0.
            totalSize = multipartContent.getContentLength();
            httpPost.setEntity(multipartContent);
            HttpResponse response = httpClient.execute(httpPost, httpContext);

            return getResult(response);
        } catch (Exception e)
        {
            LogcatUtils.e(TAG, "Exception: " + e.toString());
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        if (listener != null)
        {
            listener.onLoading(progress[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        LogcatUtils.e(TAG, "onPostExecute");
        if (listener != null && this.result != null)
        {
            listener.onSuccess(this.result);
        } else if (listener != null && result != -1)
        {
            listener.onFailure(result);
        } else if (listener != null && result == -1)
        {
            listener.onCancel();
        }
    }

    /**
     * Returns a non-200 status unchanged. For 200 it reads the whole body into memory and returns
     * 200. A 200 without an entity, or a read that throws, returns 0 with result still null, which
     * onPostExecute reports as onFailure(0).
     */
    private int getResult(HttpResponse response)
    {
        if (response != null)
        {
            StatusLine status = response.getStatusLine();
            if (status.getStatusCode() != HttpStatus.SC_OK)
            {
                return status.getStatusCode();
            }
            HttpEntity entity = response.getEntity();
            if (entity != null)
            {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // Small fixed buffer: a 1000-byte body needs at least 32 reads, 31 full ones and a
                // last one of 8 bytes.
                byte[] buffer = new byte[32];
                try
                {
                    InputStream is = entity.getContent();
                    int len;
                    while ((len = is.read(buffer)) != -1)
                    {
                        outStream.write(buffer, 0, len);
                    }
                    byte[] data = outStream.toByteArray();
                    outStream.close();
                    is.close();
                    // Decoded as UTF-8 whatever charset the response declares.
                    this.result = new String(data, "utf-8");
                    return HttpStatus.SC_OK;
                } catch (IllegalStateException e)
                {
                    e.printStackTrace();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

        }
        return 0;
    }

    @Override
    protected void onCancelled()
    {
        LogcatUtils.e(TAG, "onCancelled");
        if (listener != null)
        {
            listener.onCancel();
        }
    }
}
