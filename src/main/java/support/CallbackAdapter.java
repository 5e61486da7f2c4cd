/*
 * Serves many callback interfaces from one class. kind and target are fixed at construction, and
 * each callback casts target to the type it expects, some first switching on kind. A
 * RemoteException from a remote call is logged rather than propagated, while zza() rethrows any
 * throwable unchanged through sneakyThrow. List-backed instances answer component queries, and a
 * string-backed one supplies camera sizes to exclude per device.
 */
package support;

import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Size;
import android.view.View;

import com.google.android.gms.ads.internal.util.zzaz;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.ads.internal.zzf;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.internal.ads.zzbsd;
import com.google.android.gms.internal.ads.zzbtz;
import com.google.android.gms.internal.ads.zzbyu;
import com.google.android.gms.internal.ads.zzcbx;
import com.google.android.gms.internal.ads.zzcek;
import com.google.android.gms.internal.ads.zzcho;
import com.google.android.gms.internal.ads.zzcii;
import com.google.android.gms.internal.ads.zzden;
import com.google.android.gms.internal.ads.zzdjx;
import com.google.android.gms.internal.ads.zzdmd;
import com.google.android.gms.internal.ads.zzdmw;
import com.google.android.gms.internal.ads.zzdwo;
import com.google.android.gms.internal.ads.zzgen;
import com.google.android.gms.internal.ads.zzgfb;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import logging.Logger;

import installsession.SessionState;

import installstatus.StatusListener;

import splitinstall.SplitInstallCallback;
import splitinstall.SplitInstallErrorParser;

import quirks.ExcludedSizesQuirk;
import quirks.FeatureRegistry;

import cameracore.Component;

public final class CallbackAdapter implements zzcii, InitializationCompleteCallback, zzgen, zzbyu, zzf, SplitInstallCallback, OnTokenCanceledListener {
	/**
	 * Selects the branch taken in b, g, zza, zzb and zzc. The values 3, 1 and 4 have their own
	 * branches, and any other value takes the default.
	 */
	public final int kind;
    public final Object target;

	/**
	 * Kind 4 with an empty HashSet is the form dispatchStatus expects.
	 */
	public CallbackAdapter() {
		kind = 4;
		target = new HashSet();
	}
	public CallbackAdapter(int type, Object listener) {
        kind = type;
		target = listener;
	}
	public CallbackAdapter(int type, Object listener, int x) {
		kind = type;
		target = listener;
	}
	public CallbackAdapter(ArrayList listeners) {
        kind = 0;
		// Kind 0 with a copy of the list, so later changes to the caller's list are not seen by
		// hasComponent or findComponent.
		target = new ArrayList(listeners);
	}

	@Override
	public void a() {
		zzdjx aj = ((zzdwo)target).c;
		aj.t0((given0) -> ((zzden)given0).zzo());
	}
	@Override
	public void b(Object source) {
		switch(kind) {
			case 3:
				// Kind 3 only removes target from the static zzcek.l collection and ignores
				// source.
				zzcek.l.remove((zzgfb)target);
				break;
			default:
				ParcelFileDescriptor fd = (ParcelFileDescriptor) source;
				try {
					((zzcbx) target).w(fd);
				} catch(RemoteException e) {
					zze.zzb("Service can't call client", e);
				}
		}
	}

    @Override
    public void c() {
        ((TaskCompletionSource)target).a.w();
    }

	/**
	 * Matches subclasses too, through isAssignableFrom, unlike the exact class test in
	 * findComponent. It returns true on the first hit.
	 */
	public boolean hasComponent(Class componentClass) {
		Iterator iterator = ((List)target).iterator();
		while(iterator.hasNext()) {
			if(componentClass.isAssignableFrom(((Component)iterator.next()).getClass())) {
				return true;
			}
		}

		return false;
	}
	// sizes to exclude for this device, camera id and image format
	public List getExcludedSizes(int format) {
		// When the quirk is not registered, every device gets a new empty list.
		if(FeatureRegistry.get(ExcludedSizesQuirk.class) == null) {
			// quirk not present
			return new ArrayList();
		}
		// target is the camera id string. Only ids "0" and "1" can get sizes, and any id or format
		// not listed below leaves the list empty.
		String cameraId = (String)target;
		ArrayList resolutions;
		// Three brand and device pairs, matched ignoring case, each exclude two sizes for camera
		// "0" under one format or one pair of formats. For example, the first pair with format 256
		// yields 4160x3120 and 4000x3000.
		if(("OnePlus".equalsIgnoreCase(Build.BRAND) && "OnePlus6".equalsIgnoreCase(Build.DEVICE))) {
			resolutions = new ArrayList();
			if(cameraId.equals("0") && format == 256) {
				resolutions.add(new Size(4160, 3120));
				resolutions.add(new Size(4000, 3000));
			}
		} else if("OnePlus".equalsIgnoreCase(Build.BRAND) && "OnePlus6T".equalsIgnoreCase(Build.DEVICE)) {
			resolutions = new ArrayList();
			if(cameraId.equals("0") && format == 256) {
				resolutions.add(new Size(4160, 3120));
				resolutions.add(new Size(4000, 3000));
			}
		} else if("HUAWEI".equalsIgnoreCase(Build.BRAND) && "HWANE".equalsIgnoreCase(Build.DEVICE)) {
			resolutions = new ArrayList();
			if(cameraId.equals("0") && (format == 34 || format == 35)) {
				resolutions.add(new Size(720, 720));
				resolutions.add(new Size(400, 400));
			}
		} else if(ExcludedSizesQuirk.hasVendorSizes()) {
			// The hasVendorSizes branch and the fallback below list different sizes for the same
			// camera and format. On camera "0", format 35 gets seven sizes here but three in the
			// fallback.
			resolutions = new ArrayList();
			if(cameraId.equals("0")) {
				switch(format) {
					case 34:
						resolutions.add(new Size(4128, 3096));
						resolutions.add(new Size(4128, 2322));
						resolutions.add(new Size(3088, 3088));
						resolutions.add(new Size(3264, 2448));
						resolutions.add(new Size(3264, 1836));
						resolutions.add(new Size(2048, 1536));
						resolutions.add(new Size(2048, 1152));
						resolutions.add(new Size(1920, 1080));
						break;
					case 35:
						resolutions.add(new Size(4128, 2322));
						resolutions.add(new Size(3088, 3088));
						resolutions.add(new Size(3264, 2448));
						resolutions.add(new Size(3264, 1836));
						resolutions.add(new Size(2048, 1536));
						resolutions.add(new Size(2048, 1152));
						resolutions.add(new Size(1920, 1080));
						break;
				}
			} else if(cameraId.equals("1")) {
				switch(format) {
					case 34:
					case 35:
						resolutions.add(new Size(3264, 2448));
						resolutions.add(new Size(3264, 1836));
						resolutions.add(new Size(2448, 2448));
						resolutions.add(new Size(1920, 1920));
						resolutions.add(new Size(2048, 1536));
						resolutions.add(new Size(2048, 1152));
						resolutions.add(new Size(1920, 1080));
						break;
				}
			}
		} else {
			// This is the only path that returns Collections.emptyList(), which cannot be
			// modified, and it logs a warning first.
			if(!ExcludedSizesQuirk.canRetrieveSizes()) {
				Logger.warn("ExcludedSupportedSizesQuirk", "Cannot retrieve list of supported sizes to exclude on this device.");
				return Collections.emptyList();
			}
			resolutions = new ArrayList();
			if(cameraId.equals("0")) {
				switch(format) {
					case 34:
						resolutions.add(new Size(4128, 3096));
						resolutions.add(new Size(4128, 2322));
						resolutions.add(new Size(3088, 3088));
						resolutions.add(new Size(3264, 2448));
						resolutions.add(new Size(3264, 1836));
						resolutions.add(new Size(2048, 1536));
						resolutions.add(new Size(2048, 1152));
						resolutions.add(new Size(1920, 1080));
						break;
					case 35:
						resolutions.add(new Size(2048, 1536));
						resolutions.add(new Size(2048, 1152));
						resolutions.add(new Size(1920, 1080));
						break;
				}
			} else if(cameraId.equals("1")) {
				switch(format) {
					case 34:
					case 35:
						resolutions.add(new Size(2576, 1932));
						resolutions.add(new Size(2560, 1440));
						resolutions.add(new Size(1920, 1920));
						resolutions.add(new Size(2048, 1536));
						resolutions.add(new Size(2048, 1152));
						resolutions.add(new Size(1920, 1080));
						break;
				}
			}
		}
		return resolutions;
	}
	public Component findComponent(Class componentClass) {
        Iterator iterator = ((List)target).iterator();
        while(iterator.hasNext()) {
            Component component = (Component)iterator.next();
            // Uses exact class equality, so a subclass of componentClass is never returned. The
            // first match wins, and null means none.
            if(component.getClass() == componentClass) {
                return component;
            }
        }
        return null;
    }

	@Override
	public void g(Throwable error) {
		switch(kind) {
			case 3:
				zzcek.l.remove((zzgfb)target);
				break;
			default:
				try {
					((zzcbx) target).D(zzaz.zzb(error));
				} catch(RemoteException e) {
					zze.zzb("Service can't call client", e);
				}
		}
	}

	/**
	 * Calls each listener in the set's iteration order, which a HashSet does not define, while
	 * synchronized on this adapter.
	 */
	public synchronized void dispatchStatus(SessionState state) {
		Iterator iterator = ((Set)target).iterator();
		while(iterator.hasNext()) {
			((StatusListener)iterator.next()).onStatus(state);
		}
	}

	@Override
	public void onInitializationFailed(String error) {
		// A failure from zzbsd is logged through zzcho.zzh with an empty message and not rethrown.
		try {
			((zzbsd) target).a(error);
		} catch (RemoteException e) {
			zzcho.zzh("", e);
		}
	}
	@Override
    public void onInitializationSucceeded() {
		try {
			((zzbsd) target).zzf();
		} catch (RemoteException e) {
			zzcho.zzh("", e);
		}
	}

	@Override
	public void zza() {
		try {
			switch(kind) {
				case 1:
					zze.zza("Rejecting reference for JS Engine.");
					((zzbtz) target).a.c(new Exception());
					break;
				default:
					SplitInstallErrorParser sip = (SplitInstallErrorParser) target;
					// The default branch hands report a SplitInstallDelegate wrapping the same
					// parser, under the key "split-install-errors".
					sip.report("split-install-errors", new SplitInstallDelegate(sip));
			}
		} catch (Throwable thrown) {
			// Rethrows whatever was caught, checked or not, without wrapping it.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public void zza(View view) {}

	@Override
	public void zzb() {
		switch(kind) {
			case 4:
				zzdjx aj = ((zzdwo) target).c;
				aj.t0((given0) -> ((zzden)given0).zzj());
				break;
			default:
				((zzdmw)target).a().onAdClicked();
		}
	}

	@Override
	public void zzc() {
		switch(kind) {
			case 4:
				((zzdwo) target).m.zza();
				break;
			default:
				zzdmw omw = (zzdmw)target;
				// Calls b().zza() before passing zzdmd.a to t0, and holds the zzdjx monitor for
				// the t0 call.
				omw.b().zza();
				zzdjx aj = omw.c();
				synchronized (aj) {
					aj.t0(zzdmd.a);
				}
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable is thrown as it is. The
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
}
