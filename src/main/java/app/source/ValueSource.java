/*
 * Declares an int sampler with two static instances: one chosen by the current platform, and a
 * default one whose sample delegates to that platform instance.
 */
package app.source;

import java.io.Serializable;

import platform.Platforms;

public abstract class ValueSource {

    /**
     * デフォルトの [ValueSource] です。
     */
    public static final DefaultSource defaultSource = new DefaultSource(0);

    public static final ValueSource instance = Platforms.current.defaultValueSource();

    public static final class DefaultSource extends ValueSource implements Serializable {

        public DefaultSource(int i) {}

        @Override
        public final int sample() {
            // Delegates to the platform instance, so a DefaultSource keeps no state and its int
            // constructor argument is ignored.
            return instance.sample();
        }

    }

    public abstract int sample();

}
