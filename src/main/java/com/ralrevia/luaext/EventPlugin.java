package com.ralrevia.luaext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Java side of the bridge to the game's Lua engine. Handlers are kept by name; token 0 holds
 * the arguments of the call being handled and token 1 its reply. A handler registered under
 * "Call!" is queued and runs once on the engine's side, in Call or RunCalls.
 */
public class EventPlugin {
    public interface Listener {
        void OnEvent(String name, Object[] args);
    }

    private static final String EventCall = "Call!";
    private static final Map<String, Runnable> handlers = new HashMap<String, Runnable>();
    private static final List<Runnable> calls = new ArrayList<Runnable>();
    private static final Map<Integer, Object[]> tokens = new HashMap<Integer, Object[]>();
    private static int nextToken = 2;
    private static Object value;
    private static Listener listener;

    public static void RegHandler(String name, Runnable handler) {
        if (EventCall.equals(name)) {
            synchronized (calls) {
                calls.add(handler);
            }
        } else {
            handlers.put(name, handler);
        }
    }

    public static void SetListener(Listener l) {
        listener = l;
    }

    /** Called by the Lua side: runs the handler kept under name and returns its reply. */
    public static Object[] Call(String name, Object... args) {
        tokens.put(0, args.clone());
        tokens.put(1, new Object[0]);
        Runnable handler = handlers.get(name);
        if (handler != null) {
            handler.run();
        }
        RunCalls();
        return tokens.get(1);
    }

    /** Runs the queued "Call!" runnables, as the engine does each frame. */
    public static void RunCalls() {
        while (true) {
            Runnable call;
            synchronized (calls) {
                if (calls.isEmpty()) {
                    return;
                }
                call = calls.remove(0);
            }
            call.run();
        }
    }

    public static int GetParamCount(int token) {
        return tokens.get(token).length;
    }

    public static void GetParam(int token, int index) {
        value = tokens.get(token)[index];
    }

    public static String GetValStr() {
        return value == null ? null : String.valueOf(value);
    }

    public static double GetValNum() {
        return ((Number) value).doubleValue();
    }

    /** Slots already set keep their values, so a reply can grow as it is filled. */
    public static void SetParamCount(int token, int count) {
        Object[] old = tokens.get(token);
        tokens.put(token, old == null ? new Object[count] : Arrays.copyOf(old, count));
    }

    public static void SetValStr(String str) {
        value = str;
    }

    public static void SetValBool(boolean b) {
        value = b;
    }

    public static void SetParam(int token, int index) {
        tokens.get(token)[index] = value;
    }

    public static synchronized int NewCallToken() {
        int token = nextToken++;
        tokens.put(token, new Object[0]);
        return token;
    }

    /** Hands the event and the token's values to the Lua side and frees the token. */
    public static void TrigEvent(String name, int token) {
        Object[] args = tokens.remove(token);
        if (listener != null) {
            listener.OnEvent(name, args);
        }
    }
}
