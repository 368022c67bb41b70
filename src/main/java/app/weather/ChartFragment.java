/*
 * Shows one line per quake. Once the view exists, a background LoadTask fetches the server's
 * response and WeatherParser turns it into Earthquake objects. The main thread then formats each
 * as a row and sets the adapter on listView. Because of the check in onAttach, a wrong host fails
 * as soon as it attaches.
 */
package app.weather;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.app.weatherclock.R;

import java.util.ArrayList;

/**
 * The earthquake list tab: the recent quakes from the server named by the eq_link_url setting, one row each.
 * The host must implement ChartListener.
 */
public class ChartFragment extends Fragment {

    public ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forecast, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.list);
        // The task gets the application context, so the running request holds no reference to the
        // activity. The thread pool lets it run beside other AsyncTasks instead of waiting in the
        // serial queue.
        new LoadTask(getActivity().getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof ChartListener)) {
            throw new RuntimeException(context.toString() + " must implement ChartListener");
        }
    }

    public interface ChartListener {
    }

    public class LoadTask extends AsyncTask<Void, Integer, ArrayList<Earthquake>> {
        private final Context context;

        LoadTask(Context context) {
            this.context = context;
        }

        @Override
        public ArrayList<Earthquake> doInBackground(Void... params) {
            WeatherPrefs settings = new WeatherPrefs();
            if (!settings.isNetworkAvailable(context)) {
                // Null makes onPostExecute skip, so the list stays empty when offline.
                return null;
            }
            HttpRequest request = new HttpRequest(settings.getStringSetting(context, "eq_link_url"));
            try {
                request.send(HttpRequest.HttpMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new WeatherParser().parseEarthquakes(context, request.getResponse());
        }

        @Override
        public void onPostExecute(ArrayList<Earthquake> quakes) {
            // The fragment may have been detached while loading; without an activity the adapter
            // cannot be built.
            if (quakes == null || getActivity() == null) {
                return;
            }
            ArrayList<String> rows = new ArrayList<>();
            for (Earthquake eq : quakes) {
                // Each row reads magnitude, place (province), date and time, then the depth
                // labelled in kilometres.
                rows.add("بزرگی " + eq.magnitude + "   " + eq.locationName + " (" + eq.stateName + ")   "
                        + eq.enDate + " " + eq.time + "   " + eq.depth + " کیلومتر");
            }
            listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.frag_forecast_item, rows));
        }
    }
}
