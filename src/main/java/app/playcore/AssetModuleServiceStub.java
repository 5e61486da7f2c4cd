/*
 * Abstract BinderStub base for receiving AssetModuleService calls, built with a null descriptor.
 */
package app.playcore;

public abstract class AssetModuleServiceStub extends BinderStub implements AssetModuleService {

    public static final int DEFAULT_FLAGS = 0;

    protected AssetModuleServiceStub() {
        super(null);
    }
}
