/*
 * Shows a list of question-and-answer pairs, fetched through FAQService, in an expandable list.
 * onCreateView wires the screen in a fixed order: init builds the views and the progress dialog,
 * setHandlers attaches the message handler, and setData shows the dialog and sends the request.
 * The reply comes back as a message to the inner handler, which either fills the list or shows the
 * error text. Both of those paths close the dialog.
 */
package ru.cylalio.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.R;
import ru.cylalio.app.adapter.FAQCustomAdapter;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.model.QA;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.FAQService;
import ru.cylalio.app.util.Utils;

public class FAQFragment extends AppFragment
{
	private View                     view;
	private Context                  context;
	private OttoHandler              ottoHandler = new OttoHandler();
	private ProgressDialog           progressDialog;
	private ExpandableListView       elvQa;
	private Toolbar                  toolbar;
	
	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		view    = inflater.inflate( R.layout.fragment_faq, null );
		context = getActivity();
		
		init();
		
		decorate();
		
		setHandlers();
		
		// Must follow init, which creates progressDialog, and setHandlers, so the handler is
		// already attached when the request is sent.
		setData();
		
		return view;
	}
	
	private void setData ()
	{
		progressDialog.show();
		FAQService.me().getAll();
	}
	
	private void init ()
	{
		elvQa = view.findViewById( R.id.elv_qa );
	 
		// The dialog is shared by setData and every reply handler, so it is created here before
		// setData shows it.
		progressDialog = Utils.generateProgressDialog( context, false );
		toolbar = view.findViewById( R.id.toolbar );
		initToolbar();
	}
	
	private void initToolbar ()
	{
		toolbar.setTitle( R.string.title_faq );
		toolbar.setNavigationIcon( R.drawable.back_arrow );
		toolbar.setNavigationOnClickListener( ( view ) -> getActivity().onBackPressed() );
	}
	
	private void prepareFAQRecycler ( List<QA> qaList )
	{
		// A new adapter is set on each success, which replaces any list shown before.
		elvQa.setAdapter( new FAQCustomAdapter( context, qaList, elvQa ) );
	}
	
	private void setHandlers ()
	{
		setOttoHandler( ottoHandler );
	}
	
	private void decorate ()
	{
		
	}
	
	private class OttoHandler extends AbstractOttoHandler
	{
		@Subscribe( value = MessageType.FAQ_GET_SUCCESS )
		public void getFAQSuccess ( ArrayList<QA> qaList )
		{
			prepareFAQRecycler( qaList );
			if (progressDialog!=null)
				progressDialog.dismiss();
		}
		
		@Subscribe( value = MessageType.FAQ_GET_ERROR )
		public void getFAQError ( String error )
		{
			if (progressDialog!= null)
				progressDialog.dismiss();
			
			Toast.makeText( context, error, Toast.LENGTH_SHORT ).show();
		}
		
		@Subscribe( value = MessageType.RETROFIT_ERROR )
		public void retrofitError ( String error )
		{
			if (progressDialog!= null)
				progressDialog.dismiss();
			
			Toast.makeText( context, error, Toast.LENGTH_SHORT ).show();
		}
	}
}
