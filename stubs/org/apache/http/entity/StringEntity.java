// Stand-in for Apache HttpClient (org.apache.http, not on the class path): the called members only.
package org.apache.http.entity;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/** A text body, sent as text/plain in the given charset. */
public class StringEntity implements HttpEntity {
    private final byte[] content;
    private final String contentType;

    public StringEntity(String string, String charset) throws UnsupportedEncodingException {
        String cs = charset == null ? "ISO-8859-1" : charset;
        content = string.getBytes(cs);
        contentType = "text/plain; charset=" + cs;
    }

    @Override
    public long getContentLength() {
        return content.length;
    }

    @Override
    public Header getContentType() {
        return new Header() {
            @Override
            public String getName() {
                return "Content-Type";
            }

            @Override
            public String getValue() {
                return contentType;
            }
        };
    }

    @Override
    public InputStream getContent() {
        return new ByteArrayInputStream(content);
    }
}
