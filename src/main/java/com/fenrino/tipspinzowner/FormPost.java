package com.fenrino.tipspinzowner;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The form-encoded POST that every screen sends to the backend, for the screens written after the
 * first ones. Call it off the main thread.
 */
public class FormPost {

    /**
     * Posts the builder's parameters to link and returns the reply's lines joined, or "" on a
     * status other than 200 or on any exception.
     */
    public static String post(String link, Uri.Builder builder) {
        String response = "";
        try {
            URL url = new URL(link);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();

            String query = builder.build().getEncodedQuery();
            Log.e("Query", link + " Query is : " + query);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query == null ? "" : query);
            writer.flush();
            writer.close();
            os.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    response += line;
                }
            }
        } catch (Exception e) {
            Log.e("Exception ", "Message is : " + e.getMessage());
        }
        Log.e("Response", "Value is : " + response);
        return response;
    }

    /**
     * The backend folder for the saved userType: "dj" for club owners and DJs, "artist" for
     * companies and artists.
     */
    public static String folder(String userType) {
        return (userType.equals("2") || userType.equals("3")) ? "artist" : "dj";
    }
}
