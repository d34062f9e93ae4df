/*
 * Checks a multipart upload end to end against a local stub server whose port comes from the
 * stub.server.port system property. upload() wires an HttpMultiPost to a Recorder, starts it and
 * waits until a closing callback sets ended. The test then checks the progress trail and reads the
 * stored image back through the URL that EditBox.resolveUploadImage takes from the answer. Last,
 * it checks that a path the server does not serve reports its HTTP status as the failure code.
 */
package cn.com.lordelor.mlpg.toolbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.lordelor.mlpg.AppTestBase;
import cn.com.lordelor.mlpg.views.EditBox;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class HttpMultiPostTest extends AppTestBase {

    /** Records what the upload reports. */
    static class Recorder implements HttpMultiPost.UploadListener {
        final List<Integer> percents = new ArrayList<Integer>();
        Object body;
        Integer failure;
        boolean ended;

        public void onStart() {
        }

        public void onLoading(int percent) {
            percents.add(percent);
        }

        public void onSuccess(Object obj) {
            body = obj;
            ended = true;
        }

        public void onFailure(int errorCode) {
            failure = errorCode;
            ended = true;
        }

        public void onCancel() {
            ended = true;
        }
    }

    private static Recorder upload(String path, File file) {
        HttpMultiPost post = new HttpMultiPost("http://127.0.0.1:" + System.getProperty("stub.server.port") + path);
        Recorder recorder = new Recorder();
        post.setFilePath(file.getPath());
        post.setListener(recorder);
        post.execute();
        // waitFor comes from AppTestBase; it polls until onSuccess, onFailure or onCancel has run,
        // so the asserts below read finished values.
        waitFor(() -> recorder.ended);
        return recorder;
    }

    @Test
    public void uploadsTheFileWithProgressAndHandsBackTheAnswer() throws Exception {
        File file = File.createTempFile("photo", ".png");
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) {
            // i * 7 cast to byte gives a pattern that is not constant, so a cut-off or shifted
            // copy fails the byte comparison.
            bytes[i] = (byte) (i * 7);
        }
        Files.write(file.toPath(), bytes);

        Recorder ok = upload("/api/upload.php", file);
        // More than one report, ending at 100, shows progress came during the upload and not only
        // at its end.
        assertTrue(ok.percents.size() > 1 && ok.percents.get(ok.percents.size() - 1) == 100);
        try (InputStream in = new URL(EditBox.resolveUploadImage(ok.body)).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        Recorder refused = upload("/api/nothing.php", file);
        assertNull(refused.body);
        // The 404 reaches the listener as its error code, and body stays null.
        assertEquals(404, (int) refused.failure);
    }
}
