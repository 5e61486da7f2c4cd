/*
 * Builds a LocalTestingService from a group of providers. The AppModule constructor wires every
 * provider from a ModuleContextProvider over the module, wrapping each derived provider in
 * Singletons.singleton. The second constructor takes all seven providers from the caller. On each
 * call, get reads the directory name, storage, context and helper, makes a Lazy over lazyProvider,
 * and resolves the working directory under the context's external files directory.
 */
package appupdate;

import android.content.Context;

import d.ClickListener;

import java.io.File;

import app.compat.AssetStorage;
import app.compat.AssetStorageProvider;
import app.compat.ContextProvider;
import app.compat.LocalTestingService;
import app.compat.PackExtractor;
import app.compat.PackHelper;
import app.compat.PackTracker;

import app.playcore.Lazy;
import app.playcore.Provider;
import app.playcore.Singletons;

public final class ComponentFactory implements Provider {

    public final Provider directoryNameProvider;
    public final Provider storageProvider;
    public final Provider extractorProvider;
    public final Provider contextProvider;
    public final Provider helperProvider;
    public final Provider lazyProvider;
    public final Provider trackerProvider;
    public ComponentFactory(AppModule appModule){
        // Pointing the tracker at this factory marks that no tracker is supplied. get checks for
        // this case and uses null, because calling get on itself would recurse without end.
        this.trackerProvider = this;
        // Assigned first because every later provider is built on it. ProviderFactory with id 0
        // also casts its argument to ModuleContextProvider, so this provider must keep that type.
        this.directoryNameProvider = new ModuleContextProvider(appModule);
        this.storageProvider = Singletons.singleton(new ClickListener(5, directoryNameProvider));
        this.extractorProvider = Singletons.singleton(
                new com.google.android.gms.internal.measurement.i_2(directoryNameProvider, 1, storageProvider));
        // Id 0 makes ProviderFactory return an AppContextHolder around the module's context, and
        // it throws NullPointerException if that context is null.
        this.contextProvider = Singletons.singleton(new ProviderFactory(directoryNameProvider, 0));
        this.helperProvider = Singletons.singleton(
                new CombinedProvider(extractorProvider, contextProvider, directoryNameProvider, 0));
        // Chains onto helperProvider, which itself combines the extractor, context and
        // directory-name providers, so all three must exist before this line.
        this.lazyProvider = Singletons.singleton(new WrappedProvider(helperProvider, 0));
    }
    /**
     * Every provider passed here is read on each get call. A null tracker provider therefore fails
     * there, unlike the self-reference that the other constructor uses.
     */
    public ComponentFactory(
            Provider directoryNameProvider,
            AssetStorageProvider storageProvider,
            Provider extractorProvider,
            ContextProvider contextProvider,
            Provider helperProvider,
            Provider lazyProvider,
            Provider trackerProvider) {
        this.directoryNameProvider = directoryNameProvider;
        this.storageProvider = storageProvider;
        this.extractorProvider = extractorProvider;
        this.contextProvider = contextProvider;
        this.helperProvider = helperProvider;
        this.lazyProvider = lazyProvider;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public final Object get() {
        File directory;
        String directoryName = (String) this.directoryNameProvider.get();
        AssetStorage storage = (AssetStorage) this.storageProvider.get();
        PackExtractor extractor = (PackExtractor) this.extractorProvider.get();
        Context context = ((ContextProvider) this.contextProvider).getContext();
        PackHelper helper = (PackHelper) this.helperProvider.get();
        Lazy lazy = Singletons.lazy(this.lazyProvider);
        PackTracker tracker = this.trackerProvider == this ? null : (PackTracker) this.trackerProvider.get();
        Object defaultExecutor = LocalTestingService.defaultExecutor;
        // For a name such as "packs" the directory is <external files dir>/packs, and a null name
        // uses the external files directory itself. If getExternalFilesDir returns null, the
        // File(parent, child) constructor yields the relative path "packs".
        if(directoryName != null) {
            File externalFilesDir = context.getExternalFilesDir(null);
            directory = new File(externalFilesDir, directoryName);
        } else {
            directory = context.getExternalFilesDir(null);
        }
        return new LocalTestingService(directory, storage, context, helper, lazy);
    }

}
