/*
 * Downloads the info-app list as a JSON array from the URL that Settings supplies. getInfoApps
 * opens the connection, doRequest reads the body into a string, and the text is then parsed. Every
 * failure is printed and the method returns null.
 */
package de.gu.core.net;

import android.util.Log;

import de.gu.core.persistence.Settings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Client Klasse für die Kommunikation mit dem Server
 *
 */
public class Client {
	/**
	 * Senden einer HTTP Anfrage
	 * @return die Info-Apps als JSONArray oder null bei einem Fehler
	 */
	public static JSONArray getInfoApps() {
		JSONArray array = null;

		try {
			Log.d("Client", "sending request to get all info apps");
			
			URL url = new URL(Settings.getInstance().getURLforInfoJson());
			URLConnection connection = url.openConnection();
			// Gives up connecting after 5000 ms. No read timeout is set here.
			connection.setConnectTimeout(5000);
			
			String result = doRequest(connection);
			
			Log.d("Client", "request finished");
			
			// If doRequest read nothing, it returns an empty string, which makes parsing throw a
			// JSONException, so null is returned.
			array = new JSONArray(result);
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return array;
	}
	
	/**
	 * Reads the body line by line, ending each line with '\r' in place of the original break. If
	 * reading throws, the method returns whatever it read so far. The finally block closes the
	 * reader in both cases.
	 */
	private static String doRequest(URLConnection connection) {
		StringBuilder responseBuilder = new StringBuilder();
		BufferedReader rd = null;

		try {
			InputStream in = new BufferedInputStream(connection.getInputStream());
			rd = new BufferedReader(new InputStreamReader(in));
			String line;

			while ((line = rd.readLine()) != null) {
				responseBuilder.append(line);
				responseBuilder.append('\r');
			}
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
		} finally {
			try {
				if (rd != null) {
					rd.close();
				}
			} catch (IOException ioEx) {
				ioEx.printStackTrace();
			}
		}

		return responseBuilder.toString();
	}
}
