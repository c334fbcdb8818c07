package au.edu.eldevio.security;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/**
 * A user's browser: sends requests to the test application and keeps the session cookie. It does
 * not follow redirects, so that tests can see them.
 */
public class Browser {
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    public HttpResponse<String> get(String path) throws Exception {
        return send(HttpRequest.newBuilder(uri(path)).GET());
    }

    /**
     * @param form names and values, in turn
     */
    public HttpResponse<String> post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())));
    }

    public String page(String path) throws Exception {
        return get(path).body();
    }

    /**
     * Signs in, and reads the first access page when the application sends there.
     */
    public Browser signIn(String username, String password) throws Exception {
        HttpResponse<String> response = post("/", "signin_username", username, "signin_password", password);
        if (response.statusCode() == 301) get(response.headers().firstValue("Location").get());
        return this;
    }

    private HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static URI uri(String path) {
        return URI.create("http://localhost:" + TestApp.port + path);
    }
}
