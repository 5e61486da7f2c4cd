package checks;

import java.util.Arrays;

/**
 * Null and equality checks of compiled Kotlin code. Every exception thrown here has the frames of
 * this class trimmed, so its trace starts at the caller.
 */
public final class Preconditions2 {

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw trimStackTrace(Preconditions2.class.getName(), new NullPointerException());
        }
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw trimStackTrace(Preconditions2.class.getName(), new NullPointerException(message));
        }
    }

    /**
     * For a value the called code declared non-null, for example a Java method's result.
     */
    public static void checkExpressionValue(Object value, String expression) {
        if (value == null) {
            throw trimStackTrace(Preconditions2.class.getName(), new NullPointerException(expression + " must not be null"));
        }
    }

    public static void checkNotNullExpression(Object value, String expression) {
        checkExpressionValue(value, expression);
    }

    /**
     * A null parameter fails with a message naming the calling method and the parameter.
     */
    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String className = Preconditions2.class.getName();
            int i = 0;
            while (!stackTrace[i].getClassName().equals(className)) {
                i++;
            }
            while (stackTrace[i].getClassName().equals(className)) {
                i++;
            }
            StackTraceElement caller = stackTrace[i];
            throw trimStackTrace(className, new NullPointerException("Parameter specified as non-null is null: method "
                    + caller.getClassName() + "." + caller.getMethodName() + ", parameter " + name));
        }
    }

    public static void checkParameter(Object value, String name) {
        checkParameterNotNull(value, name);
    }

    /**
     * Read of a late-initialized property that was never set.
     */
    public static void throwUninitialized(String name) {
        throw trimStackTrace(Preconditions2.class.getName(),
                new kotlin.UninitializedPropertyAccessException("lateinit property " + name + " has not been initialized"));
    }

    public static void failParameter(String name) {
        throwUninitialized(name);
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Drops every frame up to and including the last one of className.
     */
    public static <T extends Throwable> T trimStackTrace(String className, T throwable) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int last = -1;
        for (int i = 0; i < stackTrace.length; i++) {
            if (className.equals(stackTrace[i].getClassName())) {
                last = i;
            }
        }
        throwable.setStackTrace(Arrays.copyOfRange(stackTrace, last + 1, stackTrace.length));
        return throwable;
    }
}
