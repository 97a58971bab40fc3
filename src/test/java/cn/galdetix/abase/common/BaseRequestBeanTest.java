/*
 * Exercises how BaseRequestBean builds requests. Form-data params and files become one multipart
 * body, and toGBK_Encrypt places its value in the url params, a named form field or a raw JSON
 * body. Calling toGBK_Encrypt again on the same bean replaces the earlier value instead of adding
 * a second one.
 */
package cn.galdetix.abase.common;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestBeanTest {

    /**
     * Reads part i's Content-Disposition header, which holds the form name and, for files, the
     * filename.
     */
    private static String disposition(MultipartBody body, int i) {
        return body.part(i).headers().get("Content-Disposition");
    }

    @Test
    public void formDataPartsFollowTheirFromDataBeans() throws Exception {
        File a = File.createTempFile("img", ".jpg");
        File b = File.createTempFile("pic", ".jpg");
        Files.write(a.toPath(), new byte[]{1, 2, 3});
        BaseRequestBean request = new BaseRequestBean();
        request.putFromDataParam("name", "张三");
        // The null-named param is dropped, so five parts remain: 1 name, 1 avatar, 2 photos and 1
        // data.
        request.putFromDataParam(null, "ignored");
        request.putFromDataParam("avatar", a);
        // A file list under one name becomes one part per file, so photos takes parts 2 and 3.
        request.putFromDataParam("photos", Arrays.asList(a, b));
        request.setBodyFormDataName("data");
        // The second argument names the form field that gets the value, matching
        // setBodyFormDataName. The value is sent as given, without url encoding, as the last
        // assert shows.
        request.toGBK_Encrypt("encrypted+/=", "data", null);

        List<RequestBody> bodies = request.bodys();
        assertEquals(1, bodies.size());
        MultipartBody body = (MultipartBody) bodies.get(0);
        assertEquals(5, body.size());
        assertEquals("form-data; name=\"name\"", disposition(body, 0));
        assertEquals("form-data; name=\"avatar\"; filename=\"" + a.getName() + "\"", disposition(body, 1));
        // The part's media type follows the .jpg extension, and its length is the file's three
        // bytes.
        assertEquals("image/jpeg", body.part(1).body().contentType().toString());
        assertEquals(3, body.part(1).body().contentLength());
        assertEquals("form-data; name=\"photos\"; filename=\"" + b.getName() + "\"", disposition(body, 3));
        assertEquals("form-data; name=\"data\"", disposition(body, 4));
        Buffer buffer = new Buffer();
        body.part(4).body().writeTo(buffer);
        assertEquals("encrypted+/=", buffer.readUtf8());
    }

    @Test
    public void urlParamsValueIsGbkEncoded() {
        BaseRequestBean request = new BaseRequestBean();
        request.toGBK_Encrypt("{\"n\":\"中 +\"}", null, null);
        // In GBK, 中 takes the two bytes D6 D0. The space becomes + and the literal + becomes %2B,
        // as in form url encoding.
        assertEquals("%7B%22n%22%3A%22%D6%D0+%2B%22%7D", request.getAllUrlParams().get("params"));
    }

    @Test
    public void resentRequestSendsItsNewUrlValue() {
        BaseRequestBean request = new BaseRequestBean();
        request.putUrlParams("shop", "1");
        request.toGBK_Encrypt("a", null, null);
        // Reading the params once before the second call checks that the first read does not
        // freeze the value.
        request.getAllUrlParams();
        request.toGBK_Encrypt("b", null, null);
        assertEquals("b", request.getAllUrlParams().get("params"));
    }

    @Test
    public void resentFormDataCarriesTheValueOnce() {
        BaseRequestBean request = new BaseRequestBean();
        request.setBodyFormDataName("data");
        request.toGBK_Encrypt("a", "data", null);
        // The same holds for the body: building it twice still gives one part, not one per call.
        request.bodys();
        assertEquals(1, ((MultipartBody) request.bodys().get(0)).size());
    }

    @Test
    public void rawBodyEscapesTheValue() throws Exception {
        BaseRequestBean request = new BaseRequestBean();
        request.setBodyRawName("data");
        request.toGBK_Encrypt("{\"n\":\"a\\b\"}", null, "data");
        Buffer buffer = new Buffer();
        ((RequestBody) request.bodys().get(0)).writeTo(buffer);
        // The value is embedded as a JSON string under the raw name. Quotes become \" and the
        // backslash doubles, so the body parses back to the original text.
        assertEquals("{\"data\": \"{\\\"n\\\":\\\"a\\\\b\\\"}\"}", buffer.readUtf8());
    }
}
