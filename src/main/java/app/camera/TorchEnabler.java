/*
 * Resolves a torch request by posting a PackLoader with the owner, completer and flag onto the
 * owner's executor.
 */
package app.camera;

import futures.Resolver;

public final class TorchEnabler implements Resolver.CompleterCallback {
    public final TorchControl owner;
    public final boolean enable;

    public TorchEnabler(TorchControl owner, boolean enable) {
        this.owner = owner;
        this.enable = enable;
    }

    @Override
    public final Object doWork(Resolver.Completer completer) {
        TorchControl useCaseCameraControl = this.owner;
        useCaseCameraControl.getClass();
        boolean enable = this.enable;
        useCaseCameraControl.executor.execute(new PackLoader(useCaseCameraControl, completer, enable));
        // The returned string, such as "enableTorch: true", only labels the future.
        return "enableTorch: " + enable;
    }
}
