/*
 * Runs the service's command loop and relays engine callbacks to bound clients. handleMessage
 * dispatches on message.what to start or stop the position manager and measurement engine, change
 * accuracy mode, add or remove client Messengers, and route feedback, measurements and a token
 * into the current cell sample. The inner listeners receive callbacks from both engines, fold
 * location fixes into the open sample, and broadcast messages to the shared listeners list. After
 * a start command, two countdown timers run: one commits engine prefs with a growing delay, the
 * other checks the battery every minute to allow or suspend activity. smartPosition and
 * measurement are created on the first message that passes the permission check, so the static
 * getters return null before that.
 */
package obletia.events;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.obletia.client.ObletiaFeedback;
import com.obletia.client.ObletiaMeasurement;
import com.obletia.service.ObletiaService;
import com.obletia.smartposition.SmartLocation;

import app.util.CountdownTimer;
import app.util.MessageUtil;
import app.util.TimeUtil;
import app.netmonitor.CellSample;
import app.netmonitor.CellTracker;
import app.netmonitor.TrafficSampler.Sample;
import app.netmonitor.ReportBuilder;
import app.netmonitor.MeasureConfig;
import app.location.smart.AccuracyMode;
import app.location.smart.LocationSource;
import app.location.smart.SmartPositionManager;
import app.location.smart.SmartState;
import app.location.smart.SmartStateListener;
import app.valbelor.ValbeLor;
import app.valbelor.TracerConfig;
import app.valbelor.TraceEvent;
import app.valbelor.TraceListener;
import obletia.session.ClientControl.ConnectionIssue;
import lib.log.Logger;

import java.util.ArrayList;

/**
 * Owns the shared listener list, both engines and both timers; the static getters give the inner
 * classes access to the outer instance's fields.
 */
public final class ServiceHandler extends Handler {

	/**
	 * Periodically commits the state of both engines. Each run lengthens its own duration, so
	 * after the 30 s first run set by the start command the gaps are 90 s, 150 s, 210 s and so on,
	 * capped at 600 s.
	 */
	public final class BackoffTask extends CountdownTimer {
		public long startTime;

		@Override
		public final void onFinish() {
			// Once running is false the timer is not re-armed, so the commit chain ends until the
			// next start command restarts it.
			if (ServiceHandler.isRunning(ServiceHandler.this)) {
	
				TimeUtil.uptimeMillis();
				TimeUtil.uptimeMillis();
				
				ServiceHandler.getSmartPosition(ServiceHandler.this).saveAndCommit();
				ServiceHandler.getMeasurement(ServiceHandler.this).prefsCommit();
				
				// each run waits one minute longer, up to ten minutes
				startWithDuration(Math.min(duration + 60000L, 600000L));
					
			}
		}
	}

	/**
	 * Runs once a minute and decides from the battery state whether the engines may be active,
	 * re-arming itself at the end of every run.
	 */
	public final class BatteryTask extends CountdownTimer {

		@Override
		public final void onFinish() {
			int statusCode = BatteryManager.BATTERY_STATUS_UNKNOWN;
			
			// While the profile's active-time limit is negative, the task only re-arms itself and
			// leaves activity untouched.
			if (ServiceHandler.getMeasurement(ServiceHandler.this).profileTracer.activeTimeLimit < 0L) {
				// try again in 1 minute
				startWithDuration(60000L);
				return;
			}
			
			IntentFilter batteryFilter = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			
			// Registering a null receiver for the sticky battery intent returns the last broadcast
			// without installing a receiver; the result is null if none exists.
			Intent batteryIntent = ServiceHandler.getContext(
					ServiceHandler.this).registerReceiver(null, batteryFilter);

			if (batteryIntent != null)
				statusCode = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

			// With no intent, level 0 over scale 1 yields a fraction of 0, so a charging reset
			// never triggers from missing data.
			int level = batteryIntent != null ? batteryIntent.getIntExtra(
					BatteryManager.EXTRA_LEVEL, -1) : 0;

			int scale = batteryIntent != null ? batteryIntent.getIntExtra(
					BatteryManager.EXTRA_SCALE, -1) : 1;

			float batteryFrac = 0F;
			// The guard avoids dividing by a zero scale; example: level 46 over scale 50 gives
			// 0.92.
			if (scale != 0)
				batteryFrac = (float) level / (float) scale;

			boolean doChangeDuty = false;
			boolean apiDutyAllowed = true;
			// On charger, activity is always allowed. A full battery, or a fraction above 0.9
			// (46/50 qualifies, 45/50 does not), also clears the accumulated active time.
			if (statusCode == BatteryManager.BATTERY_STATUS_CHARGING
					|| statusCode == BatteryManager.BATTERY_STATUS_FULL)
			{
				if (statusCode == BatteryManager.BATTERY_STATUS_FULL
						|| batteryFrac > 0.9) {
					doChangeDuty = true;
				}
			}
			else {
				// On battery, activity is allowed only while the position manager's active timer
				// has run less than the profile's limit.
				long activeTime = ServiceHandler.getSmartPosition(
						ServiceHandler.this).activeTimer.getElapsed();

				long activeTimeLimit = ServiceHandler.getMeasurement(
						ServiceHandler.this).profileTracer.activeTimeLimit;
				
				if (activeTime >= activeTimeLimit) {
					apiDutyAllowed = false;
				}
			}

			if (apiDutyAllowed) {
				Logger.debug("SDK: activity allowed");
				ServiceHandler.getMeasurement(ServiceHandler.this).start();
				ServiceHandler.getSmartPosition(ServiceHandler.this).start();
				// Starting the backoff timer only when inactive keeps this per-minute check from
				// restarting the commit chain at 30 s each time.
				if (!ServiceHandler.getActivityTimer(ServiceHandler.this).active)
					ServiceHandler.getActivityTimer(ServiceHandler.this).start();
			} else {
				Logger.debug("SDK: activity NOT allowed");
				// Stopping the backoff timer also pauses its periodic commits until activity is
				// allowed again.
				ServiceHandler.getActivityTimer(ServiceHandler.this).stop();
				ServiceHandler.getSmartPosition(ServiceHandler.this).stop();
				ServiceHandler.getMeasurement(ServiceHandler.this).stop();
			}

			if (doChangeDuty) {
				// The active timer is zeroed and then started again if it was running before, so
				// the reset does not change whether time keeps accumulating.
				boolean prevActive = ServiceHandler.getSmartPosition(
						ServiceHandler.this).activeTimer.isRunning();

				ServiceHandler.getSmartPosition(ServiceHandler.this).activeTimer
						.resetTo(0);

				if (prevActive)
					ServiceHandler.getSmartPosition(ServiceHandler.this).activeTimer.start();
			}

			startWithDuration(60000L);
		}
	}

	/**
	 * Turns a connection issue into a feedback message broadcast to every registered client.
	 */
	private final class LocalListener extends ClientListenerBase {

		@Override
		public final void onConnectionIssue(ConnectionIssue issue) {
			ObletiaFeedback feedback = new ObletiaFeedback(issue);

			ServiceHandler.notifyListeners(ServiceHandler.getListeners(ServiceHandler.this),
					MessageParser.feedbackMessage(feedback));
		}
					
	};
	
	private final class LocalSmartPositionListener implements SmartStateListener {

		LocalSmartPositionListener() {
		}

		@Override
		public final void onSourceLocation(LocationSource source, Location location) {
			// Each per-source fix goes out as message 104 with the location under the key
			// "location".
			ArrayList<Messenger> smartPositionListeners = ServiceHandler
					.getListeners(ServiceHandler.this);

			Message msg = MessageUtil.createMessage(104);

			Bundle data = msg.getData();

			data.putParcelable("location", location);

			ServiceHandler.notifyListeners(smartPositionListeners, msg);
		}

		/**
		 * Folds a fused fix into the open measurement sample, then counts state and mode for it,
		 * then forwards it to all clients whether or not it was accepted.
		 */
		@Override
		public final void onSmartLocation(SmartLocation fusedLocation) {
			SmartPositionManager posMgr = ServiceHandler.getSmartPosition(ServiceHandler.this);
			ValbeLor measurement = ServiceHandler.getMeasurement(ServiceHandler.this);
			
			SmartState state = posMgr.state;
			AccuracyMode mode = posMgr.mode;
			
			// feed the fix into the open measurement session
			boolean accepted = false;
			CellTracker cellTracker = measurement.tracer.stateTracker;
			// Nothing is recorded unless the tracer is running and its tracker reports ready after
			// update().
			if (measurement.tracer.running) {
				CellTracker collector = cellTracker;
				collector.update();
				collector.locationSensor.copyFrom(fusedLocation);
				if (collector.isReady()) {
					// A fix older than the network profile's maxAge, or expired, is discarded; if
					// none is valid afterwards the current sample is reset.
					if (collector.locationSensor.isValid()
							&& (collector.locationSensor.getAge() > collector.networkProfile.maxAge
									|| collector.locationSensor.isExpired())) {
						collector.locationSensor.reset();
					}
					if (collector.locationSensor.isValid()) {
						// When the fix lies farther than the profile's maxDistance from the
						// session's sample point, the session is closed.
						ReportBuilder area = collector.session;
						if (area != null) {
							SmartLocation last = collector.locationSensor;
							float distance;
							if (last == null) {
								distance = Float.MAX_VALUE;
							} else {
								float[] results = new float[3];
								// distanceBetween writes the distance in metres into results[0].
								Location.distanceBetween(last.getLatitude(), last.getLongitude(),
										area.smplLat, area.smplLon, results);
								distance = results[0];
							}
							if (distance > collector.networkProfile.maxDistance) {
								collector.closeSession();
							}
						}

						double speed = collector.locationSensor.getSpeed();
						CellSample sample = collector.activeState;
						if (sample != null) {
							int minSpeed = sample.speedMin;
							int maxSpeed = sample.speedMax;
							// The current sample survives only while speed stays inside its band
							// with about 10% slack, truncated to int. Example: band 20–40 gives
							// bounds 17 and 44, so 16 or 45 resets it.
							if (!Double.isNaN(speed)) {
								if ((int) (minSpeed * 0.8999999985098839) > speed
										|| speed > (int) (maxSpeed * 1.1000000014901161)) {
									collector.resetCurrent();
								}
							} else if (minSpeed != -1 || maxSpeed != -1) {
								collector.resetCurrent();
							}
						}

						// With no active sample, the first band where low <= speed < high is
						// chosen; NaN speed or no match leaves both bounds at -1 before
						// updateSession runs.
						if (collector.activeState == null) {
							// pick the speed band the current speed falls into
							collector.minSpeed = -1;
							collector.maxSpeed = -1;
							if (!Double.isNaN(speed)) {
								for (int i = 0; i < TracerConfig.speedBands.length; i++) {
									int low = TracerConfig.speedBands[i][0];
									int high = TracerConfig.speedBands[i][1];
									if (low <= speed && speed < high) {
										collector.minSpeed = low;
										collector.maxSpeed = high;
										break;
									}
								}
							}
							collector.updateSession();
						}

						CellSample current = collector.activeState;
						if (current != null) {
							// The same fix is fed to the sample's three counters.
							current.qposNetCounter.onLocation(collector.locationSensor);
							collector.activeState.speedSampler.onLocation(collector.locationSensor);
							collector.activeState.qposGpsCounter.onLocation(collector.locationSensor);
						}
						accepted = true;
					} else {
						collector.resetCurrent();
					}
				}
			}

			if (accepted) {
				// Accepted fixes are also passed to the measurement listener, which the start
				// command sets to this handler's listener, producing a 303 message in addition to
				// the plain location message below.
				measurement.listener.onLocation(fusedLocation);
			}					
			
			// count the state and mode of this fix
			CellTracker stateTracker = measurement.tracer.stateTracker;
			// Runs its own running and ready checks, so mode and state are counted once per fix
			// even when the fix itself was rejected, provided a sample is active.
			if (measurement.tracer.running) {
				CellTracker collector = stateTracker;
				collector.update();
				if (collector.isReady()) {
					CellSample sample = collector.activeState;
					if (sample != null) {
						sample.smartMode.count(mode.mValue, 1L);
						collector.activeState.smartState.count(state.mValue, 1L);
					}
				}
			}

			// forward locations
			ArrayList<Messenger> smartPositionListeners = ServiceHandler.getListeners(ServiceHandler.this);

			Message message = MessageParser.locationMessage(fusedLocation);

			ServiceHandler.notifyListeners(smartPositionListeners, message);
		}

		@Override
		public final void onStateChanged(SmartState state, AccuracyMode accuracy) {
			// forward events
			ArrayList<Messenger> smartPositionListeners = ServiceHandler.getListeners(ServiceHandler.this);

			// Sends the manager's current state and mode, read from the manager rather than from
			// the callback arguments.
			Message message = MessageParser.stateMessage(
					ServiceHandler.getSmartPosition(ServiceHandler.this).state,
					ServiceHandler.getSmartPosition(ServiceHandler.this).mode
			);

			ServiceHandler.notifyListeners(smartPositionListeners, message);
		}
		
	};
	
	/**
	 * Turns measurement events into client feedback and forwards rate samples and locations as
	 * messages.
	 */
	private final class LocalMeasurementListener implements TraceListener {
		LocalMeasurementListener() {}

		@Override
		public final void onEvent(TraceEvent event) {
			// Events collect in the feedback listener's list from START to END. At END one issue
			// is raised: abnormally short wins over any drop variant, which wins over bad quality;
			// then the list is cleared.
			ClientListenerBase milestones = ServiceHandler.getFeedbackListener(
					ServiceHandler.this
			);

			if (event == TraceEvent.START)
				milestones.events.clear();

			milestones.events.add(event);

			if (milestones.events.contains(TraceEvent.END)) {
				if (milestones.events.contains(TraceEvent.FAILURE_ABNORMALLY_SHORT)) {
					milestones.onConnectionIssue(ConnectionIssue.CALL_NO_ACCESS);
				}
				else if (milestones.events.contains(TraceEvent.FAILURE_DROP) ||
						 milestones.events.contains(TraceEvent.FAILURE_DROP_HO) ||
						 milestones.events.contains(TraceEvent.FAILURE_DROP_HO_IRAT) ||
						 milestones.events.contains(TraceEvent.FAILURE_DROP_HO_SRVCC) ||
						 milestones.events.contains(TraceEvent.FAILURE_DROP_HO_SRVCC_RADIO)) {
					milestones.onConnectionIssue(ConnectionIssue.CALL_DROPPED);
				}
				else if (milestones.events.contains(TraceEvent.BAD_QUAL)) {
					milestones.onConnectionIssue(ConnectionIssue.CALL_BAD_QUALITY);
				}
			}

			if (event == TraceEvent.END)
				milestones.events.clear();

		}

		@Override
		public final void onDownloadRates(long userRate, long channelRate, long peakRate, Sample sample) {
			Object[] fmtArgs = { userRate, channelRate, peakRate, sample.toString() };

			// Invalid samples are dropped; mobile download rates go out as 304, all others as 306.
			if (sample != Sample.NOT_VALID) {
				// forward events
				ArrayList<Messenger> measurementListeners = ServiceHandler.getListeners(ServiceHandler.this);

				Message message = sample == Sample.MOBILE ? MessageParser.statsMessage(
						304, userRate, channelRate, peakRate
				) : MessageParser.statsMessage(
						306, userRate, channelRate, peakRate
				);

				ServiceHandler.notifyListeners(measurementListeners, message);
			}
		}

		@Override
		public final void onUploadRates(long userRate, long channelRate, long peakRate,
				Sample sample) {
			Object[] fmtArgs = { userRate, channelRate, peakRate, sample.toString() };
			if (sample == Sample.NOT_VALID)
				return;

			// forward events
			ArrayList<Messenger> measurementListeners = ServiceHandler.getListeners(ServiceHandler.this);

			// Upload rates use 305 for MOBILE and 307 otherwise.
			Message message = sample == Sample.MOBILE ? MessageParser.statsMessage(
					305, userRate, channelRate, peakRate
			) : MessageParser.statsMessage(
					307, userRate, channelRate, peakRate
			);

			ServiceHandler.notifyListeners(measurementListeners, message);
		}

		@Override
		public final void onLocation(SmartLocation fusedLocation) {
			// forward locations
			ArrayList<Messenger> tracerListeners = ServiceHandler.getListeners(ServiceHandler.this);

			// Locations reach clients as message 303 with the fix under "smartlocation".
			Message message = MessageUtil.createMessage(303);

			message.getData().putParcelable("smartlocation", fusedLocation);

			ServiceHandler.notifyListeners(tracerListeners, message);
		}
	};
	
	/**
	 * Client Messengers shared by every broadcast; a client whose binder has died is removed
	 * during the next broadcast.
	 */
	public final ArrayList<Messenger> listeners;

	public final BackoffTask activityTimer;

	public final BatteryTask batteryTimer;

	public final Context context;

	public final ClientListenerBase feedbackListener = new LocalListener();

	/**
	 * Created on the first message that passes the permission check and kept for the handler's
	 * lifetime.
	 */
	public ValbeLor measurement;

	public final TraceListener measurementListener = new LocalMeasurementListener();

	public final SmartStateListener smartPositionListener = new LocalSmartPositionListener();

	public SmartPositionManager smartPosition;

	/**
	 * Makes repeated start and stop commands no-ops and tells the backoff timer whether to re-arm.
	 */
	public boolean running;

	public static ArrayList<Messenger> getListeners(ServiceHandler handler) {
		return handler.listeners;
	}

	public static ClientListenerBase getFeedbackListener(ServiceHandler handler) {
		return handler.feedbackListener;
	}

	public static SmartPositionManager getSmartPosition(ServiceHandler handler) {
		return handler.smartPosition;
	}

	public static ValbeLor getMeasurement(ServiceHandler handler) {
		return handler.measurement;
	}

	public static boolean isRunning(ServiceHandler handler) {
		return handler.running;
	}

	public static Context getContext(ServiceHandler handler) {
		return handler.context;
	}

	public static BackoffTask getActivityTimer(ServiceHandler handler) {
		return handler.activityTimer;
	}

	/**
	 * Only the timers and the empty listener list are created here; both engines wait for the
	 * first handled message.
	 */
	public ServiceHandler(Context context) {
		this.context = context;
		this.running = false;

		this.listeners = new ArrayList<Messenger>();
				
		this.activityTimer = new BackoffTask();
		this.batteryTimer = new BatteryTask();
	}

	@Override
	public final void handleMessage(Message message) {
		// Without permissions every message is dropped before the engines are created.
		if (!ObletiaService.hasPermissions(context)) {
			String statusMessage = "ObletiaService not allowed or not supported. Please check Android version (>=GINGERBREAD) and permissions (Obletia::permissions)";
			Logger.error(statusMessage);
			return;
		}

		if (smartPosition == null)
			smartPosition = new SmartPositionManager(context,
					"com.obletia.service.smartposition");

		if (measurement == null)
			measurement = new ValbeLor(context,
					"com.obletia.service.valbelor");

		MessageParser processor = new MessageParser();
		processor.message = message;

		// Start command, ignored while already running.
		if (processor.message != null && processor.message.what == 1) {
			if (running)
				return;

			Logger.debug("Start command");
			running = true;

			// Listeners are attached before the engines start, so any callbacks they raise already
			// reach this handler.
			measurement.listener = measurementListener;
			measurement.start();

			smartPosition.listener = smartPositionListener;
			smartPosition.notifyStateChanged();
			smartPosition.requestState(smartPosition.state);
			smartPosition.start();

			activityTimer.startTime = TimeUtil.uptimeMillis();
			// The first commit comes after 30 s; the battery check runs at once with zero duration
			// and then every minute.
			activityTimer.startWithDuration(30000L);

			batteryTimer.setDuration(0L);
			batteryTimer.start();

			ArrayList<Messenger> smartPositionListeners = ServiceHandler.this.listeners;

			Message stateMessage = MessageParser.stateMessage(
					ServiceHandler.getSmartPosition(ServiceHandler.this).state,
					ServiceHandler.getSmartPosition(ServiceHandler.this).mode
			);

			broadcastMessage(smartPositionListeners, stateMessage);
			return;
		}

		// Stop command, ignored while not running. The timers stop first so the battery task
		// cannot start the engines again while they shut down.
		if (processor.message != null && processor.message.what == 2) {
			if (!running)
				return;

			Logger.debug("Stop command");

			batteryTimer.stop();
			activityTimer.stop();
			smartPosition.stop();
			measurement.stop();
			running = false;

			ArrayList<Messenger> smartPositionListeners = ServiceHandler.this.listeners;

			Message stateMessage = MessageParser.stateMessage(
					ServiceHandler.this.smartPosition.state,
					ServiceHandler.this.smartPosition.mode
			);

			broadcastMessage(smartPositionListeners, stateMessage);
			return;
		}

		// Mode command; acts only when the mode changes. The new mode is stored, announced,
		// written under "SmartPositionMode", and, unless positioning is OFF, the state machine
		// restarts at WAIT_SOURCE.
		if (processor.message != null && processor.message.what == 101) {
			AccuracyMode newAccuracy = processor.getMode();
			Object[] fmtArgs = { newAccuracy };
			Logger.debug("Mode command: %s", fmtArgs);

			SmartPositionManager posMgr = smartPosition;
			AccuracyMode oldAccuracy = posMgr.mode;
			if (oldAccuracy != newAccuracy) {
				Object[] modeArgs = { oldAccuracy, newAccuracy };
				posMgr.mode = newAccuracy;
				posMgr.notifyStateChanged();
				if (posMgr.prefs != null) {
					posMgr.prefsEditor.putInt("SmartPositionMode", AccuracyMode.toInt(posMgr.mode));
				}
				posMgr.prefsEditor.apply();
				// restart the state machine with the new mode
				if (posMgr.state != SmartState.OFF) {
					posMgr.state = null;
					posMgr.requestState(SmartState.WAIT_SOURCE);
				}
			}
			return;
		}

		// Add-listener command. Duplicates are detected by binder, and the client receives the
		// current state and mode whether or not it was already registered.
		if (processor.message != null && processor.message.what == 3) {
			Logger.debug("New service listener command");

			Messenger clientListener = processor.message.replyTo;

			boolean alreadyThere = false;
			int i = listeners.size() - 1;
			for (; i >= 0; i--) {
				Messenger listener = listeners.get(i);
				if (listener.getBinder().equals(clientListener.getBinder())) {
					alreadyThere = true;
					break;
				}
			}

			if (!alreadyThere)
				listeners.add(clientListener);

			Message stateMessage = MessageParser.stateMessage(smartPosition.state, smartPosition.mode);
			sendSafely(clientListener, stateMessage);

			Message accuracyMessage = MessageParser.modeMessage(smartPosition.mode);
			sendSafely(clientListener, accuracyMessage);
			return;
		}

		if (processor.message != null && processor.message.what == 4) {
			Logger.debug("Remove service listener command");

			Messenger clientListener = processor.message.replyTo;

			// Walking backwards lets entries be removed in place without skipping any, so every
			// entry with a matching binder goes.
			for (int i = listeners.size() - 1; i >= 0; i--) {
				Messenger listener = listeners.get(i);
				if (listener.getBinder().equals(clientListener.getBinder())) {
					listeners.remove(i);
				}
			}
			return;
		}

		// Feedback has no return, so the checks that follow still run against the same message;
		// the cause is applied as a step to the active sample.
		if (processor.isFeedbackMessage()) {
			ObletiaFeedback feedback = processor.getFeedback();
			Object[] fmtArgs = { feedback };
			Logger.debug("Feedback command: %s", fmtArgs);

			CellTracker collector = measurement.tracer.stateTracker;
			if (measurement.tracer.running) {
				collector.update();
				if (collector.isReady()) {
					CellSample sample = collector.activeState;
					if (sample != null) {
						sample.fb.applyStep(feedback.getCause().toInt());
					}
				}
			}
		}

		if (processor.message != null && processor.message.what == 202) {
			// The class loader must be set before getParcelable so the ObletiaMeasurement can be
			// unparcelled.
			processor.message.getData().setClassLoader(ObletiaMeasurement.class.getClassLoader());
			ObletiaMeasurement obletiaMeasurement = (ObletiaMeasurement) processor.message.getData().getParcelable("measurement");

			Object[] fmtArgs = { obletiaMeasurement };
			Logger.debug("Measurement command: %s", fmtArgs);

			CellTracker collector = measurement.tracer.stateTracker;
			if (measurement.tracer.running) {
				collector.update();
				if (collector.isReady() && collector.activeState != null) {
					// Ping, download and upload results go to the matching sample counter; other
					// causes are ignored.
					switch (obletiaMeasurement.getCause()) {
						case MEAS_PING_TIME:
							collector.activeState.fbPing.onMeasurement(obletiaMeasurement);
							break;
						case MEAS_DOWNLOAD:
							collector.activeState.fbDnld.onMeasurement(obletiaMeasurement);
							break;
						case MEAS_UPLOAD:
							collector.activeState.fbUpld.onMeasurement(obletiaMeasurement);
							break;
						default:
							break;
					}
				}
			}
		}

		if (processor.message != null && processor.message.what == 1001) {
			// A missing key stores null as the configuration's token.
			String token = processor.message.getData().getString("token");
			
			Logger.debug("Set token command");
			
			MeasureConfig cfg = measurement.config;
			
			cfg.token = token;
		}
	}

	/**
	 * Each listener gets its own copy, since a Message instance cannot be sent more than once.
	 * Walking backwards allows failed listeners to be removed in place.
	 */
	public static void broadcastMessage(ArrayList<Messenger> listeners, Message message) {
		for (int i = listeners.size() - 1; i >= 0; i--) {
			Message messageI = MessageUtil.copyMessage(message);
			if (!sendSafely(listeners.get(i), messageI)) {
				Logger.error("Error: listener is bad");
				listeners.remove(i);
			}
		}
	}

	/**
	 * Returns false only when the binder is dead; a RemoteException is logged but still returns
	 * true, so that listener stays registered.
	 */
	public static boolean sendSafely(Messenger listener, Message message) {
		if (!listener.getBinder().isBinderAlive())
			return false;

		try {
			listener.send(message);
		} catch (RemoteException e) {
			Object[] fmtArgs = { e.getMessage() };
			Logger.error("Exception: %s", fmtArgs);
		}

		return true;
	}

	public static void notifyListeners(ArrayList<Messenger> listeners, Message message) {
		broadcastMessage(listeners, message);
	}
}
