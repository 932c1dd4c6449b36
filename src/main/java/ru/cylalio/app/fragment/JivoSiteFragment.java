/*
 * Hosts the support chat inside a WebView driven by JivoSdk and reacts to the events the SDK
 * reports back through onEvent. On creation it picks the chat language, prepares the SDK and sends
 * a chat-notification update of 0. Later, an agent message sends an update of 1, and a clicked
 * link opens through an external view intent. The inner handler clears the chat when a clear
 * message arrives, and it is unregistered from Observer in onDestroy.
 */
package ru.cylalio.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import ru.cylalio.app.R;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.jivosite.JivoDelegate;
import ru.cylalio.app.core.jivosite.JivoSdk;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;

public class JivoSiteFragment extends AppFragment implements JivoDelegate
{
	private View         view;
	private Context      context;
	private OttoHandler  ottoHandler = new OttoHandler();
	private JivoSdk      jivoSdk;
	private Toolbar      toolbar;
	
	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		view    = inflater.inflate( R.layout.fragment_jivo_site, null );
		context = getActivity();
		
		init();
		
		decorate();
		
		setHandlers();
		
		return view;
	}
	
	private void init ()
	{
		String language = null;
		final String deviceLanguage = Locale.getDefault().getLanguage();
		// Only two languages are used: any default language code containing "ru" maps to "ru", and
		// every other code maps to "en".
		if (deviceLanguage.contains("ru"))
			language = "ru";
		else language = "en";
		
		WebView webView  = view.findViewById( R.id.webview );
		jivoSdk = new JivoSdk (webView, language );
		// The delegate is set before prepare, so this fragment receives events from the start.
		jivoSdk.delegate = this;
		jivoSdk.prepare();
		toolbar = view.findViewById(R.id.toolbar);
		initToolbar();
		
		Observer.getInstance().send( MessageType.CHAT_NOTIFICATION_UPDATE, 0 );
	}
	
	private void initToolbar ()
	{
		toolbar.setTitle( R.string.title_chat_with_support );
		toolbar.setNavigationIcon( R.drawable.back_arrow );
		toolbar.setNavigationOnClickListener( ( view ) -> getActivity().onBackPressed() );
	}
	
	private void setHandlers ()
	{
		setOttoHandler( ottoHandler );
	}
	
	private void decorate ()
	{
	}
	
	@Override
	public void onEvent(String name, String data) {
		if ( name.equals( "url.click" ) )
			if (data.length()>2) {
				String linkUrl = data.substring(1, data.length() - 1);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
				startActivity(intent);
			}
		
		if ( name.equals( "agent.message" ) )
			Observer.getInstance().send( MessageType.CHAT_NOTIFICATION_UPDATE, 1 );
	}
 
	 
	@Override
	public void onDestroy() {
		super.onDestroy();
		Observer.getInstance().unregister( ottoHandler );
	}
	
	@Override
	public void onSaveInstanceState ( Bundle outState ) {
		super.onSaveInstanceState( outState );
	}
 
	private class OttoHandler extends AbstractOttoHandler
	{
		@Subscribe(MessageType.CHAT_NOTIFICATION_CLEAR)
		public void clearChat ( String empty )
		{
			jivoSdk.clearChat();
		}
	}
}
