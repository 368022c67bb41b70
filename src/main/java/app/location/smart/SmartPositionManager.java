/*
 * Runs a location state machine that chooses which providers to attach, merges their fixes into
 * per-source averages, and forwards one best location to a listener. Provider callbacks feed
 * onSourceLocation, which adds samples and calls scheduleNextUpdate. That method picks a location
 * by mode and state, lets updateGpsSearch decide dwell and movement transitions, and rearms the
 * countdown timer, whose expiry repeats the same refresh. Every state change goes through
 * requestState into enterState, which attaches sources for the new state and re-runs
 * applyStateTransitions and the availability checks, so one transition can chain into another.
 * State and tracker data are saved to shared preferences and restored on start when the save is
 * younger than eleven minutes.
 */
package app.location.smart;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import app.location.smart.tracking.DwellTimer;
import app.location.smart.tracking.DwellTracker;
import app.location.smart.tracking.GpsLocationSource;
import app.location.smart.tracking.LocationAverager;
import app.location.smart.tracking.NetworkLocationSource;
import app.location.smart.tracking.PassiveLocationSource;
import app.location.smart.tracking.SingleLocationTracker;
import app.util.CountdownTimer;
import app.util.JsonUtil;
import app.util.Stopwatch;
import app.util.TimeUtil;

import com.obletia.smartposition.SmartLocation;

import lib.log.Logger;

import org.json.JSONObject;

/**
 * Public mutable fields such as mode and state are read by every step. mode is loaded once in the
 * constructor and is never changed by these methods.
 */
public final class SmartPositionManager
{
	// listener
	public SmartStateListener listener = null;

	// data
	public AccuracyMode mode;
	/**
	 * OFF before start and after stop. requestState ignores calls while OFF, so start must call
	 * enterState directly to leave it.
	 */
	public SmartState state;

	// location providers
	public final GpsLocationSource gpsResolver;
	public final NetworkLocationSource networkResolver;
	public final PassiveLocationSource passiveProvider;

	// results trackers
	public final SingleLocationTracker movementTracker;
	/**
	 * The gps and network averagers get maxAgeMs of 20 s and 180 s respectively in the
	 * constructor.
	 */
	public final LocationAverager gpsHistory;
	public final LocationAverager networkHistory;
	/**
	 * movelessTracker confirms that the gps fix holds still (GPS to GPS_FIXED). movingTracker
	 * confirms network movement (GPS_FIXED or GPS_SEARCH_PASSIVE back to GPS_SEARCH_ACTIVE).
	 */
	public final DwellTracker movelessTracker;
	public final DwellTracker movingTracker;
	/**
	 * Measures time spent actively searching for gps. Once totalTime reaches totalLimit with a
	 * good network fix, the search drops to GPS_SEARCH_PASSIVE.
	 */
	public final DwellTimer gpsSearchTracker;

	// timer
	public final Stopwatch activeTimer;
	/**
	 * On expiry this runs the same refresh sequence as the end of enterState; scheduleNextUpdate
	 * then rearms the timer only while something is still in use.
	 */
	public final CountdownTimer timer = new CountdownTimer()
	{
		@Override
		public final void onFinish()
		{
			movementTracker.checkTimeout();
			gpsHistory.refreshAverage();
			networkHistory.refreshAverage();
			movelessTracker.updateConfirmState();
			movingTracker.updateConfirmState();

			scheduleNextUpdate();
		}
	};

	// preferences
	public SharedPreferences prefs;
	/**
	 * Both stay null when prefName is empty, which turns saving and restoring into no-ops.
	 * saveState only writes into the editor, and commitPrefs applies it.
	 */
	public SharedPreferences.Editor prefsEditor;

	/////////////////////////////////////////////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////////////////////////////////////////////

	public SmartPositionManager(Context context, String prefName)
	{
		// preferences
		if (!prefName.isEmpty())
		{
			this.prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			this.prefsEditor = this.prefs.edit();
		}

		// filters
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Power changes re-run the full mode table, while availability changes only toggle the
		// averagers and the search states.
		this.gpsResolver = new GpsLocationSource(manager)
		{
			@Override
			public final void onPowerChanged(boolean enabled)
			{
				refreshAll(SmartPositionManager.this);
			}

			@Override
			public final void onAvailabilityChanged(boolean isAvailable)
			{
				updateSourceAvailability();
			}

			@Override
			public final void handleLocation(Location location)
			{
				onSourceLocation(SmartPositionManager.this, LocationSource.GPS, location);
			}
		};
		this.networkResolver = new NetworkLocationSource(manager)
		{
			@Override
			public final void onPowerChanged(boolean enabled)
			{
				refreshAll(SmartPositionManager.this);
			}

			@Override
			public final void onAvailabilityChanged(boolean isAvailable)
			{
				updateSourceAvailability();
			}

			@Override
			public final void handleLocation(Location location)
			{
				onSourceLocation(SmartPositionManager.this, LocationSource.NETWORK, location);
			}
		};
		this.passiveProvider = new PassiveLocationSource(manager)
		{
			@Override
			public final void handleLocation(Location location)
			{
				// source starts as null because fromInt(-1) matches no code. A fix from any other
				// provider therefore reaches onSourceLocation with a null source and lands in
				// neither history.
				boolean isGps = location.getProvider().equals(LocationManager.GPS_PROVIDER);
				boolean isNetwork = location.getProvider().equals(LocationManager.NETWORK_PROVIDER);
				LocationSource source = LocationSource.fromInt(-1);
				if (isGps)
				{
					source = LocationSource.GPS;
				}
				if (isNetwork)
				{
					source = LocationSource.NETWORK;
				}

				// Only PASSIVE and LOW_POWER use passive fixes; in other modes they are dropped.
				if (mode == AccuracyMode.PASSIVE)
				{
					onSourceLocation(SmartPositionManager.this, source, location);

					// onSourceLocation marks the receiving history active, so it is switched off
					// again here after the sample and its scheduling pass are done.
					gpsHistory.setActive(false);
					networkHistory.setActive(false);
				}

				if (mode == AccuracyMode.LOW_POWER)
				{
					onSourceLocation(SmartPositionManager.this, source, location);

					// In LOW_POWER only the gps history is switched off; the network history keeps
					// the state onSourceLocation gave it.
					gpsHistory.setActive(false);
				}
			}
		};

		// results
		this.movementTracker = new SingleLocationTracker();
		// Durations here are written as seconds times 1000.
		this.movementTracker.timeoutMs = 30 * 1000;

		this.gpsHistory = new LocationAverager(LocationSource.GPS);
		this.gpsHistory.maxAgeMs = 20 * 1000;

		this.networkHistory = new LocationAverager(LocationSource.NETWORK);
		this.networkHistory.maxAgeMs = 180 * 1000;

		this.movelessTracker = new DwellTracker();
		// The moveless limits govern how long the gps fix must stay within 10 m before GPS_FIXED.
		// The moving tracker's shorter 15 s and 30 s limits govern how quickly network movement
		// ends a fix.
		this.movelessTracker.totalLimit = 100 * 1000;
		this.movelessTracker.confirmLimit = 90 * 1000;

		this.gpsSearchTracker = new DwellTimer();
		// totalLimit caps active search at 180 s, both in updateGpsSearch and in the timer delay.
		// confirmLimit of 120 s gates reactivation when falling back from GPS.
		this.gpsSearchTracker.totalLimit = 180 * 1000;
		this.gpsSearchTracker.confirmLimit = 120 * 1000;

		this.movingTracker = new DwellTracker();
		this.movingTracker.totalLimit = 30 * 1000;
		this.movingTracker.confirmLimit = 15 * 1000;

		// timer
		this.activeTimer = new Stopwatch();

		// load
		this.mode = AccuracyMode.PASSIVE;
		this.state = SmartState.OFF;

		if (this.prefs != null)
		{
			// The default argument is the PASSIVE code 3, so a missing key keeps PASSIVE.
			this.mode = AccuracyMode.fromInt(this.prefs.getInt("SmartPositionMode", AccuracyMode.toInt(this.mode)));
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// Public API
	/////////////////////////////////////////////////////////////////////////////////////

	public final void start()
	{
		// Repeated start calls are ignored while running.
		if(this.state != SmartState.OFF)
		{
			return;
		}
		Logger.info("Start smartposition");

		// restoreState may set state directly. A restored non-OFF state is re-entered with old and
		// new equal, so enterState keeps a restored search tracker instead of activating it
		// afresh.
		if (this.restoreState() && (this.state != SmartState.OFF))
		{
			this.enterState(this.state, this.state);
		}
		else
		{
			// From WAIT_SOURCE, enterState's own applyStateTransitions call moves on at once when
			// the mode has an enabled provider. For example, BALANCED with both providers enabled
			// goes straight to GPS_SEARCH_ACTIVE.
			this.enterState(SmartState.WAIT_SOURCE, null);
		}

		this.notifyStateChanged();
		// Sends the tracker's current location right away, which may be one restored from
		// preferences.
		this.forwardLocation(this.movementTracker.location);
	}

	public final void stop()
	{
		if (this.state == SmartState.OFF)
		{
			return;
		}
		Logger.info("Stop smartposition");

		// Saving must come first, because saveState and commitPrefs both do nothing once state is
		// OFF.
		this.saveAndCommit();
		// Runs enterState(OFF), which detaches every source, resets the trackers and stops the
		// timer.
		this.requestState(SmartState.OFF);

		this.notifyStateChanged();
		// The listener gets a newly constructed SmartLocation in place of the last forwarded one.
		this.forwardLocation(new SmartLocation());
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// Events
	/////////////////////////////////////////////////////////////////////////////////////

	public static void refreshAll(SmartPositionManager self)
	{
		// The mode table runs first, so any state change has attached the right resolvers before
		// availability (which reads gpsResolver.attached) is judged.
		self.applyStateTransitions();
		self.updateSourceAvailability();
	}

	/**
	 * Entry point for every provider fix: marks the matching history active, adds the sample,
	 * reruns selection and scheduling, then reports the raw fix to the listener.
	 */
	public static void onSourceLocation(SmartPositionManager self, LocationSource source, Location location)
	{
		if (source == LocationSource.GPS)
		{
			self.gpsHistory.setActive(true);
			self.gpsHistory.addSample(location);
		}
		if (source == LocationSource.NETWORK)
		{
			self.networkHistory.setActive(true);
			self.networkHistory.addSample(location);
		}

		// Runs before the listener callback, so a smart location derived from this fix is
		// forwarded before the raw fix is reported.
		self.scheduleNextUpdate();

		if (self.listener != null)
		{
			self.listener.onSourceLocation(source, location);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// Internals
	/////////////////////////////////////////////////////////////////////////////////////

	public final void forwardLocation(final SmartLocation location)
	{
		if (this.listener != null)
		{
			this.listener.onSmartLocation(location);
		}
	}

	public final void notifyStateChanged()
	{
		Logger.info("onStateChanged %s %s", this.state, this.mode);

		if (this.listener != null)
		{
			this.listener.onStateChanged(this.state, this.mode);
		}
	}

	public final void requestState(SmartState newState)
	{
		// Every request is ignored while OFF; only start's direct enterState call leaves OFF.
		if (this.state == SmartState.OFF)
		{
			return;
		}

		// Same-state requests are no-ops, so the mode table can request its target state
		// repeatedly.
		if (this.state != newState)
		{
			// prepare on leave
			this.movelessTracker.reset();
			// Both dwell trackers are reset and all three trackers marked unused. The search
			// tracker keeps its times, so enterState can continue it when GPS and
			// GPS_SEARCH_ACTIVE alternate.
			this.movelessTracker.inUse = false;

			this.movingTracker.reset();
			this.movingTracker.inUse = false;

			this.gpsSearchTracker.inUse = false;

			// finish state
			this.enterState(newState, this.state);

			// notify
			this.notifyStateChanged();

			// save
			this.saveState();
			// Each change is persisted at once, so restoreState sees the latest state.
			this.commitPrefs();
		}
	}

	public final void updateSourceAvailability()
	{
		// Gps counts as available only when it is enabled, attached and reporting available.
		boolean gpsIsAvailable = this.gpsResolver.isEnabled() && this.gpsResolver.attached && this.gpsResolver.available;
		boolean networkIsAvailable = this.networkResolver.isAvailable();

		this.gpsHistory.setActive(gpsIsAvailable);
		this.networkHistory.setActive(networkIsAvailable);

		// disable gps search
		if (gpsIsAvailable && state == SmartState.GPS_SEARCH_ACTIVE)
		{
			// Each requestState here reruns enterState, which calls this method again with the new
			// state.
			this.requestState(SmartState.GPS);
		}

		// enable gps search
		if (!gpsIsAvailable && state == SmartState.GPS)
		{
			this.requestState(SmartState.GPS_SEARCH_ACTIVE);
		}

		// re enable gps search
		if (this.mode == AccuracyMode.BALANCED && !networkIsAvailable)
		{
			// GPS_FIXED and GPS_SEARCH_PASSIVE watch the network average for movement, so without
			// network they fall back to active gps search.
			if (this.state == SmartState.GPS_FIXED || this.state == SmartState.GPS_SEARCH_PASSIVE)
			{
				this.requestState(SmartState.GPS_SEARCH_ACTIVE);
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// Schedule
	/////////////////////////////////////////////////////////////////////////////////////

	public final void scheduleNextUpdate()
	{
		// detect updates
		boolean hasUpdates = false;
		// Uses |= rather than ||, so every consumeChanged call runs. Each changed flag is
		// therefore cleared on every pass, even after an earlier one has already reported a
		// change.
		hasUpdates |= this.gpsHistory.consumeChanged();
		hasUpdates |= this.networkHistory.consumeChanged();
		if (this.mode == AccuracyMode.BALANCED)
		{
			// force an update while fixed without a location
			if (!this.movementTracker.hasLocation() && this.state == SmartState.GPS_FIXED)
			{
				// This lets the GPS_FIXED branch below see the empty tracker and fall back to
				// active search.
				hasUpdates = true;
			}

			// Only BALANCED uses the search and dwell trackers, so other modes react only to
			// averager changes.
			hasUpdates |= this.gpsSearchTracker.consumeChanged();

			// tracker changes also count as updates
			hasUpdates |= this.movelessTracker.consumeChanged();
			hasUpdates |= this.movingTracker.consumeChanged();
		}

		// select best
		if (hasUpdates)
		{
			// pickAverage means take the best history average. alreadyPicked means the tracker
			// already has its location for this pass, so the average step is skipped.
			boolean pickAverage = false;
			boolean alreadyPicked = false;

			SmartLocation averageLocation = null;

			// pick one
			if (this.mode == AccuracyMode.BALANCED)
			{
				if (this.state == SmartState.GPS)
				{
					// In GPS state only the gps average is used, with no network fallback.
					averageLocation = this.gpsHistory.average.isValid() ? this.gpsHistory.average : null;
					if (averageLocation != null)
					{
						this.movementTracker.update(averageLocation);
					}
					// updateGpsSearch may call requestState, whose enterState runs its own
					// scheduleNextUpdate. Returning when the state has moved stops this pass from
					// acting on stale decisions.
					this.updateGpsSearch();
					if (this.state != SmartState.GPS)
					{
						return;
					}
					// With no valid gps average both flags stay false, so the tracker is marked
					// inactive below.
					alreadyPicked = averageLocation != null;
				}
				else
				{
					pickAverage = true;
				}

				if (this.state == SmartState.GPS_FIXED)
				{
					// A fixed state without a held location goes back to active search.
					if (!this.movementTracker.hasLocation())
					{
						this.requestState(SmartState.GPS_SEARCH_ACTIVE);
						return;
					}
					this.updateGpsSearch();
					if (this.state != SmartState.GPS_FIXED)
					{
						return;
					}
					// The held location is kept as it is; no average replaces it while fixed.
					alreadyPicked = true;
					pickAverage = false;
				}
				if ((this.state == SmartState.GPS_SEARCH_ACTIVE) || (this.state == SmartState.GPS_SEARCH_PASSIVE) || (this.state == SmartState.NETWORK))
				{
					if (this.state == SmartState.GPS_SEARCH_ACTIVE)
					{
						this.updateGpsSearch();
						if (this.state != SmartState.GPS_SEARCH_ACTIVE)
						{
							return;
						}
					}
					if (this.state == SmartState.GPS_SEARCH_PASSIVE)
					{
						this.updateGpsSearch();
						if (this.state != SmartState.GPS_SEARCH_PASSIVE)
						{
							return;
						}
					}
					pickAverage = true;
				}
			}
			else
			{
				// Modes other than BALANCED always take the history average.
				pickAverage = true;
			}

			// pick from history
			if (pickAverage && !alreadyPicked)
			{
				// The gps average wins whenever it is valid; the network average is used only when
				// gps has none.
				if (this.gpsHistory.average.isValid())
				{
					averageLocation = this.gpsHistory.average.isValid() ? this.gpsHistory.average : null;
				}
				else if (this.networkHistory.average.isValid())
				{
					averageLocation = this.networkHistory.average.isValid() ? this.networkHistory.average : null;
				}

				if (averageLocation != null)
				{
					this.movementTracker.update(averageLocation);
				}
			}

			// pass best location
			this.movementTracker.setActive(alreadyPicked || averageLocation != null);
		}

		// send if has changes
		if (this.movementTracker.consumeChanged())
		{
			// Forwarded only when the tracker reports a change, so unchanged passes send nothing.
			this.forwardLocation(this.movementTracker.location);
		}

		// prepare next update
		boolean isUsed = false;
		// The timer is restarted only if some tracker or averager still needs review; otherwise no
		// new countdown is started until the next fix or state change.
		isUsed |= this.movementTracker.isWaiting();
		isUsed |= this.gpsHistory.isUsable();
		isUsed |= this.networkHistory.isUsable();
		isUsed |= this.movelessTracker.isActive();
		isUsed |= this.movingTracker.isActive();
		isUsed |= this.gpsSearchTracker.isInUse();
		if (isUsed)
		{
			// The next wake-up is the earliest timeToReview across the trackers; Long.MAX_VALUE is
			// the neutral starting value for min.
			long updateAfter = Long.MAX_VALUE;
			updateAfter = Math.min(updateAfter, this.movementTracker.timeToReview());
			updateAfter = Math.min(updateAfter, this.gpsHistory.timeToReview());
			updateAfter = Math.min(updateAfter, this.networkHistory.timeToReview());
			updateAfter = Math.min(updateAfter, this.movelessTracker.timeToReview());
			updateAfter = Math.min(updateAfter, this.movingTracker.timeToReview());

			long timeout = Long.MAX_VALUE;
			if (this.gpsSearchTracker.isInUse())
			{
				// Gives the remaining search time, clamped to at least 1000, with accumulate
				// called before totalTime is read. With totalLimit 180000 and totalTime 175500 the
				// delay is 4500; at 179800 or beyond the limit it becomes 1000.
				long delay = this.gpsSearchTracker.totalLimit;
				this.gpsSearchTracker.accumulate();
				delay = delay - this.gpsSearchTracker.totalTime;
				delay = Math.max(1000, delay);
				timeout = Math.min(timeout, delay);
			}
			updateAfter = Math.min(updateAfter, timeout);

			this.timer.startWithDuration(updateAfter);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// Transitions
	/////////////////////////////////////////////////////////////////////////////////////

	public final void enterState(SmartState newState, SmartState oldState)
	{
		// State is set first, so the mode-table and availability calls below see the new state.
		this.state = newState;

		// off
		if (this.state == SmartState.OFF)
		{
			// OFF detaches every source and clears the trackers. The running time of activeTimer
			// is folded into accumulated before startedAt is set to -1.
			this.gpsResolver.detach();
			this.networkResolver.detach();
			this.passiveProvider.detach();

			this.movementTracker.finish();
			this.gpsHistory.reset();
			this.networkHistory.reset();
			this.movelessTracker.reset();
			this.movingTracker.reset();

			if (this.activeTimer.isRunning())
			{
				this.activeTimer.accumulated = this.activeTimer.accumulated + this.activeTimer.getRunningTime();
			}
			this.activeTimer.startedAt = -1;

			// OFF skips the source refresh and scheduling, so the timer is stopped and not rearmed
			// from here.
			this.timer.stop();
			return;
		}

		// start timer
		this.activeTimer.start();

		//  attach location sources
		if (this.state == SmartState.WAIT_SOURCE)
		{
			// Each non-OFF state block sets all three sources explicitly, so the result does not
			// depend on the previous state's attachments. LOW_POWER never attaches gps here.
			if (this.mode != AccuracyMode.LOW_POWER)
			{
				this.gpsResolver.attach(this.mode);
			}
			else
			{
				this.gpsResolver.detach();
			}
			this.networkResolver.attach(this.mode);
			this.passiveProvider.detach();
		}
		if (this.state == SmartState.GPS)
		{
			if (this.mode == AccuracyMode.BALANCED)
			{
				movelessTracker.inUse = true;

				// Coming back from GPS_SEARCH_ACTIVE keeps the search tracker in use with
				// confirmStarted set and marks it changed.
				if (oldState == SmartState.GPS_SEARCH_ACTIVE)
				{
					this.gpsSearchTracker.inUse = true;
					this.gpsSearchTracker.accumulate();

					this.gpsSearchTracker.confirmStarted = true;
					this.gpsSearchTracker.changed = true;
				}
			}

			this.gpsResolver.attach(this.mode);
			this.networkResolver.attach(this.mode);
			this.passiveProvider.detach();
		}
		if (this.state == SmartState.GPS_FIXED)
		{
			if (this.mode == AccuracyMode.BALANCED)
			{
				this.movingTracker.inUse = true;
			}

			// The fixed state stops gps and relies on network only, which movingTracker watches in
			// updateGpsSearch.
			this.gpsResolver.detach();
			this.networkResolver.attach(this.mode);
			this.passiveProvider.detach();
		}
		if (this.state == SmartState.GPS_SEARCH_ACTIVE)
		{
			if (this.mode == AccuracyMode.BALANCED)
			{
				DwellTimer searchTracker = this.gpsSearchTracker;
				searchTracker.inUse = true;
				// Falling back from GPS continues the same search tracker and activates it only
				// once confirmedTime reaches confirmLimit (120000). Any other different previous
				// state activates it at once, and re-entry with equal states, as in start, leaves
				// it untouched.
				if (oldState == SmartState.GPS)
				{
					searchTracker.accumulate();
					searchTracker.confirmStarted = false;
					searchTracker.changed = true;
					searchTracker.accumulate();
					if (searchTracker.confirmedTime >= searchTracker.confirmLimit)
					{
						searchTracker.activate();
					}
				}
				else if (newState != oldState)
				{
					searchTracker.activate();
				}
			}

			this.gpsResolver.attach(this.mode);
			this.networkResolver.attach(this.mode);
			this.passiveProvider.detach();
		}
		if (this.state == SmartState.GPS_SEARCH_PASSIVE)
		{
			if (this.mode == AccuracyMode.BALANCED)
			{
				this.movingTracker.inUse = true;
			}

			// Gps is detached here too. This state differs from GPS_FIXED in anchoring
			// movingTracker to the network average instead of the held location.
			this.gpsResolver.detach();
			this.networkResolver.attach(this.mode);
			this.passiveProvider.detach();
		}
		if (this.state == SmartState.NETWORK)
		{
			// low power mode uses the passive provider instead of gps
			if (this.mode == AccuracyMode.LOW_POWER)
			{
				this.gpsResolver.detach();
				this.passiveProvider.attach(this.mode);
			}
			else
			{
				this.gpsResolver.attach(this.mode);
				this.passiveProvider.detach();
			}

			this.networkResolver.attach(this.mode);
		}
		if (this.state == SmartState.PASSIVE)
		{
			this.gpsResolver.detach();
			this.networkResolver.detach();
			this.passiveProvider.attach(this.mode);
		}

		// update availability
		this.applyStateTransitions();
		// If applyStateTransitions chained into a nested enterState, the state has already moved
		// on and these steps run a second time for it.
		this.updateSourceAvailability();

		// force update averagers
		this.movementTracker.checkTimeout();
		// Same refresh order as the timer's onFinish, so averages and confirm states are current
		// before scheduling.
		this.gpsHistory.refreshAverage();
		this.networkHistory.refreshAverage();
		this.movelessTracker.updateConfirmState();
		this.movingTracker.updateConfirmState();

		this.scheduleNextUpdate();
	}

	/**
	 * Maps mode and provider enable flags to a target state, leaving states that are already a
	 * valid outcome alone. Example in BALANCED: with gps enabled and network disabled, GPS_FIXED
	 * goes to GPS_SEARCH_ACTIVE, while GPS stays.
	 */
	public final void applyStateTransitions()
	{
		boolean gpsEnabled = this.gpsResolver.isEnabled();
		boolean networkEnabled = this.networkResolver.isEnabled();

		// for balanced state
		if (this.mode == AccuracyMode.BALANCED)
		{
			// off -> gps + network
			if (gpsEnabled && networkEnabled)
			{
				if (this.state != SmartState.GPS)
				{
					if (this.state != SmartState.GPS_SEARCH_ACTIVE)
					{
						if (this.state != SmartState.GPS_FIXED)
						{
							if (this.state != SmartState.GPS_SEARCH_PASSIVE)
							{
								this.requestState(SmartState.GPS_SEARCH_ACTIVE);
							}
						}
					}
				}
			}

			// off -> gps
			if (gpsEnabled && !networkEnabled)
			{
				if (this.state != SmartState.GPS)
				{
					if (this.state != SmartState.GPS_SEARCH_ACTIVE)
					{
						this.requestState(SmartState.GPS_SEARCH_ACTIVE);
					}
				}
			}

			// off -> network
			if (!gpsEnabled && networkEnabled)
			{
				if (this.state != SmartState.NETWORK)
				{
					this.requestState(SmartState.NETWORK);
				}
			}

			// off -> wait source
			if (!gpsEnabled && !networkEnabled)
			{
				if (this.state != SmartState.WAIT_SOURCE)
				{
					this.requestState(SmartState.WAIT_SOURCE);
				}
			}
		}

		// for high accuracy mode
		if (this.mode == AccuracyMode.HIGH_ACCURACY)
		{
			// off -> gps + network
			if (gpsEnabled)
			{
				// HIGH_ACCURACY never targets the fixed or passive-search states, and it uses
				// network only when gps is disabled.
				if (this.state != SmartState.GPS)
				{
					if (this.state != SmartState.GPS_SEARCH_ACTIVE)
					{
						this.requestState(SmartState.GPS_SEARCH_ACTIVE);
					}
				}
			}

			// off -> network
			if (!gpsEnabled && networkEnabled)
			{
				if (this.state != SmartState.NETWORK)
				{
					this.requestState(SmartState.NETWORK);
				}
			}

			// off -> wait source
			if (!gpsEnabled && !networkEnabled)
			{
				if (this.state != SmartState.WAIT_SOURCE)
				{
					this.requestState(SmartState.WAIT_SOURCE);
				}
			}
		}

		// for low power mode
		if (this.mode == AccuracyMode.LOW_POWER)
		{
			// off -> network
			if (networkEnabled)
			{
				// LOW_POWER ignores the gps enable flag entirely.
				if (this.state != SmartState.NETWORK)
				{
					this.requestState(SmartState.NETWORK);
				}
			}

			// off -> wait source
			if (!networkEnabled)
			{
				if (this.state != SmartState.WAIT_SOURCE)
				{
					this.requestState(SmartState.WAIT_SOURCE);
				}
			}
		}

		// for passive mode
		if (this.mode == AccuracyMode.PASSIVE)
		{
			// off -> passive
			this.requestState(SmartState.PASSIVE);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// ActiveMovement
	/////////////////////////////////////////////////////////////////////////////////////

	public final void updateGpsSearch()
	{
		// only in balanced mode with both providers enabled and network available
		if ((this.mode == AccuracyMode.BALANCED) && this.gpsResolver.isEnabled() && this.networkResolver.isEnabled() && this.networkResolver.isAvailable())
		{
			// Stillness check: movelessTracker anchors on the gps average. It counts toward
			// confirmation while the current gps average stays within 10 m of the anchor and the
			// network average is valid with accuracy of 1500 or better.
			if (this.state == SmartState.GPS)
			{
				SmartLocation gpsAverage = this.gpsHistory.average;
				if (!this.movelessTracker.hasValidLocation())
				{
					this.movelessTracker.attachLocation(this.gpsHistory.average);
				}

				if (this.movelessTracker.hasValidLocation())
				{
					// check for accuracy
					if (gpsAverage.isValid())
					{
						// calculate distance to detect low accuracy, updated location
						if (this.movelessTracker.location.distanceTo(gpsAverage) <= 10 && this.networkHistory.average.isValid() && this.networkHistory.average.getAccuracy() <= 1500)
						{
							this.movelessTracker.startConfirm();
						}
						else
						{
							this.movelessTracker.stopConfirm();
						}
					}
					else
					{
						this.movelessTracker.stopConfirm();
					}

					// check for dwell
					if (this.movelessTracker.isConfirmed())
					{
						if (this.movementTracker.location.isValid())
						{
							// A confirmed dwell zeroes the held location's speed and marks it
							// changed, so the stationary fix is forwarded by the schedule pass the
							// state change triggers.
							this.movementTracker.location.setSpeed(0);
							this.movementTracker.location.setBearing(this.movementTracker.location.getBearing());
							this.movementTracker.changed = true;
						}

						this.requestState(SmartState.GPS_FIXED);
						return;
					}
					else
					{
						if (!this.movelessTracker.isReadyToConfirm())
						{
							// While not ready to confirm, the anchor follows the latest gps
							// average.
							this.movelessTracker.attachLocation(gpsAverage);
						}
					}

				}
			}

			// gps searching active -> passive
			if (this.state == SmartState.GPS_SEARCH_ACTIVE)
			{
				DwellTimer searchTracker = this.gpsSearchTracker;
				// Example: with totalLimit 180000, after 180 s of search and a network average of
				// accuracy 900, the tracker is reset and the state drops to GPS_SEARCH_PASSIVE.
				// With accuracy 2000 the search continues.
				searchTracker.accumulate();

				if (searchTracker.totalTime >= searchTracker.totalLimit)
				{
					if (this.networkHistory.average.isValid() && this.networkHistory.average.isValid())
					{
						// switch to passive if location accuracy is good enought
						if (this.networkHistory.average.getAccuracy() <= 1500)
						{
							this.gpsSearchTracker.reset();
							this.requestState(SmartState.GPS_SEARCH_PASSIVE);
							return;
						}
					}
				}
			}

			// watch the network location for movement
			if (this.state == SmartState.GPS_FIXED || this.state == SmartState.GPS_SEARCH_PASSIVE)
			{
				SmartLocation networkLocation = this.networkHistory.average;
				// The anchor is the held fix in GPS_FIXED and the network average in
				// GPS_SEARCH_PASSIVE.
				if (!this.movingTracker.hasValidLocation())
				{
					if (this.state == SmartState.GPS_FIXED)
					{
						this.movingTracker.attachLocation(this.movementTracker.location);
					}
					if (this.state == SmartState.GPS_SEARCH_PASSIVE)
					{
						this.movingTracker.attachLocation(this.networkHistory.average);
					}
				}
				if (this.movingTracker.hasValidLocation())
				{
					if (networkLocation.isValid())
					{
						// calculate distance to detect updated location
						boolean networkFar = this.movingTracker.location.distanceTo(networkLocation) > 100;
						// Example: a network average 150 m away at accuracy 800 starts
						// confirmation; one 40 m away at accuracy 800 stops it.
						boolean networkInaccurate = networkLocation.getAccuracy() > 1500;
						if (networkFar || networkInaccurate)
						{
							this.movingTracker.startConfirm();
						}
						else
						{
							this.movingTracker.stopConfirm();
						}
					}

					// check for dwell
					if (this.movingTracker.isConfirmed())
					{
						// Confirmed movement restarts active gps search.
						this.requestState(SmartState.GPS_SEARCH_ACTIVE);
						return;
					}
					else
					{
						if (!this.movingTracker.isReadyToConfirm())
						{
							final DwellTracker tracker = this.movingTracker;
							// The counters are cleared by hand with lastUpdate set to now. Unlike
							// the moveless branch, this keeps the anchor instead of re-anchoring.
							tracker.lastUpdate = TimeUtil.uptimeMillis();
							tracker.totalTime = 0;
							tracker.confirmedTime = 0;
							tracker.confirmStarted = false;
							tracker.changed = true;
						}
					}
				}
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// Preferences
	/////////////////////////////////////////////////////////////////////////////////////

	public final boolean restoreState()
	{
		// no preferences
		if (this.prefs == null)
		{
			return false;
		}

		try
		{
			final String stateKey = "SmartPositionState";
			JSONObject json = JsonUtil.parseObject(this.prefs.getString(stateKey, JsonUtil.EMPTY_JSON));
			// push_time uses elapsedRealtime, which restarts at boot. A save from before a reboot
			// gives a negative difference and is rejected, like one older than 660000 ms; a save
			// 300000 ms old is restored.
			long timeFromSave = TimeUtil.elapsedRealtime() - json.optLong("push_time", 0);
			long maxSaveTime = 11 * 60 * 1000L;

			// fail if exceed maximum save time
			if ((timeFromSave > maxSaveTime) || (timeFromSave < 0))
			{
				return false;
			}

			// restore
			this.state = SmartState.fromInt(json.optInt("state", SmartState.toInt(this.state)));

			// Each section is optional. isNull is also true for a missing key, which matches
			// saveState skipping empty sections.
			if (!json.isNull("location"))
			{
				this.movementTracker.fromJson(json.optJSONObject("location"));
				// A restored fixed location in BALANCED stays active only if the network resolver
				// is enabled.
				if ((this.mode == AccuracyMode.BALANCED) && (this.state == SmartState.GPS_FIXED))
				{
					boolean hasNetwork = this.networkResolver.isEnabled();
					this.movementTracker.setActive(hasNetwork);
				}
			}

			if (!json.isNull("resolver_gps"))
			{
				this.gpsResolver.fromJson(json.optJSONObject("resolver_gps"));
			}

			if (!json.isNull("resolver_net"))
			{
				this.networkResolver.fromJson(json.optJSONObject("resolver_net"));
			}

			if (!json.isNull("history_gps"))
			{
				this.gpsHistory.fromJson(json.optJSONObject("history_gps"));
			}

			if (!json.isNull("history_net"))
			{
				this.networkHistory.fromJson(json.optJSONObject("history_net"));
			}

			if (!json.isNull("moveless_gps"))
			{
				this.movelessTracker.fromJson(json.optJSONObject("moveless_gps"));
			}

			if (!json.isNull("moving_net"))
			{
				this.movingTracker.fromJson(json.optJSONObject("moving_net"));
			}

			if (!json.isNull("gps_search"))
			{
				this.gpsSearchTracker.fromJson(json.optJSONObject("gps_search"));
			}

			if (!json.isNull("active_time"))
			{
				this.activeTimer.resetTo(json.optInt("active_time", 0));
			}

			// True only when the age check passed and no section threw. On an exception the state
			// may already be changed, and start then enters WAIT_SOURCE.
			return true;
		}
		catch (Exception e)
		{
			Logger.error("Exception: %s", e.getMessage());
		}

		// fail
		return false;
	}

	public final void saveAndCommit()
	{
		// save state to commit changes
		this.saveState();
		this.commitPrefs();
	}

	/**
	 * Builds the state JSON and writes it into the editor only; nothing reaches storage until
	 * commitPrefs applies it.
	 */
	public final void saveState()
	{
		// no preferences
		if (this.prefs == null)
		{
			return;
		}

		// nothing to save
		if (this.state == SmartState.OFF)
		{
			return;
		}

		// save state
		String jsonString = JsonUtil.EMPTY_JSON;
		try
		{
			JSONObject json = new JSONObject();
			// Records elapsedRealtime so restoreState can measure the save's age.
			JsonUtil.putDouble(json, "push_time", TimeUtil.elapsedRealtime());
			JsonUtil.putInt(json, "mode", AccuracyMode.toInt(this.mode));
			JsonUtil.putInt(json, "state", SmartState.toInt(this.state));

			if (true)
			{
				JsonUtil.putObject(json, "location", this.movementTracker.toJson());
			}

			if (true)
			{
				JsonUtil.putObject(json, "resolver_gps", this.gpsResolver.toJson());
			}

			if (true)
			{
				JsonUtil.putObject(json, "resolver_net", this.networkResolver.toJson());
			}

			// Optional sections are written only when they hold data.
			if (this.gpsHistory.hasAverage())
			{
				JsonUtil.putObject(json, "history_gps", this.gpsHistory.toJson());
			}

			if (this.networkHistory.hasAverage())
			{
				JsonUtil.putObject(json, "history_net", this.networkHistory.toJson());
			}

			if (this.movelessTracker.hasValidLocation())
			{
				JsonUtil.putObject(json, "moveless_gps", this.movelessTracker.toJson());
			}

			if (this.movingTracker.hasValidLocation())
			{
				JsonUtil.putObject(json, "moving_net", this.movingTracker.toJson());
			}

			if (this.gpsSearchTracker.inUse)
			{
				JsonUtil.putObject(json, "gps_search", this.gpsSearchTracker.toJson());
			}

			if (true)
			{
				JsonUtil.putDouble(json, "active_time", this.activeTimer.getElapsed());
			}

			// save state to json
			jsonString = JsonUtil.toJsonString(json);
		}
		catch (Exception e)
		{
			// On failure jsonString keeps JsonUtil.EMPTY_JSON, which is still written to the
			// editor.
			Logger.error("Exception: %s", e.getMessage());
		}

		// save to preferences
		this.prefsEditor.putString("SmartPositionState", jsonString);
	}

	public final void commitPrefs()
	{
		// no preferences
		if (this.prefsEditor == null)
		{
			return;
		}

		// not apply on stop
		if (this.state == SmartState.OFF)
		{
			return;
		}
		// apply queues the write without blocking the caller.
		this.prefsEditor.apply();
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// Misc
	/////////////////////////////////////////////////////////////////////////////////////

	@Override
	public final String toString()
	{
		// Reports whether a listener is set, not the listener itself.
		return SmartPositionManager.class.getSimpleName() + "[" +
				"mode=" + this.mode + ", " +
				"state=" + this.state + ", " +
				"listener=" + (this.listener != null) +
				"]";
	}
}
