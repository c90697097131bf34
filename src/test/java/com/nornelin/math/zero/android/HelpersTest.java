/*
 * Calls the static Helpers directly against the test application context and checks each result.
 * The file round trip shows that a missing file reads as null, both before saving and after
 * clearing. The other tests pin the exact form-encoded query, read back Robolectric's latest
 * toast, and cover a past date, a future date, a wrong format and null for the birthday rule.
 */
package com.nornelin.math.zero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The saved files, request encoding, error toasts and birthday rule that the screens rest on.
 */
public class HelpersTest extends AppTest {

    @Test
    public void savedTextIsReadBackUntilCleared() {
        assertNull(Helpers.getData(app(), "ghi-chu.json"));
        Helpers.saveData(app(), "Bé học đếm", "ghi-chu.json");
        assertEquals("Bé học đếm", Helpers.getData(app(), "ghi-chu.json"));
        Helpers.clearData(app(), "ghi-chu.json");
        assertNull(Helpers.getData(app(), "ghi-chu.json"));
    }

    @Test
    public void paramsAreUrlEncoded() throws Exception {
        // A LinkedHashMap keeps insertion order, so the expected string can put type before name;
        // an empty value still yields type= rather than being dropped.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", "");
        params.put("name", "Bé & mẹ");
        // Form encoding turns each space into +, the ampersand into %26 and each accented letter
        // into its UTF-8 bytes, so the raw & cannot split the name into a second pair.
        assertEquals("type=&name=B%C3%A9+%26+m%E1%BA%B9", Helpers.getPostDataString(params));
        assertEquals("https://x.example/a?type=&name=B%C3%A9+%26+m%E1%BA%B9", Helpers.encodeUrl("https://x.example/a", params));
    }

    @Test
    public void errorToastsShowTheServersMessageTheStatusOrTheNetwork() {
        // The 401 has a JSON body with a message field, so that message is shown. The 500 is
        // passed as a bare NetworkResponse whose HTML body has no such field, so the status code
        // is shown instead. A NoConnectionError carries no response at all and gets the network
        // text.
        Helpers.toastVolleyMessage(new VolleyError(new NetworkResponse(401,
                "{\"message\":\"Sai mật khẩu\"}".getBytes(StandardCharsets.UTF_8), false, 0, null)), app());
        assertEquals("Sai mật khẩu", ShadowToast.getTextOfLatestToast());
        Helpers.toastVolleyMessage(new NetworkResponse(500, "<html>".getBytes(StandardCharsets.UTF_8), false, 0, null), app());
        assertEquals("Lỗi máy chủ (500)", ShadowToast.getTextOfLatestToast());
        Helpers.toastVolleyMessage(new NoConnectionError(), app());
        assertEquals("Kết nối mạng có vẻ bị gián đoạn, hãy kiểm tra và thử lại!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBirthdayIsValidWhenItParsesAndIsPast() {
        assertTrue(Helpers.checkBirthdayValid("2019-05-01T00:00:00"));
        assertFalse(Helpers.checkBirthdayValid("2999-05-01T00:00:00"));
        assertFalse(Helpers.checkBirthdayValid("01/05/2019"));
        assertFalse(Helpers.checkBirthdayValid(null));
    }
}
