/*
 * Nested holders that mirror the crash event JSON: an exception list, each entry with a stacktrace
 * of frames, plus free-form context maps keyed by name. Every collection starts empty, so a
 * builder can append to it without null checks. The field names use the snake case the format
 * expects.
 */
package ir.tapsell.plus.model.sentry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A crash event in the Sentry store format (protocol version 6), built by ErrorReportBuilder.
 */
public class SentryCrashModel {
    public String event_id;
    public String timestamp;
    public String level;
    public String platform;
    public String release;
    public String message;
    public Exception exception = new Exception();
    public Map<String, Map<String, Object>> contexts = new HashMap<>();

    public static class Exception {
        public List<ExceptionValue> values = new ArrayList<>();
    }

    public static class ExceptionValue {
        public String type;
        public String value;
        public String module;
        public Stacktrace stacktrace = new Stacktrace();
    }

    public static class Stacktrace {
        public List<Frame> frames = new ArrayList<>();
    }

    public static class Frame {
        public String module;
        public String function;
        public String filename;
        public int lineno;
    }
}
