/*
 * Joins the records into one JSON array and posts it to the gateway's upload path on a worker
 * thread. The outcome is reported through the flush or retry hook on the creating thread's Looper,
 * so a hook runs only after the constructor has returned. The task never touches RecordStore;
 * records is kept so a subclass can remove or resend them. The upload starts inside the
 * constructor.
 */
package app.netmonitor;

import android.os.Handler;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Uploads records to the gateway with the token on a worker thread, then calls flush() (the gateway
 * answered 200) or retry() (failure) on the thread that created the task.
 */
public class MeasureTask
{
    public final MeasureConfig config;
    public final ArrayList<CellRecord> records;

    public MeasureTask(MeasureConfig config, ArrayList<CellRecord> records)
    {
        this.config = config;
        this.records = records;
        final Handler handler = new Handler();
        final String[] urls = config.getGatewayUrls();
        // Record texts are joined verbatim: {"a":1} and {"b":2} give [{"a":1},{"b":2}], and an
        // empty list gives [].
        final StringBuilder body = new StringBuilder("[");
        for(CellRecord record: records)
            body.append(body.length() > 1 ? "," : "").append(record.json);
        body.append("]");

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject answer = MeasureProfile.request(MeasureTask.this.config, urls, "upload", "POST", body.toString());
                // Success means only that request returned non-null; the answer's content is not
                // examined.
                final boolean done = answer != null;
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(done)
                            flush();
                        else
                            retry();
                    }
                });
            }
        }).start();
    }

    /**
     * The gateway took every record.
     */
    public void flush()
    {
    }

    /**
     * The upload failed; the records are to be sent again.
     */
    public void retry()
    {
    }
}
