/*
 * A single Provider class whose get picks one of two products by id. With id 0 it wraps the
 * module's non-null context in an AppContextHolder, and with any other id it builds a PackHelper
 * from a ContextProvider's context. The wrapped provider must match the id, because each branch
 * casts it.
 */
package appupdate;

import android.content.Context;

import app.compat.ContextProvider;
import app.compat.PackHelper;

import app.playcore.Provider;

public final class ProviderFactory implements Provider {
    public final int id;
    public final Provider provider;

    public ProviderFactory(Provider appModule, int id) {
        this.id = id;
        this.provider = appModule;
    }

    @Override
    public final Object get() {
        switch (this.id) {
            case 0: {
                Context context = (Context) ((ModuleContextProvider) this.provider).module.context;
                Helpers.checkNotNullProvided(context);
                return new AppContextHolder(context);
            }
            default: {
                Context context = ((ContextProvider) this.provider).getContext();
                return new PackHelper(context);
            }
        }
    }
}
