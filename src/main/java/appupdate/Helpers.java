/*
 * A stateless collection of callbacks, each satisfying one of many interfaces in a single method.
 * It also holds static precondition checks that throw IllegalArgumentException,
 * NullPointerException or IllegalStateException. Most methods delegate directly: dex and library
 * loading go to s2.ClassLoaderUtil, GIF encoding writes the decoder's source bytes, and the
 * remaining hooks return fixed objects. The card view pair works together, with setRadius updating
 * the RoundRectDrawable and then always calling updatePadding. All constructors are empty, so
 * instance and secondInstance behave identically.
 */
package appupdate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.gms.ads.internal.util.zzbj;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.internal.ads.km;
import com.google.android.gms.internal.ads.mm;
import com.google.android.gms.internal.ads.zzavg;
import com.google.android.gms.internal.ads.zzavi;
import com.google.android.gms.internal.ads.zzawp;
import com.google.android.gms.internal.ads.zzbqd;
import com.google.android.gms.internal.ads.zzbug;
import com.google.android.gms.internal.ads.zzbuh;
import com.google.android.gms.internal.ads.zzcik;
import com.google.android.gms.internal.ads.zzfuh;
import com.google.android.gms.internal.ads.zzfyr;
import com.google.android.gms.internal.ads.zzgyg;
import com.google.android.gms.internal.cloudmessaging.zzb;
import com.google.android.gms.internal.measurement.zzbu;
import com.google.android.gms.internal.measurement.zzki;
import com.welsaro.screenlock.weather.WeatherInfo;

import d.ClickListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import l0.CardViewDelegateImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.compat.SplitLoader;

import v7.ComponentContainer;

public class Helpers implements v7.ComponentCreator, r2.ResourceEncoder, com.bumptech.glide.manager.g_2, zzgyg, zzcik, zzfuh, mm,
		zzbu, zzki, app.playcore.IntMapper, zzbj, zzavi, zzb, z7.EventLogger, l9.ObjectConstructor, SplitLoader {

	public final static Helpers instance = new Helpers();
	public final static ClickListener removedTask = new ClickListener(7, "REMOVED_TASK");
	public final static ClickListener closedEmpty = new ClickListener(7, "CLOSED_EMPTY");
	public final static Helpers secondInstance = new Helpers();
	public static ComponentFactory componentFactory;

	public Helpers() {
	}

	public Helpers(int i) {
	}

	public Helpers(Object o) {
	}

	/**
	 * String.valueOf turns a null message into the text "null" instead of failing while building
	 * the exception.
	 */
	public static void checkArgumentWithMessage(String str, boolean val) {
		if (!val) {
			throw new IllegalArgumentException(String.valueOf(str));
		}
	}

	public static void checkArgument(boolean expression) {
		if (!expression) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Both bounds are inclusive. For example, value 5 with range [0, 3] and info "count" throws
	 * "count is out of range of [0, 3] (too high)". Locale.US keeps the formatted digits ASCII
	 * whatever the device locale is.
	 */
	public static void checkRange(
		int value,
		int min,
		int max,
		String info) {
		if (value < min) {
			throw new IllegalArgumentException(
				String.format(Locale.US, "%s is out of range of [%d, %d] (too low)", info, min, max)
			);
		}
		if (value > max) {
			throw new IllegalArgumentException(
				String.format(Locale.US, "%s is out of range of [%d, %d] (too high)", info, min, max)
			);
		}
	}

	public static void checkNonNegative(int value) {
		if (value < 0) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * As with checkArgumentWithMessage, a null info still yields a message, "null".
	 */
	public static void checkNotNull(Object object, String info) {
		if (object == null) {
			throw new NullPointerException(String.valueOf(info));
		}
	}

	public static void checkState(String string, boolean val) {
		if (!val) {
			throw new IllegalStateException(string);
		}
	}

	/**
	 * ProviderFactory calls this to reject a null context before wrapping it.
	 */
	public static void checkNotNullProvided(Object o) {
		if (o == null) {
			throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
		}
	}

	/**
	 * Identity mapping: every input is returned unchanged.
	 */
	@Override
	public int map(int i) {
		return i;
	}

	@Override
	public void b() {
	}

	@Override
	public boolean loadDex(ClassLoader appClassLoader, File secondaryDexFile, File extraFile, boolean load) {
		return s2.ClassLoaderUtil.loadDex(appClassLoader, secondaryDexFile, extraFile, load);
	}

	/**
	 * Writes the raw GIF bytes held by the drawable's decoder rather than re-encoding frames,
	 * which matches the SOURCE strategy below. Returns false instead of throwing when the write
	 * fails.
	 */
	@Override
	public boolean encode(Object data, File file, r2.Options options) {
		boolean encoded;
		e3.GifDrawable gifDrawable = (e3.GifDrawable) ((t2.Resource) data).get();
		try {
			// asReadOnlyBuffer shares the content but has its own position and limit, so writing
			// to the file does not move the decoder's buffer position.
			m3.ByteBufferUtil.toFile(gifDrawable.state.frameLoader.decoder.getData().asReadOnlyBuffer(), file);
			encoded = true;
		} catch (IOException e) {
			// Level 5 is Log.WARN, so the failure is logged only when warnings are enabled for the
			// "GifEncoder" tag.
			if (Log.isLoggable("GifEncoder", 5)) {
				Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
			}
			encoded = false;
		}
		return encoded;
	}

	@Override
	public Object create(ComponentContainer container) {
		Set set = container.setOf(com.google.mlkit.vision.common.internal.a_2.a_3.class);
		return new com.google.mlkit.vision.common.internal.a_2(set);
	}

	@Override
	public r2.EncodeStrategy getEncodeStrategy(r2.Options options) {
		return r2.EncodeStrategy.SOURCE;
	}

	@Override
	public void loadLibraries(ClassLoader classLoader, HashSet hashSet) {
		s2.ClassLoaderUtil.loadLibraries(classLoader, hashSet, new androidx.activity.q_2());
	}

	@Override
	public Iterator h(zzfyr zzfyr, CharSequence charSequence) {
		return new km(zzfyr, charSequence);
	}

	@Override
	public void logEvent(Bundle bundle) {
		// Level 3 is Log.DEBUG. The method only logs that it skipped the event, and the bundle is
		// ignored.
		if (Log.isLoggable("FirebaseCrashlytics", 3)) {
			Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null);
		}
	}

	@Override
	public Object construct() {
		return new ArrayList();
	}

	public void setEnabled(boolean value) {
	}

	public void setUseCompatPadding(boolean useCompatPadding) {
	}

	/**
	 * The radius argument is stored in the drawable's padding field. The drawable is recomputed
	 * and redrawn only when padding or one of the two card flags actually changed. Padding is
	 * reapplied on every call.
	 */
	public void setRadius(l0.CardViewDelegate cardViewDelegate, float radius) {
		CardViewDelegateImpl delegate = (CardViewDelegateImpl) cardViewDelegate;
		l0.RoundRectDrawable background = (l0.RoundRectDrawable) delegate.cardBackground;
		boolean useCompatPadding = delegate.cardView.getUseCompatPadding();
		boolean preventCornerOverlap = delegate.cardView.getPreventCornerOverlap();
		// updateBounds must run before invalidateSelf so that the redraw uses the new geometry.
		if (radius != background.padding || background.useCompatPadding != useCompatPadding
				|| background.preventCornerOverlap != preventCornerOverlap) {
			background.padding = radius;
			background.useCompatPadding = useCompatPadding;
			background.preventCornerOverlap = preventCornerOverlap;
			background.updateBounds(null);
			background.invalidateSelf();
		}
		updatePadding(delegate);
	}

	/**
	 * Derives the card's shadow padding from the drawable's padding and radius. Horizontal and
	 * vertical values are each applied symmetrically to opposite sides.
	 */
	public void updatePadding(l0.CardViewDelegate cardViewDelegate) {
		CardViewDelegateImpl delegate = (CardViewDelegateImpl) cardViewDelegate;
		// Without compat padding the card gets no shadow insets at all.
		if (!delegate.cardView.getUseCompatPadding()) {
			delegate.setShadowPadding(0, 0, 0, 0);
		} else {
			Drawable drawable = delegate.cardBackground;
			float padding = ((l0.RoundRectDrawable) drawable).padding;
			float cornerRadius = ((l0.RoundRectDrawable) drawable).radius;
			l0.CardView cardView = delegate.cardView;
			float horizontalPadding;
			// Preventing corner overlap adds a share of the corner radius, (1 - cornerFactor) *
			// radius, on top of the padding. Otherwise the horizontal padding is the padding
			// alone.
			if (cardView.getPreventCornerOverlap()) {
				horizontalPadding = (float) ((1.0D - l0.PaddingCalculator.cornerFactor) * cornerRadius + padding);
			} else {
				int shadowFactor = l0.PaddingCalculator.shadowFactor;
				horizontalPadding = padding;
			}
			// Rounds up so that fractional padding is never truncated: a padding of 4.5 becomes 5
			// pixels.
			int horizontal = (int) Math.ceil((double) horizontalPadding);
			int vertical = (int) Math.ceil(l0.PaddingCalculator.calculateVerticalPadding(padding, cornerRadius,
					cardView.getPreventCornerOverlap()));
			delegate.setShadowPadding(horizontal, vertical, horizontal, vertical);
		}
	}

	/**
	 * Unregisters every handler recorded in the session's set through session.p.L using its key,
	 * then empties the set, so a second call finds nothing to remove.
	 */
	@Override
	public void zza(Object o) {
		zzbug javascriptSession = (zzbug) o;
		zze.zza("Ending javascript session.");
		zzbuh session = (zzbuh) javascriptSession;
		HashSet handlers = session.q;

		for (AbstractMap.SimpleEntry entry : (HashSet<AbstractMap.SimpleEntry>) handlers) {
			zze.zza("Unregistering eventhandler: ".concat(String.valueOf(((zzbqd) entry.getValue()).toString())));
			String key = (String) entry.getKey();
			zzbqd handler = (zzbqd) entry.getValue();

			session.p.L(key, handler);
		}

		// Cleared only after the loop, because removing entries while iterating the HashSet would
		// throw ConcurrentModificationException.
		handlers.clear();
	}

	/**
	 * Always returns a new one-element array holding a zzawp built with 0.
	 */
	@Override
	public zzavg[] zza() {
		zzavg[] extractors = new zzavg[1];

		extractors[0] = new zzawp(0);
		return extractors;
	}
}
