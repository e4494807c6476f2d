package com.galvatra.client.render;

import com.galvatra.Tenkaichi;

import java.util.HashSet;
import java.util.Set;

/**
 * Logs a render failure once per label and error type; the effect is then
 * skipped instead of propagating the error.
 */
public final class RenderGuard {
	/**
	 * Keys pair a label with an error class name, and entries are never removed.
	 */
	private static final Set<String> REPORTED = new HashSet<>();

	private RenderGuard() {
	}

	/**
	 * @param what a short label identifying what was being rendered
	 */
	public static void report(final String what, final Throwable error) {
		// add returns false for a repeated key, so only the first failure is logged.
		if (REPORTED.add(what + ":" + error.getClass().getName())) {
			Tenkaichi.LOG.error("Rendering of {} failed and was skipped", what, error);
		}
	}
}
