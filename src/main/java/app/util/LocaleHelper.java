/*
 * Resolves which locale the app should show and applies it to a Context's resources. The chosen
 * language is stored in AppSettings as a Locale.toString() value; getSavedLocale matches that
 * string against the fixed list from buildLanguageList, and getAppLocale falls back to AppCompat's
 * per-app locales when nothing is saved. wrapContext and setLanguage push the result into
 * resources through updateResources on API 24 and later or updateResourcesLegacy before it, then
 * record the context in AppUtils. The DEFAULT sentinel stands for following the device and is
 * swapped for getSystemLocale before being applied.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.welsaro.floatingbutton.R;

import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;

import java.util.Locale;
import java.util.Set;

public final class LocaleHelper {


    /**
     * Sentinel for the device-language entry. setLanguage stores it as its toString form,
     * "default_DEFAULT", because Locale upper-cases the country. createConfiguration,
     * updateResources and updateResourcesLegacy replace it with getSystemLocale() before applying
     * anything.
     */
    public static final Locale DEFAULT = new Locale("default", "default");
    public static final Locale CHINA = Locale.CHINA;
    public static final Locale TAIWAN = Locale.TAIWAN;
    public static final Locale JAPANESE = Locale.JAPANESE;
    public static final Locale ENGLISH = Locale.ENGLISH;
    /**
     * Locales built with an empty country print as just the language code, e.g. "ar". That is the
     * string setLanguage saves and getSavedLocale compares against.
     */
    public static final Locale ARABIC = new Locale("ar", "");
    public static final Locale FARSI = new Locale("fa", "");
    public static final Locale DANISH = new Locale("da", "");
    public static final Locale GERMAN = Locale.GERMAN;
    public static final Locale SPANISH = new Locale("es", "");
    public static final Locale FRENCH = Locale.FRENCH;
    public static final Locale ITALIAN = Locale.ITALIAN;
    public static final Locale KOREAN = Locale.KOREAN;
    public static final Locale HINDI = new Locale("hi", "");
    public static final Locale BENGALI = new Locale("bn", "");
    public static final Locale TELUGU = new Locale("te", "");
    public static final Locale PORTUGUESE = new Locale("pt", "");
    public static final Locale RUSSIAN = new Locale("ru", "");
    public static final Locale URDU = new Locale("ur", "");
    public static final Locale THAI = new Locale("th", "");
    public static final Locale TURKISH = new Locale("tr", "");
    public static final Locale VIETNAMESE = new Locale("vi", "");
    public static final Locale INDONESIAN = new Locale("in", "");
    public static final Locale HUNGARIAN = new Locale("hu", "");
    public static final Locale GREEK = new Locale("el", "");
    public static final Locale DUTCH = new Locale("nl", "");
    public static final Locale NORWEGIAN_BOKMAL = new Locale("nb", "");
    public static final Locale POLISH = new Locale("pl", "");
    public static final Locale CZECH = new Locale("cs", "");
    public static final Locale MALAY = new Locale("ms", "");
    public static final Locale SWEDISH = new Locale("sv", "");
    public static final Locale ROMANIAN = new Locale("ro", "");

    /**
     * wrapContext uses this to pick getAppLocale, which also consults AppCompat's application
     * locales, over getSavedLocale.
     */
    public static final boolean IS_API_28_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    /**
     * Builds the picker list keyed 0 to 31 in display order, with key 0 as the device-language
     * entry. Labels come from string resources, so they appear in the given context's current
     * language. A null context gives an empty array, and getSavedLocale's lookup then finds no
     * match and returns the system locale.
     */
    public static SparseArray<LanguageItem> buildLanguageList(Context context) {
        SparseArray<LanguageItem> tempLanguages = new SparseArray<>();
        if (context == null) {
            return tempLanguages;
        }
        tempLanguages.put(0, new LanguageItem(context.getString(R.string.device_language), DEFAULT));
        tempLanguages.put(1, new LanguageItem(context.getString(R.string.en), ENGLISH));
        tempLanguages.put(2, new LanguageItem(context.getString(R.string.zh_CN), CHINA));
        tempLanguages.put(3, new LanguageItem(context.getString(R.string.zh_TW), TAIWAN));
        tempLanguages.put(4, new LanguageItem(context.getString(R.string.jp), JAPANESE));
        tempLanguages.put(5, new LanguageItem(context.getString(R.string.cs), CZECH));
        tempLanguages.put(6, new LanguageItem(context.getString(R.string.da), DANISH));
        tempLanguages.put(7, new LanguageItem(context.getString(R.string.de), GERMAN));
        tempLanguages.put(8, new LanguageItem(context.getString(R.string.es), SPANISH));
        tempLanguages.put(9, new LanguageItem(context.getString(R.string.fr), FRENCH));
        tempLanguages.put(10, new LanguageItem(context.getString(R.string.in), INDONESIAN));
        tempLanguages.put(11, new LanguageItem(context.getString(R.string.it), ITALIAN));
        tempLanguages.put(12, new LanguageItem(context.getString(R.string.hu), HUNGARIAN));
        tempLanguages.put(13, new LanguageItem(context.getString(R.string.ms), MALAY));
        tempLanguages.put(14, new LanguageItem(context.getString(R.string.nl), DUTCH));
        tempLanguages.put(15, new LanguageItem(context.getString(R.string.nb), NORWEGIAN_BOKMAL));
        tempLanguages.put(16, new LanguageItem(context.getString(R.string.pl), POLISH));
        tempLanguages.put(17, new LanguageItem(context.getString(R.string.pt), PORTUGUESE));
        tempLanguages.put(18, new LanguageItem(context.getString(R.string.sv), SWEDISH));
        tempLanguages.put(19, new LanguageItem(context.getString(R.string.vi), VIETNAMESE));
        tempLanguages.put(20, new LanguageItem(context.getString(R.string.tr), TURKISH));
        tempLanguages.put(21, new LanguageItem(context.getString(R.string.el), GREEK));
        tempLanguages.put(22, new LanguageItem(context.getString(R.string.ru), RUSSIAN));
        tempLanguages.put(23, new LanguageItem(context.getString(R.string.ar), ARABIC));
        tempLanguages.put(24, new LanguageItem(context.getString(R.string.fa), FARSI));
        tempLanguages.put(25, new LanguageItem(context.getString(R.string.ur), URDU));
        tempLanguages.put(26, new LanguageItem(context.getString(R.string.th), THAI));
        tempLanguages.put(27, new LanguageItem(context.getString(R.string.ko), KOREAN));
        tempLanguages.put(28, new LanguageItem(context.getString(R.string.hi), HINDI));
        tempLanguages.put(29, new LanguageItem(context.getString(R.string.bn), BENGALI));
        tempLanguages.put(30, new LanguageItem(context.getString(R.string.te), TELUGU));
        tempLanguages.put(31, new LanguageItem(context.getString(R.string.ro), ROMANIAN));
        return tempLanguages;
    }

    /**
     * Immutable pair of a display label and the locale it selects; getSavedLocale compares the
     * locale's toString with the saved setting.
     */
    public final static class LanguageItem {

        public final Locale locale;
        public final String displayName;

        public LanguageItem(String name, Locale locale) {
            this.locale = locale;
            this.displayName = name;
        }
    }

    public static Locale getSystemLocale() {
        // Reads the first locale of the system configuration, not the app's. It is rebuilt from
        // language and country only, so script and variant are dropped, e.g. zh-Hans-CN becomes
        // zh_CN. English is the fallback when no first entry is reported.
        Locale systemLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

        if (systemLocale == null) {
            return ENGLISH;
        }
        return new Locale(systemLocale.getLanguage(), systemLocale.getCountry());
    }

    /**
     * Order of choice: English for a null context. With no saved language, the first AppCompat
     * application locale is used, trimmed to language and country, or else the system locale when
     * AppCompat reports none. With a saved language, the result of getSavedLocale is used.
     */
    public static Locale getAppLocale(Context context) {
        Locale selectedLocale = Locale.ENGLISH;
        if (context != null) {
            selectedLocale = getSystemLocale();
            String lang = AppSettings.getInstance().getLanguage();
            if (TextUtils.isEmpty(lang)) {
                LocaleListCompat locales = AppCompatDelegate.getApplicationLocales();
                if (locales.size() > 0) {
                    Locale appLocale = locales.get(0);
                    // A null first entry falls back to the system locale rather than failing on
                    // getLanguage.
                    if (appLocale == null) {
                        appLocale = getSystemLocale();
                    }
                    selectedLocale = new Locale(appLocale.getLanguage(), appLocale.getCountry());
                }
            } else {
                selectedLocale = getSavedLocale(context);
            }
        }
        return selectedLocale;
    }

    /**
     * Maps the saved language string to a buildLanguageList locale by case-insensitive toString
     * match, e.g. a saved "zh_TW" returns TAIWAN. An empty setting is replaced by the system
     * locale's string, e.g. "en_US". That string matches no entry, so the system locale is
     * returned. No match, or any exception, also returns the system locale.
     */
    public static Locale getSavedLocale(Context context) {
        Locale systemLocale = getSystemLocale();
        if (context == null) {
            return systemLocale;
        }
        try {
            String language = AppSettings.getInstance().getLanguage();
            if (TextUtils.isEmpty(language)) {
                language = systemLocale.toString();
            }
            // One-time check that the saved language is still installed
            boolean hasLanguage = false;
            // Runs until the QuickSettings flag is written. A saved language is kept if any
            // installed split language is a substring of it, e.g. installed "pt" keeps "pt_BR".
            // With only "en" installed, a saved "de" is reset to DEFAULT. The reset writes the
            // preference, but the loop below still matches the string read earlier in this call.
            if (!QuickSettings.getInstance().prefs.getBoolean("IsLanguageHelpUpgraded", false)) {
                if (!TextUtils.isEmpty(language) && !language.equalsIgnoreCase("default")) {
                    Set<String> installedLanguages = SplitInstallManagerFactory.create(context).getInstalledLanguages();
                    hasLanguage = false;
                    for (String str2 : installedLanguages) {
                        if (language.contains(str2)) {
                            hasLanguage = true;
                            break;
                        }
                    }
                    androidx.activity.DebugLog.log("q", "getConfigLanguage installed: " + hasLanguage + " " + language);
                    if (!hasLanguage) {
                        setLanguage(context, DEFAULT);
                    }
                }
                // The flag is written whether or not a reset happened, so later calls skip the
                // split-install lookup.
                QuickSettings.getInstance().prefs.putBoolean("IsLanguageHelpUpgraded", true);
            }
            SparseArray<LanguageItem> languages = buildLanguageList(context);
            for (int i = 0; i < languages.size(); i++) {
                LanguageItem item = languages.valueAt(i);
                if (item.locale.toString().equalsIgnoreCase(language)) {
                    return item.locale;
                }
            }
        } catch (Exception ignored) { }
        return systemLocale;
    }

    /**
     * Seeds AppUtils.appContext if it is empty, and below Android 13 applies the resolved locale;
     * on 13 and later the context is returned unchanged. On API 24 to 32 the result may be a new
     * configuration context, so callers must use the returned value. Before 24, the given
     * context's resources are changed in place.
     */
    public static Context wrapContext(Context context) {
        if (AppUtils.appContext == null) {
            AppUtils.setAppContext(context);
        }
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.TIRAMISU) {
            Locale locale;
            if (IS_API_28_OR_LATER) {
                locale = getAppLocale(context);
            } else {
                locale = getSavedLocale(context);
            }

            if (sdkVersion >= Build.VERSION_CODES.N) {
                context = updateResources(context, locale);
            } else {
                updateResourcesLegacy(context, locale);
            }
        }
        // Overwrites the seeded value with the possibly wrapped context, so AppUtils holds the
        // localized one.
        AppUtils.setAppContext(context);
        return context;
    }

    /**
     * Persists locale.toString() under "Language", e.g. "zh_TW", then applies it on any API level.
     * The wrapped context only reaches AppUtils and is not returned, so the caller's own context
     * keeps its old resources on API 24 and later.
     */
    public static void setLanguage(Context context, Locale locale) {
        if (context == null) {
            return;
        }
        AppSettings.getInstance().prefs.putString("Language", locale.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = updateResources(context, locale);
        } else {
            updateResourcesLegacy(context, locale);
        }
        AppUtils.setAppContext(context);
    }

    /**
     * Builds a Configuration for the saved locale, with the system locale in place of DEFAULT.
     * Setting the JVM default locale here is a side effect every caller gets. Layout direction
     * follows the locale, e.g. right-to-left for ARABIC or FARSI.
     */
    public static Configuration createConfiguration(Context context) {
        Locale locale = getSavedLocale(context);
        if (DEFAULT.getLanguage().equalsIgnoreCase(locale.getLanguage()) && DEFAULT.getCountry().equalsIgnoreCase(locale.getCountry())) {
            locale = getSystemLocale();
        }
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            configuration.setLocales(new LocaleList(locale));
        }
        return configuration;
    }

    /**
     * Pre-API-24 path that writes the locale into the resources' configuration and calls
     * updateConfiguration, which changes those resources in place instead of returning a new
     * context.
     */
    public static void updateResourcesLegacy(Context context, Locale locale) {
        Configuration configuration;
        if (DEFAULT.getLanguage().equalsIgnoreCase(locale.getLanguage()) && DEFAULT.getCountry().equalsIgnoreCase(locale.getCountry())) {
            locale = getSystemLocale();
        }
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Locale.setDefault has already run at this point, so a null resources object still
        // changes the JVM default before returning.
        if (resources == null) {
            androidx.activity.DebugLog.log("q", "updateResourcesLegacy resources is null");
            return;
        }
        configuration = resources.getConfiguration();
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Context updateResources(Context context, Locale locale) {
        Configuration configuration;
        boolean warn = false;
        // DEFAULT is replaced first so that the comparison and the applied configuration use a
        // real language.
        if (DEFAULT.getLanguage().equalsIgnoreCase(locale.getLanguage()) && DEFAULT.getCountry().equalsIgnoreCase(locale.getCountry())) {
            locale = getSystemLocale();
        }
        configuration = context.getResources().getConfiguration();
        // Decides whether anything needs changing. On API 26 and later it compares against the
        // configuration's first locale; earlier it compares against the JVM default, in both cases
        // by language and country only. When they already match, the same context comes back and
        // Locale.setDefault is not called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!configuration.getLocales().get(0).getLanguage().equalsIgnoreCase(locale.getLanguage())
                    || !configuration.getLocales().get(0).getCountry().equalsIgnoreCase(locale.getCountry())) {
                warn = true;
            }
        } else if (!Locale.getDefault().getLanguage().equalsIgnoreCase(locale.getLanguage())
                || !Locale.getDefault().getCountry().equalsIgnoreCase(locale.getCountry())) {
            warn = true;
        }

        if (warn) {
            Locale.setDefault(locale);
            configuration.setLocale(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Assigning UI_MODE_TYPE_UNDEFINED (0) replaces the whole uiMode field, including
                // its night-mode bits, not just the type.
                configuration.uiMode = Configuration.UI_MODE_TYPE_UNDEFINED;
            }
            configuration.setLayoutDirection(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                configuration.setLocales(new LocaleList(locale));
            }
            // Only this new context carries the locale; the original context passed in is returned
            // when no change was needed.
            context = context.createConfigurationContext(configuration);
        }
        return context;
    }
}
