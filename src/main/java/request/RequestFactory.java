/*
 * Builds OkHttp multipart pieces for an upload. A file becomes a binary form part named "file"
 * under its own file name, and a string becomes a plain-text body for a form field.
 */
package request;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestFactory {

    public static MultipartBody.Part createFilePart(File file) {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        return MultipartBody.Part.createFormData("file", file.getName(), body);
    }

    public static RequestBody createParams(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }
}
