/*
 * Sends form posts over HTTP and returns the raw reply as a string. getSlcNewAppts builds a client
 * and salon form, and cancelBizAppt passes a caller's form through. Both end in post, which
 * rewrites the host when asked, URL-encodes the fields, writes them and reads the whole reply.
 * Background tasks elsewhere call post directly.
 */
package com.fenvarix.blownaway;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Posts forms to the salon's server. Each call returns the answer's body, or "" when the request
 * fails in any way. When the system property appts.server is set (e.g. http://localhost:8080),
 * it takes the place of the scheme and host of every URL.
 */
public class ServerMethod {

    public String getSlcNewAppts(String api, String clientId, String slcId) {
        List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("client_id", clientId));
        postValues.add(new BasicNameValuePair("slc_id", slcId));
        return post(api, postValues);
    }

    public static String cancelBizAppt(String url, List<NameValuePair> postValues) {
        return post(url, postValues);
    }

    static String post(String url, List<NameValuePair> postValues) {
        try {
            // getFile keeps the path and query, so only the scheme, host and port change to the
            // property's value.
            String server = System.getProperty("appts.server", "");
            if (!server.isEmpty()) {
                url = server + new URL(url).getFile();
            }
            StringBuilder form = new StringBuilder();
            for (NameValuePair pair : postValues) {
                // Pairs are joined with & and each name and value is UTF-8 URL-encoded, with a
                // null value sent as empty: client_id 7 and slc_id 70 give client_id=7&slc_id=70.
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(pair.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // The \A delimiter makes the whole stream one token; an empty body has no token, so
            // the answer is "".
            Scanner body = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            String answer = body.hasNext() ? body.next() : "";
            body.close();
            return answer;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
