// Stand-in for Apache HttpClient (org.apache.http, not on the class path): the called members only.
package org.apache.http;

import java.io.IOException;
import java.io.InputStream;

public interface HttpEntity {
    long getContentLength();

    Header getContentType();

    InputStream getContent() throws IOException;
}
