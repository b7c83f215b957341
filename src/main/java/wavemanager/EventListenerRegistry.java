/*
 * Holds one topic's listeners without duplicates and calls each of them in registration order on
 * the posting thread.
 */
package wavemanager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Liste von Empfaengern, an die ein Ereignis verteilt wird.
 */
public class EventListenerRegistry
{
	private CopyOnWriteArrayList<IEventListener> fListeners = new CopyOnWriteArrayList<IEventListener>();

	public void addListener(IEventListener listener)
	{
		fListeners.addIfAbsent(listener);
	}

	public void removeListener(IEventListener listener)
	{
		fListeners.remove(listener);
	}

	public void fireEvent(IEvent event)
	{
		// The loop walks a snapshot, so listeners added or removed during dispatch take effect
		// from the next event.
		for (IEventListener listener : fListeners) {
			listener.onEvent(event);
		}
	}
}
