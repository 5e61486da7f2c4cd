/*
 * Abstract BinderStub base for receiving AppUpdateService calls, built with a null descriptor.
 */
package app.playcore;

public abstract class AppUpdateServiceStub extends BinderStub implements AppUpdateService {

    public static final int DEFAULT_FLAGS = 0;

    protected AppUpdateServiceStub() {
        super(null);
    }
}
