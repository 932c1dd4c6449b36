/*
 * Shows a one-button dialog confirming that an order was created, with a thank-you title and the
 * order code appended to a confirmation hint. The dialog window is given a transparent background
 * and a custom animation. The no-title style is applied in onCreate, before the dialog is built.
 * The OK button only dismisses the dialog.
 */
package ru.cylalio.app.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import ru.cylalio.app.R;
import ru.cylalio.app.core.model.order.Order;

public class OrderCreateSuccessDialogFragment extends DialogFragment
{
	private Order order;
	/**
	 * The order is kept only in a field, not in arguments. onCreateView reads its code; the system
	 * rebuilds the dialog without it, and then it closes.
	 */
	public static OrderCreateSuccessDialogFragment newInstance ( Order order )
	{
		OrderCreateSuccessDialogFragment fragment = new OrderCreateSuccessDialogFragment();
		fragment.order = order;
		return fragment;
	}
	
	@Override
	public void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// setStyle has to take effect before onCreateDialog runs, which is why it is called in
		// onCreate.
		setStyle( STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth );
	}
	
	@Override
	public Dialog onCreateDialog ( Bundle savedInstanceState )
	{
		Dialog dialog = super.onCreateDialog( savedInstanceState );
		
		// Clears the window's default background so only the inflated layout is drawn.
		dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		dialog.getWindow().setWindowAnimations( R.style.dialogFragmentAnimation );
		
		return dialog;
	}
	
	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Without an order there is no code to show, so the dialog closes and no view is returned.
		if ( this.order == null )
		{
			dismiss();
			return null;
		}
		View           view           = inflater.inflate( R.layout.dialog_order_create_success, container, false );
		Button         okButton       = view.findViewById( R.id.order_create_success_ok );
		TextView       title          = view.findViewById( R.id.order_create_success_title );
		TextView       description    = view.findViewById( R.id.order_create_success_description );
		
		okButton.setOnClickListener ( new View.OnClickListener()
		{
			@Override
			public void onClick ( View view )
			{
				dismiss();
			}
		} );
		
		title.setText( R.string.Thank_you_for_your_order );
		description.setTextColor( ContextCompat.getColor( getActivity(), R.color.colorAccent) );
		// The text is the resource parsed as HTML, then a space, then the order code.
		description.setText( Html.fromHtml( getString( R.string.Wait_for_sms_or_email_order_confirmation ) ) + " "  + this.order.getCode() );
		return view;
	}
}
