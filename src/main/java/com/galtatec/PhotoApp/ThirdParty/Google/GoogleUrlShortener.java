/*
 * Shortens one URL by POSTing it as JSON to Google's URL shortener service and returning the id
 * field of the reply. The long URL is fixed at construction, and each call to shorten() runs a
 * synchronous HTTP request through the client and URI obtained from JSONFactoryV2. Network and
 * parse failures are logged, and the method returns an empty string instead of throwing.
 */
package com.galtatec.PhotoApp.ThirdParty.Google;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.JSONFactoryV2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class GoogleUrlShortener
{
	private final String toShorten;

	public GoogleUrlShortener(String toShorten)
	{
		this.toShorten = toShorten;
	}

	public String shorten()
	{
		return getJSONFromUrl("https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY", toShorten);
	}

	private String getJSONFromUrl(String url, String urlToShorten)
	{
		InputStream is = null;
		BufferedReader reader = null;

		String json = "";
		String shortened = "";

		try
		{
			HttpClient httpClient = JSONFactoryV2.client();
			HttpPost httpPost = new HttpPost(JSONFactoryV2.uri(url));

			// JSONObject.quote escapes the URL and wraps it in quotes, so a URL containing quotes
			// or backslashes still produces a valid JSON body.
			String jsonAttr = "{\"longUrl\":" + JSONObject.quote(urlToShorten) + "}";

			httpPost.setEntity(new StringEntity(jsonAttr));
			httpPost.setHeader("Content-Type", "application/json");
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();
			is = httpEntity.getContent();

			reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ( (line = reader.readLine()) != null)
				sb.append(line + "\n");

			json = sb.toString();
			Log.v("GaltaTec.Debug.JSON", json);
		}
		catch (Exception e)
		{
			Log.printStackTrace(e);
			// The finally block below still runs before this return, so the streams are closed on
			// the failure path too.
			return "";
		}
		finally
		{
			// Each close has its own try block, so a failure closing the reader still lets the
			// stream close.
			try
			{
				reader.close();
			}
			catch (Exception e)
			{
				Log.printStackTrace(e);
			}

			try
			{
				is.close();
			}
			catch (Exception e)
			{
				Log.printStackTrace(e);
			}
		}

		try
		{
			JSONObject jObj = new JSONObject(json);
			// optString returns an empty string when the reply has no id instead of throwing.
			shortened = jObj.optString("id");
		}
		catch (Exception e)
		{
			Log.printStackTrace(e);
		}

		return shortened;
	}
}
