package cn.trinea.android.common.entity;

/**
 * Stand-in for trinea's HttpResponse: the body of one answered HTTP GET.
 */
public class HttpResponse {

    private final String responseBody;

    public HttpResponse(String responseBody) {
        this.responseBody = responseBody;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
