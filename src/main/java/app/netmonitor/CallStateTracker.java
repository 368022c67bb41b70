/*
 * Folds a call state and a data state into one stored code, and converts those codes to and from
 * the names used in the report.
 */
package app.netmonitor;

import android.telephony.TelephonyManager;

public final class CallStateTracker extends ValueBase
{
    // 1 = call, 2 = session, 3 = call and session
    public final void update(int callState, int dataState)
    {
        // If either input is rejected by accepts, clear() is called and the method returns before
        // any code is set, so a bad reading never yields a partial code.
        if(!accepts(callState)) {
            clear();
            return;
        }
        if(!accepts(dataState)) {
            clear();
            return;
        }

        // Any nonzero call state counts as a call, but only DATA_CONNECTED counts as a session.
        // For example, callState 2 with DATA_CONNECTED gives 1 and 1, so the code is 3;
        // DATA_CONNECTING gives a session flag of 0.
        callState = (callState != 0) ? 1 : 0;
        dataState = (dataState == TelephonyManager.DATA_CONNECTED) ? 1 : 0;

        if((callState!=0) && (dataState==0))
            setValue(1);

        if((callState==0) && (dataState!=0))
            setValue(2);

        if((callState!=0) && (dataState!=0))
            setValue(3);

        // With neither a call nor a session, clear() is called instead of storing a code of 0.
        if((callState==0) && (dataState==0))
            clear();
    }

    @Override
    public final int fromName(String s)
    {
        if (s != null)
        {
            if (s.equals("CALL"))
            {
                return 1;
            }
            if (s.equals("SESSION"))
            {
                return 2;
            }
            if (s.equals("CALL+SESSION"))
            {
                return 3;
            }
        }
        // A null or unknown name returns Integer.MAX_VALUE. In the same way, toName returns "?"
        // for any code other than 1, 2 and 3.
        return Integer.MAX_VALUE;
    }

    @Override
    public final String toName(int i) 
    {
        switch (i)
        {
            case 1:
                return "CALL";
            case 2:
                return "SESSION";
            case 3:
                return "CALL+SESSION";
        }
        return "?";
    }

}
