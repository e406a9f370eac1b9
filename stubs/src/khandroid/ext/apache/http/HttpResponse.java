// Stand-in for khandroid's HttpResponse: the status and body that AppHttpRequest receives.
package khandroid.ext.apache.http;

public class HttpResponse {
    private final StatusLine statusLine;
    private final String content;

    public HttpResponse(StatusLine statusLine, String content) {
        this.statusLine = statusLine;
        this.content = content;
    }

    public StatusLine getStatusLine() {
        return statusLine;
    }

    public String getContent() {
        return content;
    }
}
