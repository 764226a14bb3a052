/*
 * Downloads the text file ads_exit.txt from the app's base URL and returns its body as a string,
 * or null on any failure. fetchExitAds opens a GET connection and hands the buffered stream to
 * readStream, which joins the lines and closes the stream. The call blocks on the network, so it
 * belongs off the main thread.
 */
package com.elrovik.background.changer.eraser.autobackground.newapps;

import android.util.Log;

import com.elrovik.background.changer.eraser.autobackground.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class AdsExitFetcher
{
    private static final String	TAG	= "AdsExitFetcher";

// ///////////////////////////////////////////////////////////
// // Reads an InputStream and converts it to a String.
// ///////////////////////////////////////////////////////////
	private String readStream(InputStream stream)
	{
		// Every line gets a trailing '\n', so a body of lines "a" and "b" comes back as "a\nb\n"
		// whatever line endings it used.
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		StringBuilder builder = new StringBuilder();

		String line;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				builder.append(line);
				builder.append('\n');
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// A body cut off part way is a failure, not a shorter list.
			return null;
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return builder.toString();
	}

	public String fetchExitAds(String urlStr) {
		try {
			// Every failure, including a malformed URL or a failed connection, is logged under TAG
			// and turns into a null return.
			URL url = new URL(AppUtils.baseUrl + "/ads_exit.txt");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
			return readStream(inputStream);
		}
		catch (MalformedURLException e) {
			Log.e(TAG, "MalformedURLException: " + e.getMessage());
		}
		catch (ProtocolException e) {
			Log.e(TAG, "ProtocolException: " + e.getMessage());
		}
		catch (IOException e) {
			Log.e(TAG, "IOException: " + e.getMessage());
		}
		catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
		}
		return null;
	}
}
