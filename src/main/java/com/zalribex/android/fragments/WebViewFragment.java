/*
 * Shows either a bundled help page or a remote address in a WebView, chosen from the fragment
 * arguments. With BUNDLE_PATH set, the page is read from the assets folder for the device
 * language. It is loaded as a string with the help folder as base, so its relative links and
 * images resolve. Otherwise BUNDLE_URL is loaded if present. The arguments also give the action
 * bar title.
 */
package com.zalribex.android.fragments;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalribex.android.Constants;
import com.zalribex.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Locale;

public class WebViewFragment extends BaseFragment
{
	private WebView wv;
	
	public static WebViewFragment newInstance(Bundle args)
	{
		WebViewFragment f = new WebViewFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_web_view, null);
		
		wv = (WebView) v.findViewById(R.id.webView);
		
		// setLayerType exists only from Honeycomb on, hence the version check and the TargetApi
		// note.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			wv.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		
		wv.setBackgroundColor(Color.TRANSPARENT); // Remove the white background
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setUseWideViewPort(true);
		
		// Both lookups assume an arguments bundle was set.
		String path = getArguments().getString(Constants.BUNDLE_PATH);
		setActionBarTitle(getArguments().getString(Constants.BUNDLE_TITLE));
		
		if (path != null)
		{
			// Language management
			String language = Locale.getDefault().getLanguage();
			
			// French and Spanish get their own folder; any other language, such as de, falls back
			// to Help/English.
			if (language.equals("fr"))
				path = "Help/French/" + path;
			else if (language.equals("es"))
				path = "Help/Spanish/" + path;
			else
				path = "Help/English/" + path;
			
			String data = readAsset(path);
			// The base points at Help/, one level above the language folders, so relative
			// references in the page resolve against it.
			wv.loadDataWithBaseURL("file:///android_asset/Help/", data, "text/html", "utf-8", null);
		} else
		{
			String url = getArguments().getString(Constants.BUNDLE_URL);
			if (url != null)
				wv.loadUrl(url);
		}
		return v;
	}
	
	/**
	 * Lines are joined without their line breaks, so lines "a" and "b" give "ab". A missing or
	 * unreadable asset is logged and yields only the text read so far, often empty.
	 */
	public String readAsset(String path)
	{
		String line;
		StringWriter writer = new StringWriter();
		InputStream in = null;
		
		try
		{
			in = getActivity().getAssets().open(path);
			InputStreamReader streamReader = new InputStreamReader(in);
			BufferedReader buffer = new BufferedReader(streamReader);
			while ((line = buffer.readLine()) != null)
				writer.write(line);
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			// The readers only wrap the asset stream, which is closed whether reading ended or failed.
			if (in != null)
				try
				{
					in.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
		}
		
		return writer.toString();
	}
}
