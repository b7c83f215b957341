/*
 * Lazily built hub of the application: getInstance creates it, builds the main window, the
 * explorer and two modules, posts the events init1 to init6 and then start on the "sys" topic, and
 * starts a one-second Swing timer posting ticks on "1sec". postEvent dispatches at once on the
 * caller's thread to the topic's registry. Devices and views live in insertion-ordered maps, each
 * guarded by its own lock, and background tasks run one at a time on a daemon thread.
 */
package wavemanager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.Timer;

import module.system.ExplorerModel;
import module.system.ExplorerView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import device.mibevex.MibeVexModule;
import device.wavesource.WaveSourceModule;
import wavemanager.msg.TimerTickEvent;
import wavemanager.ui.MainWindow;

/**
 * Zentrale des WaveManagers: Ereignisse, Geraete, Views, Befehle und Hintergrundaufgaben.
 */
public class AppContext
{
	private static Logger logger = LoggerFactory.getLogger("app");

	private static AppContext instance;

	/**
	 * Concurrent map, so computeIfAbsent creates only one registry per topic even when
	 * registrations race.
	 */
	private Map<String, EventListenerRegistry> fTopics = new ConcurrentHashMap<String, EventListenerRegistry>();
	private Map<String, IDevice> fDevices = new LinkedHashMap<String, IDevice>();
	private Map<String, IView> fViews = new LinkedHashMap<String, IView>();
	/**
	 * One worker runs tasks in submission order; as a daemon thread it does not keep the JVM
	 * running.
	 */
	private ExecutorService fTaskRunner = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "tasks");
		t.setDaemon(true);
		return t;
	});
	/**
	 * Incremented only by the Swing timer, so the first tick carries 1.
	 */
	private long fTicks = 0;

	public static synchronized AppContext getInstance()
	{
		if (instance == null) {
			instance = new AppContext();
			// instance is assigned before start runs, so a getInstance call made during start on
			// this thread returns this object instead of building another.
			instance.start();
		}
		return instance;
	}

	private AppContext()
	{
	}

	/** Baut das Hauptfenster und die Module auf und startet den Sekundentakt. */
	private void start()
	{
		getMainWinow();
		ExplorerModel explorer = new ExplorerModel();
		// The explorer is registered both as a device and as a view before the modules are
		// created.
		addDevice(explorer.getId(), explorer);
		addView("explorer", new ExplorerView(explorer));
		new MibeVexModule();
		new WaveSourceModule();
		// init1 to init6 are posted in order and then start; only listeners registered by that
		// time receive them.
		for (int i = 1; i <= 6; i++) {
			postEvent("sys", new SimpleEvent("init" + i));
		}
		postEvent("sys", new SimpleEvent("start"));
		new Timer(1000, e -> postEvent("1sec", new TimerTickEvent("1s", ++fTicks))).start();
	}

	public MainWindow getMainWinow()
	{
		return MainWindow.getInstance();
	}

	public void registerEvent(String topic, IEventListener listener)
	{
		fTopics.computeIfAbsent(topic, t -> new EventListenerRegistry()).addListener(listener);
	}

	public void deregisterEvent(String topic, IEventListener listener)
	{
		EventListenerRegistry registry = fTopics.get(topic);
		if (registry != null) {
			registry.removeListener(listener);
		}
	}

	public void postEvent(String topic, IEvent event)
	{
		// An event for a topic without a registry is dropped.
		EventListenerRegistry registry = fTopics.get(topic);
		if (registry != null) {
			registry.fireEvent(event);
		}
	}

	public void addDevice(String id, IDevice device)
	{
		synchronized (fDevices) {
			fDevices.put(id, device);
		}
		// The event is posted after the lock is released.
		postEvent("sys", new SimpleEvent("devadded"));
	}

	public IDevice getDevice(String id)
	{
		synchronized (fDevices) {
			return fDevices.get(id);
		}
	}

	public ArrayList<IDevice> listDevices()
	{
		synchronized (fDevices) {
			// A copy is returned so callers can iterate without holding the lock.
			return new ArrayList<IDevice>(fDevices.values());
		}
	}

	public void addView(String id, IView view)
	{
		synchronized (fViews) {
			fViews.put(id, view);
		}
		postEvent("sys", new SimpleEvent("viewadded"));
	}

	public void removeView(String id)
	{
		synchronized (fViews) {
			fViews.remove(id);
		}
		postEvent("sys", new SimpleEvent("viewremoved"));
	}

	public IView getView(String id)
	{
		synchronized (fViews) {
			return fViews.get(id);
		}
	}

	public ArrayList<IView> listViews()
	{
		synchronized (fViews) {
			return new ArrayList<IView>(fViews.values());
		}
	}

	public void handleCommand(ICommand command)
	{
		// Runs synchronously on the caller's thread.
		command.execute();
	}

	public void runTask(ITask task)
	{
		fTaskRunner.execute(() -> {
			// Any failure is logged and caught here, so the worker moves on to the next task.
			try {
				task.run();
			} catch (Throwable t) {
				logger.error("task failed", t);
			}
		});
	}

	public void shutdown()
	{
		logger.info("shutdown");
		// Ends the JVM with status 0; nothing after this call runs.
		System.exit(0);
	}
}
