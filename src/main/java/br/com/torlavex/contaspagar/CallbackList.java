/*
 * Keeps listeners in insertion order and, when fireEvent runs, hands each one in that order to the
 * supplied callback.
 */
package br.com.torlavex.contaspagar;

import java.util.ArrayList;
import java.util.List;

public class CallbackList<T> {
	private List<T> listeners = new ArrayList<T>();

	public interface Callback<T> {
		void invoke(T listener);
	}

	public void add(T listener) {
		listeners.add(listener);
	}

	public void fireEvent(Callback<T> callback) {
		for (T listener : listeners) {
			callback.invoke(listener);
		}
	}
}
