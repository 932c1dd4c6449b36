/*
 * Shows collections in a two-column grid loaded from CollectionService. onCreateView builds the
 * adapter first, then the recycler that uses it, registers the handler and starts the load with a
 * "loading" message. The handler either appends the received collections or clears the adapter,
 * and both paths end in checkEmptyContent, which picks between the grid and the message. Tapping a
 * collection switches the app to the product category state, carrying that collection.
 */
package ru.cylalio.app.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.adapter.CollectionsRecyclerAdapter;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.model.Collection;
import ru.cylalio.app.core.model.category.Category;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.CollectionService;
import ru.cylalio.app.util.RecyclerMarginDecorator;
import ru.cylalio.app.view.NpaGridLayoutManager;

public class CollectionsFragment extends AppFragment {
    private View view;
    private Context context;

    private Toolbar toolbar;

    /**
     * Created before the recycler so prepareCollectionsRecycler can attach it.
     */
    private CollectionsRecyclerAdapter collectionsRecyclerAdapter;
    private RecyclerView collectionsRecycler;
    private TextView emptyContentView;
    private NpaGridLayoutManager collectionsRecyclerLayoutManager;

    private OttoHandler ottoHandler = new OttoHandler();

    /**
     * Each result path finishes with checkEmptyContent, so the loading text is always replaced by
     * either the grid or the empty message.
     */
    private class OttoHandler extends AbstractOttoHandler {
        @Subscribe(MessageType.COLLECTION_LIST_SUCCESS)
        public void getCollectionsSuccess(ArrayList<Collection> collections) {
            collectionsRecyclerAdapter.addCollections(collections, false);
            checkEmptyContent();
        }

        @Subscribe(MessageType.COLLECTION_LIST_ERROR)
        public void getCollectionsError(String message) {
            // On error, any rows from an earlier load are dropped so the empty message is shown.
            collectionsRecyclerAdapter.clear();
            checkEmptyContent();
        }

        @Subscribe(MessageType.RETROFIT_ERROR)
        public void retrofitError(String message) {
            // Network failures do not touch the adapter; the view reflects whatever it already
            // holds.
            checkEmptyContent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_collection, null);
        // The context is kept for later use by the handler and listeners.
        context = getActivity();
        init();
        decorate();
        setHandlers();
        obtainData();
        return view;
    }

    private void init() {
        emptyContentView = view.findViewById(R.id.collections_message);

        // The adapter must exist before the recycler is prepared, because the recycler sets it as
        // its adapter.
        prepareRecyclerAdapter();
        prepareCollectionsRecycler(view);

        toolbar = view.findViewById(R.id.toolbar);
        initToolbar();

    }

    private void initToolbar() {
        toolbar.setTitle(R.string.title_collections);
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        // The toolbar's back arrow acts like the system back button.
        toolbar.setNavigationOnClickListener((view) -> getActivity().onBackPressed());
    }

    private void setHandlers() {
        setOttoHandler(ottoHandler);
    }

    private void prepareRecyclerAdapter() {
        collectionsRecyclerAdapter = new CollectionsRecyclerAdapter(getActivity(), new CollectionsRecyclerAdapter.CollectionRecyclerInterface() {

            @Override
            public void onCollectionSelected(View itemView, Collection collection) {
                // On API levels above LOLLIPOP, a fade is set as the reenter transition before
                // navigating, so this screen fades back in on return.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    setReenterTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
                }
                // Navigation passes a new empty Category and three empty strings; the selected
                // collection is the value that defines the target screen.
                AppState.me().setState(new AppState.AppStateEvent(getActivity(), FragmentState.PRODUCT_CATEGORY, new Category(), "", "", "", collection));
            }
        });
    }

    private void prepareCollectionsRecycler(View v) {
        collectionsRecycler = v.findViewById(R.id.collection_recycler);
        collectionsRecycler.addItemDecoration(new RecyclerMarginDecorator(getActivity(), 2, 2));
        collectionsRecycler.setItemAnimator(new DefaultItemAnimator());
        collectionsRecycler.setHasFixedSize(true);
        // Two columns per row.
        collectionsRecyclerLayoutManager = new NpaGridLayoutManager(getActivity(), 2);
        collectionsRecycler.setLayoutManager(collectionsRecyclerLayoutManager);
        collectionsRecycler.setAdapter(collectionsRecyclerAdapter);
    }

    private void checkEmptyContent() {
        // A missing or empty adapter counts as no content.
        if (collectionsRecyclerAdapter != null && collectionsRecyclerAdapter.getItemCount() > 0) {
            // INVISIBLE rather than GONE keeps the hidden view's space in the layout.
            emptyContentView.setVisibility(View.INVISIBLE);
            collectionsRecycler.setVisibility(View.VISIBLE);
        } else {
            emptyContentView.setText("Коллекции отсутствуют");
            emptyContentView.setVisibility(View.VISIBLE);
            collectionsRecycler.setVisibility(View.INVISIBLE);
        }
    }

    private void obtainData() {
        // This text stays visible until a result reaches checkEmptyContent.
        emptyContentView.setText("Загрузка коллекций...");
        CollectionService.me().getAll();
    }

    private void decorate() {

    }
}
