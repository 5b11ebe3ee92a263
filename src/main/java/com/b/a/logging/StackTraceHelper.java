package com.b.a.logging;

/**
 * Finds where a Logger call came from.
 */
public class StackTraceHelper {

    /**
     * The frame of the code that called Logger: the first frame outside this class and Logger.
     */
    public static StackTraceElement getCallerElement() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : elements) {
            String className = element.getClassName();
            if (!className.equals(Thread.class.getName())
                    && !className.equals(StackTraceHelper.class.getName())
                    && !className.equals(Logger.class.getName())) {
                return element;
            }
        }
        return elements[elements.length - 1];
    }
}
