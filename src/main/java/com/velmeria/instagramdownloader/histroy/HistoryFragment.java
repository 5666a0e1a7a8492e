package com.velmeria.instagramdownloader.histroy;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velmeria.instagramdownloader.R;
import com.velmeria.instagramdownloader.db.dbItemNames;

/**
 * The History tab: every saved or failed item, loaded from the item provider by a CursorLoader,
 * so rows added or deleted through the provider show at once. It must be a child of
 * SlidingTabsColorsFragment, because HistoryAdapter hides that fragment's ad frame, and the
 * download dialogs it opens go in this fragment's child FragmentManager.
 */
public class HistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private HistoryAdapter adapter;

    public HistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.history_fragment, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.history_list);
        listView.setEmptyView(rootView.findViewById(R.id.history_empty));
        // bindView binds every view itself, so nothing is mapped through from/to.
        adapter = new HistoryAdapter(getActivity(), R.layout.history_item, null,
                new String[]{}, new int[]{}, getChildFragmentManager(), this);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reconnects to the existing loader when the view is made again, delivering its cursor.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), dbItemNames.URI_DB_PROVIDER, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
