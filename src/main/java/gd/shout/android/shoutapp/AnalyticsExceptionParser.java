package gd.shout.android.shoutapp;

import android.content.Context;

import com.google.android.gms.analytics.ExceptionParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Describes an uncaught exception for Analytics: the class and message of its root cause, the
 * first stack frame in one of the app's packages (or the first frame when none is), and the
 * thread, e.g. "IllegalStateException: boom (@ShoutLogin:autoLogin:97) {main}".
 */
public class AnalyticsExceptionParser implements ExceptionParser {

    private final List<String> packages = new ArrayList<>();

    /**
     * The app's own package always counts; the given packages are added to it.
     */
    public AnalyticsExceptionParser(Context context, Collection<String> additionalPackages) {
        packages.add(context.getPackageName());
        packages.addAll(additionalPackages);
    }

    @Override
    public String getDescription(String threadName, Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }

        StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
        if (cause.getMessage() != null) {
            description.append(": ").append(cause.getMessage());
        }

        StackTraceElement frame = getBestStackTraceElement(cause);
        if (frame != null) {
            String className = frame.getClassName();
            description.append(" (@").append(className.substring(className.lastIndexOf('.') + 1))
                    .append(':').append(frame.getMethodName())
                    .append(':').append(frame.getLineNumber()).append(')');
        }
        if (threadName != null) {
            description.append(" {").append(threadName).append('}');
        }
        return description.toString();
    }

    private StackTraceElement getBestStackTraceElement(Throwable t) {
        StackTraceElement[] elements = t.getStackTrace();
        if (elements == null || elements.length == 0) {
            return null;
        }
        for (StackTraceElement element : elements) {
            for (String packageName : packages) {
                if (element.getClassName().startsWith(packageName)) {
                    return element;
                }
            }
        }
        return elements[0];
    }
}
