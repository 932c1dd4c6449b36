/*
 * Shows the ordering rules for a product. On view creation it shows a progress bar and asks
 * ProductService for the order rules, and the registered Otto handler receives either the article
 * list or an error message. On success, the first article's HTML content is converted to plain
 * text in black, and each further article becomes a blue link showing its title. Tapping a link
 * opens an info page for that article through AppState, carrying its id and title. The progress
 * bar is hidden on either outcome.
 */
package ru.cylalio.app.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.model.Page;
import ru.cylalio.app.core.model.product.ProductArticle;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.ProductService;
import ru.cylalio.app.listener.OnSingleClickListener;
import ru.cylalio.app.util.Utils;

public class ProductDetailsNotesFragment extends AppFragment {

    private View view;
    private Context context;
    private ViewGroup articleContainer;
    private ProgressBar progressBar;
    private OttoHandler ottoHandler = new OttoHandler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.product_details_notes_fragment, container, false);
        context = getActivity();

        init();
        // The handler is registered before setData sends the request, so that the reply can be
        // received.
        setHandlers();
        setData();

        return view;
    }

    private void init() {
        articleContainer = view.findViewById(R.id.articleContainer);
        progressBar = view.findViewById(R.id.progressBar);
    }

    private void setData() {
        progressBar.setVisibility(View.VISIBLE);
        // requireContext throws IllegalStateException if the fragment is not attached; here it
        // runs from onCreateView, while the fragment is attached.
        ProductService.me(requireContext()).getOrderRules();
    }

    /**
     * Views are appended and never removed, so each success message adds its articles below any
     * already shown. An empty list adds nothing.
     */
    private void setOrderRules(List<ProductArticle> articles) {

        for (int i = 0; i < articles.size(); i++) {
            final ProductArticle article = articles.get(i);

            TextView tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // A 10 px bottom padding separates consecutive entries.
            tv.setPadding(0, 0, 0, 10);

            // Первый элемент (информация о том как оформить заказ) - выводим как основной текст
            if (i == 0) {
                tv.setText(Utils.convertHtmlToText(article.getContent()));
                tv.setTextColor(Color.BLACK);

                // Остальные элементы (условия работы и прочее) - выводим как ссылки
            } else {
                tv.setText(article.getTitle());
                tv.setTextColor(Color.BLUE);

                tv.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // При нажатии на ссылку - переходим на информационную страницу с содержимым этой ссылки
                        Page page = new Page();
                        page.setTitle(article.getTitle());
                        page.setId(article.getId());

                        AppState.me().setState(new AppState.AppStateEvent(getActivity(), FragmentState.INFO_PAGE, page));
                    }
                });
            }

            articleContainer.addView(tv);
        }
    }

    private void setHandlers() {
        setOttoHandler(ottoHandler);
    }

    private class OttoHandler extends AbstractOttoHandler {
        @Subscribe(MessageType.ORDER_RULES_SUCCESS)
        public void getOrderRulesSuccess(ArrayList<ProductArticle> orderRules) {
            setOrderRules(orderRules);
            progressBar.setVisibility(View.GONE);
        }

        @Subscribe(MessageType.ORDER_RULES_ERROR)
        public void getOrderRulesError(String message) {
            // The server's message is shown as is, and no articles are added.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
        }
    }


}
