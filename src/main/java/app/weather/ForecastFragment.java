/*
 * Shows a scrolling list of forecast items. onCreateView inflates the layout, and
 * onActivityCreated finds the list and starts LoadTask. LoadTask builds the items through
 * CityRepository on a background thread and replaces the items field. Its onPostExecute then runs
 * on the UI thread and attaches a ForecastAdapter to the list. The host must implement
 * FragmentListener, or attaching the fragment throws.
 */
package app.weather;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.app.weatherclock.R;

import java.util.ArrayList;

public class ForecastFragment extends Fragment {

    /**
     * Written by LoadTask.doInBackground on a worker thread and read in onPostExecute, so the list
     * the adapter receives is whatever loadForecastItems returned.
     */
    public ArrayList<ForecastItem> items = new ArrayList<ForecastItem>();
    public ListView listView;

    public ForecastFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forecast, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RelativeLayout todayHolder = (RelativeLayout) getView().findViewById(R.id.today_holder);
        ImageView todayStatus = (ImageView) getView().findViewById(R.id.today_status);
        // Kept in a field because onPostExecute needs it later, after this method has returned.
        listView = (ListView) getView().findViewById(R.id.list);

        // From HONEYCOMB on, execute() runs tasks one after another, so executeOnExecutor on the
        // thread pool keeps this load from waiting behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadTask().execute();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is checked only; no reference to it is stored, and the interface declares no
        // methods.
        if (!(context instanceof FragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface FragmentListener {
    }

    public class LoadTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {
            // getActivity() is null once the fragment is detached, and then the load is skipped
            // and items keeps its previous list.
            Context activity = getActivity();
            if (activity != null) {
                CityRepository repository = new CityRepository();
                items = repository.loadForecastItems(activity);
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Boolean result) {
            // An empty or null result leaves the list without an adapter. The second check avoids
            // building the adapter without a Context after the fragment has detached.
            if (items != null && items.size() != 0) {
                if (getActivity() != null) {
                    ForecastAdapter adapter = new ForecastAdapter(getActivity(), R.layout.frag_forecast_item, items);
                    listView.setAdapter(adapter);
                    listView.setDivider(null);
                    listView.setDividerHeight(0);
                }
            }
        }
    }


}
