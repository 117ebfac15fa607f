/*
 * Fetches this app's ad configuration over HTTP on an AsyncTask and reports it through
 * ApiCallback. getApiCall starts getAdsData, whose doInBackground requests the service with the
 * package name as app_id. It parses a non-empty body into an AdResponse, publishes it in
 * Constant.adResponse, caches it in preferences under AD_RESPONSE and passes it to setData. Empty
 * bodies and protocol, I/O or JSON errors end in setData(null).
 */
package com.belrotor.videokitnew.model.model;

import android.app.Activity;
import android.os.AsyncTask;

import com.belrotor.videokitnew.network.PreferenceConnector;
import com.belrotor.videokitnew.utils.Constant;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.HttpGet;

import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.impl.client.BasicResponseHandler;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class MainApi
{

	private ApiCallback apiCallback;

	public interface ApiCallback
	{
		/**
		 * Called from doInBackground, so it runs on the worker thread, not the main thread; null
		 * means no usable response.
		 */
		void setData(AdResponse adResponse);
	}

	public MainApi(ApiCallback apiCallback)
	{
		this.apiCallback = apiCallback;
	}

	public void getApiCall(Activity activity)
	{
		new getAdsData(activity).execute();
	}

	public class getAdsData extends AsyncTask<String, Void, Void>
	{

		private Activity activity;
		/**
		 * Created per task and shut down in finally, so each task makes one request with its own
		 * client.
		 */
		HttpClient Client = new DefaultHttpClient();

		public getAdsData(Activity activity)
		{
			this.activity = activity;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}


		@SuppressWarnings("deprecation")
		@Override
		public Void doInBackground(String... params)
		{
			try
			{
				HttpGet get = new HttpGet("http://adserver.example/Ads/Services/app_services.php?app_id=" + activity.getPackageName());

				BasicResponseHandler handler = new BasicResponseHandler();
				// BasicResponseHandler returns the body for success statuses and throws for status
				// 300 and above, which lands in the ClientProtocolException branch.
				String Response = Client.execute(get, handler);

				if (Response != null && Response.length() > 0)
				{
					try
					{
						// Rejects a body that is not a JSON object before parsing it
						JSONObject jsonObject = new JSONObject(Response);
						Type responseType = new TypeToken<AdResponse>()
						{
						}.getType();
						AdResponse adResponse = new Gson().fromJson(Response, responseType);

						Constant.adResponse = adResponse;
						// Re-serialises the parsed object, so the cached string holds only the
						// fields AdResponse maps, not the raw body.
						String adResponseJson = new Gson().toJson(adResponse);
						PreferenceConnector.writeString(activity, "AD_RESPONSE",adResponseJson );
						apiCallback.setData(adResponse);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						apiCallback.setData(null);
					}

				}
				else
				{
					apiCallback.setData(null);
				}
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				apiCallback.setData(null);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				apiCallback.setData(null);
			}
			finally
			{
				Client.getConnectionManager().shutdown();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

		}
	}
}
