/*
 * Looks up localized message patterns from properties bundles and formats them with MessageFormat,
 * using a per-thread locale that starts as Locale.US. Bundles are loaded through BundleControl,
 * which reads the properties as UTF-8. executeWithLocale hands ThreadContext.extendContext a pair
 * of lambdas that set a locale and put the previous one back.
 */
package com.vmware.srm.client.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import org.apache.commons.lang.Validate;

public class L10NHelper {

  private static final class BundleControl extends ResourceBundle.Control {
    @Override
    public List<String> getFormats(final String baseName) {
      Validate.notNull(baseName, "baseName");
      // Restricts lookup to properties files, so class-based bundles are not tried.
      return ResourceBundle.Control.FORMAT_PROPERTIES;
    }

    @Override
    public ResourceBundle newBundle(final String baseName, final Locale locale, final String format,
        final ClassLoader loader, final boolean reload) throws IllegalAccessException,
        InstantiationException, IOException {
      // For example, base name "msgs" and locale fr_FR resolve to the resource
      // msgs_fr_FR.properties.
      final String bundleName = toBundleName(baseName, locale);
      final String resourceName = toResourceName(bundleName, "properties");
      final URL resourceURL = loader.getResource(resourceName);
      if (resourceURL == null) {
        return super.newBundle(baseName, locale, format, loader, reload);
      }
      final InputStream is = resourceURL.openStream();
      // The reader is closed on return, which also closes the URL stream; PropertyResourceBundle
      // has read everything in its constructor by then.
      try (final Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
        return new PropertyResourceBundle(reader);
      }
    }
  }

  private static final ResourceBundle.Control CONTROL = new BundleControl();

  private static final ThreadLocal<Locale> LOCALE = ThreadLocal.withInitial(() -> Locale.US);

  public static <T> T executeWithLocale(Locale locale, Callable<T> task) throws Exception {
    // The first lambda installs the new locale and returns the old one; the second takes a saved
    // value and restores it as the thread's locale.
    return ThreadContext.extendContext(task, () -> {
         Locale current = LOCALE.get();
         LOCALE.set(locale);
         return current;
      }, (prev) -> LOCALE.set((Locale) prev));
  }

  public static Locale getLocale() {
     return LOCALE.get();
  }

  public static String localize(String bundle, ClassLoader loader,
      String key, Object ... params) {
     return localize(bundle, loader, LOCALE.get(), key, params);
  }

  public static String localize(String bundle, ClassLoader loader,
      Locale locale, String key, Object ... params) {
     // getString throws MissingResourceException for an unknown key, and single quotes in a
     // pattern act as MessageFormat escape characters.
     ResourceBundle rb = ResourceBundle.getBundle(bundle, locale, loader, CONTROL);
     return MessageFormat.format(rb.getString(key), params);
  }
}
