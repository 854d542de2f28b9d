/*
 * Implements GL10 and GL11 as a dynamic proxy that records every call as "name(arg, ...)": numbers
 * are written as they are and any other argument as "_". glGenTextures gets increasing ids from 1,
 * glGetString answers the extensions field and glGetError the error field, while other calls
 * return false, 0 or null by return type. Tests compare these strings through count and
 * vertexArrayOnAtDraws, which lock the list while reading it.
 */
package com.dalvenor.ca.libraries;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/** A GL10/GL11 that records each call as "name(arg, ...)" and hands out texture ids. */
public class RecordingGl {
	/**
	 * A synchronized list: each read in this class holds its lock for the whole walk.
	 */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public String extensions = "";
	/** What glGetError answers. */
	public int error = 0;
	/**
	 * Each recorder counts on its own, so the first texture it generates is always id 1.
	 */
	private int nextId = 1;

	public final GL11 gl = (GL11) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class }, (proxy, method, args) -> {
				String name = method.getName();
				// Object's methods are answered here, so hashing or printing the proxy adds
				// nothing to calls.
				if (name.equals("hashCode"))
					return System.identityHashCode(proxy);
				if (name.equals("equals"))
					return proxy == args[0];
				if (name.equals("toString"))
					return "RecordingGl";
				StringBuilder call = new StringBuilder(name).append('(');
				for (int i = 0; args != null && i < args.length; i++)
					call.append(i > 0 ? ", " : "").append(args[i] instanceof Number ? args[i] : "_");
				calls.add(call.append(')').toString());
				if (name.equals("glGenTextures"))
					((int[]) args[1])[(Integer) args[2]] = nextId++;
				if (name.equals("glGetString"))
					return extensions;
				if (name.equals("glGetError"))
					return error;
				Class<?> type = method.getReturnType();
				// boolean and int returns need non-null answers to unbox, so they get false and 0.
				return type == boolean.class ? false : type == int.class ? 0 : null;
			});

	/** Draws were made, each with the vertex array on as a client state (32884), never switched as a capability. */
	public boolean vertexArrayOnAtDraws() {
		// The calls are walked in order, tracking whether the client state is currently on at each
		// draw.
		boolean on = false, drawn = false;
		synchronized (calls) {
			for (String call : calls) {
				if (call.equals("glEnable(32884)") || call.equals("glDisable(32884)"))
					return false;
				if (call.endsWith("ClientState(32884)"))
					on = call.startsWith("glEnable");
				else if (call.startsWith("glDraw")) {
					if (!on)
						return false;
					drawn = true;
				}
			}
		}
		// A log with no draw at all also answers false.
		return drawn;
	}

	public int count(String call) {
		synchronized (calls) {
			return Collections.frequency(calls, call);
		}
	}
}
