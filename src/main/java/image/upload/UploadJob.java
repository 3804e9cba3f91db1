/*
 * Runs as a Callable that reads the whole task file into memory, base64-encodes it without line
 * breaks and sends it with the file name and notify flag as one JSON POST. It waits up to 10 s to
 * connect and 30 s per read, parses the body as a JSON object on success and on error alike, and
 * returns the url field from data or, without data, from the top level.
 */
package image.upload;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import app.api.ApiPaths;

/** Posts the task's image (base64 in JSON) to /api/v2/upload_image; answers the image's URL. */
public class UploadJob<T> implements Callable<String> {
    public final UploadTask task;

    public UploadJob(UploadTask task) {
        this.task = task;
    }

    @Override
    public String call() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("file_name", task.file.getName());
        body.addProperty("notify", task.notify);
        body.addProperty("image", Base64.encodeToString(Files.readAllBytes(task.file.toPath()), Base64.NO_WRAP));
        HttpURLConnection conn = (HttpURLConnection) new URL(ApiPaths.getUrl("/api/v2/upload_image")).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // An error status reads the error stream, which may be null; the empty text then fails
            // when it is read as a JSON object.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonObject answer = JsonParser.parseString(text).getAsJsonObject();
            // An HTTP status of 400 or more and a non-zero errcode both throw, with errmsg as the
            // message when present, else a text such as HTTP 500.
            if (status >= 400 || (answer.has("errcode") && answer.get("errcode").getAsInt() != 0)) {
                throw new java.io.IOException(answer.has("errmsg") ? answer.get("errmsg").getAsString() : "HTTP " + status);
            }
            JsonObject data = answer.has("data") ? answer.getAsJsonObject("data") : answer;
            return data.get("url").getAsString();
        } finally {
            // Disconnect runs on every path, the throws above included.
            conn.disconnect();
        }
    }
}
