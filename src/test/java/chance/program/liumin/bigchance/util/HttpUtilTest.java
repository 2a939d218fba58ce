/*
 * Builds a login request by hand: a head with an empty token and a body carrying a User made from
 * USER and the given password. Gson turns it into JSON and HttpUtil posts it to the login URL. The
 * OkHttp callback completes a future, which login() waits on for up to 10 seconds before returning
 * the reply's responseBody. The right password must give S00001 and a wrong one any other code.
 */
package chance.program.liumin.bigchance.util;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import chance.program.liumin.bigchance.Global.GlobalName;
import chance.program.liumin.bigchance.Jobs;
import chance.program.liumin.bigchance.entity.HttpRequest;
import chance.program.liumin.bigchance.entity.RequestBody;
import chance.program.liumin.bigchance.entity.RequestHead;
import chance.program.liumin.bigchance.entity.User;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The request path every job rests on: the encrypted JSON envelope reaches the server, which reads it. */
public class HttpUtilTest extends Jobs {

    private static JSONObject login(String password) throws Exception {
        HttpRequest request = new HttpRequest();
        RequestHead head = new RequestHead();
        head.setToken("");
        RequestBody<User> body = new RequestBody<>();
        body.setRequestData(new User(USER, password));
        request.setRequestHead(head);
        request.setRequestBody(body);
        CompletableFuture<String> reply = new CompletableFuture<>();
        HttpUtil.getInstance().sendPostRequest(GlobalName.loginUrl, new Gson().toJson(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure completes the future with an error, so get() throws at once instead of
                // waiting out the timeout.
                reply.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's callback thread. The body is read into a string once and handed
                // to the waiting test thread.
                reply.complete(response.body().string());
            }
        });
        // get() throws TimeoutException if no reply comes within 10 seconds. A reply without
        // responseBody makes getJSONObject throw.
        return new JSONObject(reply.get(10, TimeUnit.SECONDS)).getJSONObject("responseBody");
    }

    @Test
    public void envelopeIsDecodedByTheServer() throws Exception {
        assertEquals("S00001", login(PASSWORD).getString("resultCode"));
        // Any code other than S00001 passes for a wrong password, so the test does not pin the
        // exact failure code.
        assertFalse("S00001".equals(login("wrong").getString("resultCode")));
    }
}
