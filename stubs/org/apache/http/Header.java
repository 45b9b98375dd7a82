// Stand-in for Apache HttpClient (org.apache.http, not on the class path): the called members only.
package org.apache.http;

public interface Header {
    String getName();

    String getValue();
}
