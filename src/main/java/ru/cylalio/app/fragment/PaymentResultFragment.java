/*
 * Displays the message chosen by the payment screen, which is set through setData before the view
 * is created, under a payment toolbar. While building the view it asks the hosting MainActivity to
 * clear its fragments. The back arrow forwards to the activity's back handling.
 */
package ru.cylalio.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import ru.cylalio.app.R;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.annotation.AppStateParam;

public class PaymentResultFragment extends AppFragment {

	private View view;
	private Context context;
	private Toolbar toolbar;
	private TextView tvPaymentMessage;
	private String message;

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_payment_result, null);
		context = getActivity();
		
		init();

		return view;
	}

	@SuppressWarnings("unchecked")
	@AppStateParam
	public void setData(String message) {
		this.message =  message;
	}

	private void init() {

		tvPaymentMessage = view.findViewById(R.id.tvPaymentMessage);
		// A null message leaves the TextView empty.
		tvPaymentMessage.setText(message);

		((MainActivity)getActivity()).clearFragments();

		toolbar = view.findViewById(R.id.toolbar);
		initToolbar();
	}
	
	private void initToolbar() {
		toolbar.setTitle(R.string.title_payment);
		toolbar.setNavigationIcon(R.drawable.back_arrow);
		toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
	}
	

}
